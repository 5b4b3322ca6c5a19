// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui.widget;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Calls modifiedUpdate on every change of the document. */
public abstract class DocumentModifiedAdapter implements DocumentListener {

    public void insertUpdate(DocumentEvent e) {
        modifiedUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
        modifiedUpdate();
    }

    public void changedUpdate(DocumentEvent e) {
        modifiedUpdate();
    }

    public abstract void modifiedUpdate();
}
