// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import net.brirodor.gui.DesktopAction;

/**
 * Loads the editor's file again (F5).
 */
public class FileEditorActionReload extends DesktopAction {

	private static final long serialVersionUID = 1L;

	private final transient FileEditorHelperBase helper;


	public FileEditorActionReload(FileEditorHelperBase helper) {
		super(false);
		this.helper = helper;
		putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke("F5"));
	}


	protected void performAction(ActionEvent ae) throws Exception {
		helper.doLoadFrom(helper.getState().getFile());
	}


}
