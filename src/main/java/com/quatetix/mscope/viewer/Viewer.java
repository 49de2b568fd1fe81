/*
 * A viewer's operations: shutdown, its Swing container and its root component.
 */
package com.quatetix.mscope.viewer;

import java.awt.Container;

import javax.swing.JComponent;

public interface Viewer {
    void shutdown();

    Container getComponentInstance();

    JComponent getViewerRootPane();
}
