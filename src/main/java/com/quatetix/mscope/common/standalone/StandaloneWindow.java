/*
 * A base frame for standalone windows. It reports the build version, acts on the answer to a
 * new-version prompt, and leaves shutdown to subclasses.
 */
package com.quatetix.mscope.common.standalone;

import support.BuildInfo;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public abstract class StandaloneWindow extends JFrame {
    private static final Logger logger = Logger.getLogger(StandaloneWindow.class);

    public String getApplicationVersion() {
        return BuildInfo.version();
    }

    /**
     * On YES_OPTION the update URL is opened in the desktop's browser and the application exits.
     */
    public void handleNewVersionAnswer(int answer, String updateUrl) {
        // Any other answer, including NO or a closed dialog, leaves the application running.
        if (answer == JOptionPane.YES_OPTION) {
            try {
                Desktop.getDesktop().browse(new URI(updateUrl));
            } catch (Exception e) {
                logger.error("Unable to open " + updateUrl, e);
            }
            // The application exits even when the browser could not be opened; that failure is
            // only logged.
            System.exit(0);
        }
    }

    public abstract void shutdown();
}
