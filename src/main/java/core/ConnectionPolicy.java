/*
 * Holds one timeout in milliseconds; downloaders take one for connecting and one for reading.
 */
package core;

public class ConnectionPolicy {
    private final int timeoutMillis;

    public ConnectionPolicy(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
