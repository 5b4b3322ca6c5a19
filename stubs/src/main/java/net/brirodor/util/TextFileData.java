// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Text as lines, saved with one line end throughout (UTF-8). */
public class TextFileData {

    private final List<String> mLines = new ArrayList<String>();
    private boolean            mbEndsWithEOL;
    private String             mEOL   = System.lineSeparator();

    public void load(Reader in_Reader) throws IOException {
        StringBuilder zText = new StringBuilder();
        char[] zBuffer = new char[8192];
        for ( int n; (n = in_Reader.read(zBuffer)) >= 0; ) {
            zText.append(zBuffer, 0, n);
        }
        mLines.clear();
        String[] zLines = zText.toString().split("\r\n|\r|\n", -1);
        // the part after a final line end is empty and not a line of its own
        mbEndsWithEOL = zLines.length > 1 && zLines[zLines.length - 1].isEmpty();
        for ( int i = 0; i < zLines.length - (mbEndsWithEOL ? 1 : 0); i++ ) {
            mLines.add(zLines[i]);
        }
    }

    public void setEOL(EOL in_EOL) {
        mEOL = in_EOL.mChars;
    }

    public void save(OutputStream in_Stream) throws IOException {
        String zText = String.join(mEOL, mLines) + (mbEndsWithEOL ? mEOL : "");
        in_Stream.write(zText.getBytes(StandardCharsets.UTF_8));
    }
}
