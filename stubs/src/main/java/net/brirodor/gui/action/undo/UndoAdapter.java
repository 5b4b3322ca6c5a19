// Stand-in for the host framework: only what the plug-in calls, on javax.swing.undo.
package net.brirodor.gui.action.undo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/** Undo (Ctrl+Z) and redo (Ctrl+Y) on the attached text component, with a modified mark. */
public class UndoAdapter extends UndoManager {

    private static final long serialVersionUID = 1L;
    private transient Document     mDocument;
    private transient UndoableEdit mUnmodifiedEdit;
    private boolean                mbUndoOrRedoActionRunning;

    /** Attaches to the component's current document, which JTextArea.read may have replaced. */
    public void attachTo(JTextComponent in_Component) {
        close();
        mDocument = in_Component.getDocument();
        mDocument.addUndoableEditListener(this);
        in_Component.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "undo");
        in_Component.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "redo");
        in_Component.getActionMap().put("undo", new StepAction(true));
        in_Component.getActionMap().put("redo", new StepAction(false));
    }

    public void markAsUnmodified() {
        mUnmodifiedEdit = editToBeUndone();
    }

    /** True when edits not undone lie between the text and the mark. */
    public boolean isModified() {
        // UndoManager moves its position before the edit changes the document, so this holds
        // already while the document event of an undo or redo is delivered.
        return editToBeUndone() != mUnmodifiedEdit;
    }

    public boolean isUndoOrRedoActionRunning() {
        return mbUndoOrRedoActionRunning;
    }

    public void close() {
        if ( mDocument != null ) {
            mDocument.removeUndoableEditListener(this);
        }
        mDocument = null;
        discardAllEdits();
    }

    private final class StepAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private final boolean     mbUndo;

        StepAction(boolean in_bUndo) {
            mbUndo = in_bUndo;
        }

        public void actionPerformed(ActionEvent e) {
            if ( mbUndo ? canUndo() : canRedo() ) {
                mbUndoOrRedoActionRunning = true;
                try {
                    if ( mbUndo ) {
                        undo();
                    } else {
                        redo();
                    }
                } finally {
                    mbUndoOrRedoActionRunning = false;
                }
            }
        }
    }
}
