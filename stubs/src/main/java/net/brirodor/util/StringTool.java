// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

public final class StringTool {

    private StringTool() {
    }

    /** The index of the next in_Char at or after in_nFrom that no backslash escapes, or -1. */
    public static int nextUnescapedIndexOf(String in_String, int in_nFrom, char in_Char) {
        for ( int i = in_nFrom; i < in_String.length(); i++ ) {
            char c = in_String.charAt(i);
            if ( c == '\\' ) {
                i++;
            } else if ( c == in_Char ) {
                return i;
            }
        }
        return -1;
    }
}
