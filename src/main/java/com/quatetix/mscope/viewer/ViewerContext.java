/*
 * Holds at most one current context, and each register call replaces it. release clears it only
 * while it is still current, so a stale context cannot drop a newer registration. All access locks
 * on the class.
 */
package com.quatetix.mscope.viewer;

/**
 * The context of the running viewer.
 */
public class ViewerContext {
    private static ViewerContext current;
    private final Viewer viewer;

    private ViewerContext(Viewer viewer) {
        this.viewer = viewer;
    }

    public static synchronized void register(Viewer viewer) {
        current = new ViewerContext(viewer);
    }

    public static synchronized ViewerContext current() {
        return current;
    }

    public void release() {
        synchronized (ViewerContext.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    @Override
    public String toString() {
        return "ViewerContext[" + viewer.getClass().getName() + "]";
    }
}
