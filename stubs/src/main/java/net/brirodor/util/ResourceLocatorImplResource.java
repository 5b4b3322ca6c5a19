// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Finds resources beside a class. */
public class ResourceLocatorImplResource implements ResourceLocator {

    private final Class<?> mClass;

    public ResourceLocatorImplResource(Class<?> in_Class) {
        mClass = in_Class;
    }

    public InputStream open(String in_Name) throws IOException {
        InputStream zStream = mClass.getResourceAsStream(in_Name);
        if ( zStream == null ) {
            throw new FileNotFoundException("resource not found: " + in_Name + " beside " + mClass.getName());
        }
        return zStream;
    }
}
