// Stand-in for the host framework: only what the plug-in and the host's main call.
package net.brirodor.afw;

import java.io.File;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.util.ReplacementMapper;

public class Application {

    private static Application      sAppInstance;
    private final ReplacementMapper mVariableReplacer = new ReplacementMapper();

    protected Application() {
        // the host's variables are the JVM's system properties, so -DName=value sets one
        for ( String zName : System.getProperties().stringPropertyNames() ) {
            mVariableReplacer.setVariable(zName, System.getProperty(zName));
        }
    }

    /** The one instance, made on first use; the host stand-in is always a desktop application. */
    public static synchronized Application getAppInstance() {
        if ( sAppInstance == null ) {
            sAppInstance = new DesktopApplication();
        }
        return sAppInstance;
    }

    public ReplacementMapper getVariableReplacer() {
        return mVariableReplacer;
    }

    /** The system property app.dir, else the working directory. */
    public File getAppDir() {
        return new File(System.getProperty("app.dir", System.getProperty("user.dir")));
    }
}
