// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

public class ReplacementException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReplacementException(String in_Message) {
        super(in_Message);
    }
}
