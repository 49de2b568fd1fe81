package support;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Bootstrap {
    /**
     * Configures log4j once, when the root logger has no appender yet.
     */
    public static synchronized void init() {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
    }
}
