// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.io.File;

public final class FileTool {

    private FileTool() {
    }

    /** The file's name without its last extension. */
    public static String getBaseName(File in_File) {
        String zName = in_File.getName();
        int nDot = zName.lastIndexOf('.');
        return nDot > 0 ? zName.substring(0, nDot) : zName;
    }
}
