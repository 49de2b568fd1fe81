package com.quatetix.mscope.common.standalone;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shuts the window down when it is closed.
 */
public class StandaloneWindowListener extends WindowAdapter {
    @Override
    public void windowClosing(WindowEvent e) {
        ((StandaloneWindow) e.getWindow()).shutdown();
    }
}
