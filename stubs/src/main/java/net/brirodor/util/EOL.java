// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

public enum EOL {
    CRLF("\r\n");

    final String mChars;

    EOL(String in_Chars) {
        mChars = in_Chars;
    }
}
