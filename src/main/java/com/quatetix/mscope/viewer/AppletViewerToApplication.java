/*
 * Starts the standalone viewer from the command line. It first tries to create an
 * SslContextConfigurer; if that fails, it logs a warning and carries on. It then checks the
 * argument count, builds the window through ViewerFactory, and makes closing the window exit the
 * JVM.
 */
package com.quatetix.mscope.viewer;

import support.SslContextConfigurer;

import com.quatetix.mscope.common.standalone.StandaloneWindowListener;

import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class AppletViewerToApplication {
    private static final Logger logger = Logger.getLogger(AppletViewerToApplication.class);

    public static void main(String[] args) {
        try {
            new SslContextConfigurer();
        } catch (Exception e) {
            logger.warn("Unable to reconfigure the SSL Context", e);
        }
        checkArgumentCount(args);
        StandaloneViewer standaloneViewer = new ViewerFactory().create(args);
        standaloneViewer.addWindowListener(new StandaloneWindowListener());
        standaloneViewer.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }

    /**
     * Zero or one argument passes; a null array or two or more arguments throw.
     */
    public static void checkArgumentCount(String[] args) {
        if (args == null || args.length > 1) {
            throw new IllegalArgumentException("Too many arguments");
        }
    }

}
