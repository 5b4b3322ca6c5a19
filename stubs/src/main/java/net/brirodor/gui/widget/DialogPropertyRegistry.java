// Stand-in for the host framework: only what the plug-in calls; the host loads and stores it.
package net.brirodor.gui.widget;

import java.util.Properties;

import javax.swing.JSplitPane;

public class DialogPropertyRegistry extends Properties {

    private static final long serialVersionUID = 1L;

    /** Sets the stored divider location, else the default. */
    public void setupSplitter(Class<?> in_Owner, String in_Name, JSplitPane inout_Splitter, int in_nDefault) {
        inout_Splitter.setDividerLocation(Integer.parseInt(getProperty(in_Owner.getName() + "." + in_Name, String.valueOf(in_nDefault))));
    }

    public void storeSplitter(Class<?> in_Owner, String in_Name, JSplitPane in_Splitter) {
        setProperty(in_Owner.getName() + "." + in_Name, String.valueOf(in_Splitter.getDividerLocation()));
    }
}
