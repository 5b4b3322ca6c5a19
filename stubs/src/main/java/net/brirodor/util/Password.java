// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.util.Arrays;

public final class Password {

    private final char[] mChars;

    public Password(char[] in_Chars) {
        mChars = in_Chars;
    }

    public char[] getPassword() {
        return mChars;
    }

    public void wipe() {
        Arrays.fill(mChars, '\0');
    }
}
