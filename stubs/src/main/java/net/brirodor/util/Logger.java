// Stand-in for the host framework: only what the plug-in calls, over java.util.logging.
package net.brirodor.util;

import java.util.logging.Level;

public final class Logger {

    private final java.util.logging.Logger mLogger;

    private Logger(Class<?> in_Class) {
        mLogger = java.util.logging.Logger.getLogger(in_Class.getName());
    }

    public static Logger getLogger(Class<?> in_Class) {
        return new Logger(in_Class);
    }

    public boolean isDebugEnabled() {
        return mLogger.isLoggable(Level.FINE);
    }

    public void debug(String in_Message) {
        mLogger.fine(in_Message);
    }

    public void warn(String in_Message, Throwable in_Cause) {
        mLogger.log(Level.WARNING, in_Message, in_Cause);
    }

    public void error(String in_Message, Throwable in_Cause) {
        mLogger.log(Level.SEVERE, in_Message, in_Cause);
    }
}
