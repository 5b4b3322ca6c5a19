// Stand-in for the host framework: what the plug-in calls and overrides, and the few public
// methods the host's main calls.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;

import javax.swing.JScrollPane;

import net.brirodor.afw.Application;
import net.brirodor.util.ReplacementMapper;

public abstract class FileHandlerBase {

    private final DialogPropertyRegistry mDialogSettings = new DialogPropertyRegistry();
    private boolean                      mbReadOnly;
    private Component                    mComponent;

    protected FileHandlerBase(boolean in_bReadOnly) {
        mbReadOnly = in_bReadOnly;
    }

    public DialogPropertyRegistry getDialogSettings() {
        return mDialogSettings;
    }

    /** The application's variable of that name, else the default. */
    protected String getVariable(String in_Name, String in_Default) {
        ReplacementMapper zVariables = Application.getAppInstance().getVariableReplacer();
        return zVariables.containsVariable(in_Name) ? zVariables.getVariable(in_Name) : in_Default;
    }

    public boolean isReadOnly() {
        return mbReadOnly;
    }

    public void setReadOnly(boolean in_bReadOnly) {
        if ( mbReadOnly != in_bReadOnly ) {
            mbReadOnly = in_bReadOnly;
            notifyReadOnlyChanged();
        }
    }

    /** The user interface, built on first use. */
    public Component getComponent() {
        if ( mComponent == null ) {
            mComponent = buildUserInterface();
            if ( needsScrollPane() ) {
                mComponent = new JScrollPane(mComponent);
            }
        }
        return mComponent;
    }

    public void openFile(File in_File) throws FileHandlerNotSupportedException {
        getComponent();
        setFileIntoControls(in_File, new FileType());
    }

    /** The base holds nothing to release. */
    public void close() {
    }

    /** The base has no settings of its own; the registry is written by the host. */
    public void saveSettings() {
    }

    protected abstract Component buildUserInterface();

    protected abstract void setFileIntoControls(File in_File, FileType in_FileType) throws FileHandlerNotSupportedException;

    protected abstract void notifyReadOnlyChanged();

    public abstract boolean needsScrollPane();

    public abstract boolean isModified();

    public abstract boolean isCloseAllowed();
}
