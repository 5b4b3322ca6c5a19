// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

public final class ExceptionTool {

    private ExceptionTool() {
    }

    /** The exception's message, or its class name when it has none. */
    public static String getMessageOf(Throwable in_Throwable) {
        String zMessage = in_Throwable.getMessage();
        return zMessage != null ? zMessage : in_Throwable.getClass().getName();
    }
}
