/*
 * Writes a WindowState's five fields as separate keys under one user-preferences node and reads
 * them back; the single shared instance comes from instance().
 */
package support;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Keeps the viewer's window state in the user's preferences.
 */
public class WindowStateStore {
    private static final Logger logger = Logger.getLogger(WindowStateStore.class);
    private static final WindowStateStore instance = new WindowStateStore();
    private final Preferences node = Preferences.userRoot().node("com/quatetix/mscope/viewer/window");

    public static WindowStateStore instance() {
        return instance;
    }

    public void save(WindowState state) {
        node.putInt("width", state.getWidth());
        node.putInt("height", state.getHeight());
        node.putInt("x", state.getX());
        node.putInt("y", state.getY());
        node.putBoolean("maximized", state.isMaximized());
        try {
            // Flushing pushes the values to the backing store now; a failure is only logged, so
            // save never throws for it.
            node.flush();
        } catch (BackingStoreException e) {
            logger.warn("Unable to store the window state", e);
        }
    }

    /**
     * Holds nothing until a state was saved.
     */
    public StoredValue<WindowState> load() {
        // The width key marks a saved state; without it the StoredValue is empty, e.g. for a user
        // who never saved.
        if (node.get("width", null) == null) {
            return new StoredValue<WindowState>(null);
        }
        WindowState state = new WindowState();
        // Keys missing despite a width fall back to 0 and false.
        state.setWidth(node.getInt("width", 0));
        state.setHeight(node.getInt("height", 0));
        state.setX(node.getInt("x", 0));
        state.setY(node.getInt("y", 0));
        state.setMaximized(node.getBoolean("maximized", false));
        return new StoredValue<WindowState>(state);
    }
}
