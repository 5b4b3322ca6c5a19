// Stand-in for the host framework: only what the plug-in and the file actions call.
package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/** The state of a file editor, and how its file is saved and loaded. */
public abstract class FileEditorHelperBase {

    private final State mState = new State();

    /** The editor component is the host's concern; nothing here uses it. */
    protected FileEditorHelperBase(Component in_Editor) {
    }

    public State getState() {
        return mState;
    }

    public State getWriteableState() {
        return mState;
    }

    protected abstract void doSaveTo(File in_File) throws IOException;

    protected abstract void doLoadFrom(File in_File) throws IOException;

    public static final class State {

        private boolean mbEditable;
        private boolean mbModified;
        private File    mFile;
        private long    mnTimeOfLoadedVersion;

        public boolean isEditable() {
            return mbEditable;
        }

        public void setEditable(boolean in_bEditable) {
            mbEditable = in_bEditable;
        }

        public boolean isModified() {
            return mbModified;
        }

        public void setModified(boolean in_bModified) {
            mbModified = in_bModified;
        }

        public File getFile() {
            return mFile;
        }

        public void setFile(File in_File) {
            mFile = in_File;
        }

        public void setTimeOfLoadedVersion(long in_nTime) {
            mnTimeOfLoadedVersion = in_nTime;
        }
    }
}
