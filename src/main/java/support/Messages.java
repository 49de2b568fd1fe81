/*
 * Looks up a key in the Messages bundle for the default locale.
 */
package support;

import java.util.ResourceBundle;

public class Messages {
    public static String get(String key) {
        return ResourceBundle.getBundle("Messages").getString(key);
    }
}
