// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.KeyStroke;

import net.brirodor.gui.DesktopAction;

/**
 * Saves the editor to its file (Ctrl+S).
 */
public class FileEditorActionSave extends DesktopAction {

	private static final long serialVersionUID = 1L;

	private final transient FileEditorHelperBase helper;


	public FileEditorActionSave(FileEditorHelperBase helper) {
		super(false);
		this.helper = helper;
		putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke("control S"));
	}


	protected void performAction(ActionEvent ae) throws Exception {
		File file = helper.getState().getFile();
		helper.doSaveTo(file);
		helper.getWriteableState().setTimeOfLoadedVersion(file.lastModified());
	}


}
