/*
 * Checks whether the editor's request text can be turned into a request, reporting any failure in
 * an error dialog.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.lang.Message;

/**
 * Action to test the request.
 * 
 */
public class TestAction extends DesktopAction {

	private static final long serialVersionUID = 8194403143872148191L;

	private HttpClient mEditor;
	
	
	public TestAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		try {
			// The result is discarded; only whether this call throws matters.
			mEditor.getRequest();
		} catch (Exception ex) {
			showErrorMessage(new Message(getClass(),"testing_failed").format(),ex);
		}
	}
	
	
}
