/*
 * Runs the viewer inside an applet. init registers the applet with ViewerContext, clears the
 * default cookie handler on Linux, and starts a lifecycle manager whose parameters are the
 * applet's own parameters. Startup failures are logged and shown in a dialog, and the applet is
 * left running. destroy, which shutdown also calls, stops and closes the lifecycle, releases the
 * context and strips the components before calling the superclass destroy.
 */
package com.quatetix.mscope.viewer;

import support.BuildInfo;

import com.quatetix.mscope.viewer.context.application.impl.ShutdownBlocker;
import com.quatetix.mscope.viewer.lifecycle.DataExchange;
import com.quatetix.mscope.viewer.lifecycle.LifecycleManager;
import com.quatetix.mscope.viewer.lifecycle.LifecycleManagerFactory;

import java.awt.Container;
import java.net.CookieHandler;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;

public class Viewer2Applet extends JApplet implements Viewer {
    private static final Logger logger = Logger.getLogger(Viewer2Applet.class);

    private LifecycleManager lifecycleManager;
    private DataExchange dataExchange;


    @Override
    public void init() {
        ViewerContext.register(this);
        // The cookie handler is cleared before the lifecycle starts and makes its first lookups.
        disableCookieManager();
        logger.info(BuildInfo.name());
        logger.info(BuildInfo.version());
        try {
            lifecycleManager = LifecycleManagerFactory.create(false);
            dataExchange = lifecycleManager.getDataExchange();
            dataExchange.setParameterProvider(new DataExchange.ParameterProvider() {
                @Override
                public String get(String name) {
                    // Each lookup reads the applet parameter of that name, which is null when it
                    // is not set.
                    return getParameter(name);
                }
            });
            lifecycleManager.start();
        } catch (Exception e) {
            // The dialog shows the exception message, which reads "null" when the exception has
            // none.
            logger.error("Error while initializing viewer", e);
            StringBuffer errorMsg = new StringBuffer("An error occurred while starting the viewer:\n");
            errorMsg.append(e.getMessage());
            JOptionPane.showMessageDialog(this, errorMsg, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void destroy() {
        // Stop comes before close; a failure is only logged, and the finally block clears the
        // fields and releases the context regardless.
        try {
            lifecycleManager.stop();
            lifecycleManager.close();
            dataExchange.setParameterProvider(null);
        } catch (Throwable e) {
            logger.error("Error while shutting down lifecycle manager", e);
        } finally {
            dataExchange = null;
            lifecycleManager = null;
            ViewerContext.current().release();
        }

        try {
            if (getParent() != null) {
                getParent().removeAll();
            }
            this.setLayout(null);
            RepaintManager.setCurrentManager(null);
            this.removeAll();
        } finally {
            // Reached even when removing components throws, so the applet's own destroy always
            // runs.
            super.destroy();
        }
    }

    @Override
    public void shutdown() {
        destroy();
    }

    public String getShutdownBlockReasonIfAny() {
        // Reads the blocker from dataExchange, if there is one, and returns its reason text.
        ShutdownBlocker shutdownBlocker = dataExchange != null ? dataExchange.shutdownBlocker() : null;
        // Null when no blocker is registered, or before init or after destroy.
        return shutdownBlocker != null ? shutdownBlocker.reason() : null;
    }

    @Override
    public Container getComponentInstance() {
        return this;
    }

    @Override
    public JComponent getViewerRootPane() {
        return getRootPane();
    }

    /**
     * Only Linux is affected. The change runs inside doPrivileged, and both catches log at info
     * level, so a failure here never stops init.
     */
    public void disableCookieManager() {
        if (isLinux()) {
            logger.info("Linux OS detected, deactivating cookie manager.");
            try {
                AccessController.doPrivileged(new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {
                        try {
                            CookieHandler.setDefault(null);
                        } catch (Throwable t) {
                            logger.info("Error while trying to unset cookie handler: " + t);
                        }
                        return null;
                    }
                });
            } catch (Throwable t) {
                logger.info("Error while trying to unset cookie handler: " + t);
            }
        }
    }

    private static boolean isLinux() {
        // The OS name is compared in lower case, so "Linux" matches.
        return System.getProperty("os.name").toLowerCase().contains("linux");
    }
}
