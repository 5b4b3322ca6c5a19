// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceLocator {

    /** Opens the named resource; IOException when it is missing. */
    InputStream open(String in_Name) throws IOException;
}
