// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamTool {

    private StreamTool() {
    }

    public static String readIntoString(InputStream in_Stream) throws IOException {
        return new String(in_Stream.readAllBytes(), StandardCharsets.UTF_8);
    }
}
