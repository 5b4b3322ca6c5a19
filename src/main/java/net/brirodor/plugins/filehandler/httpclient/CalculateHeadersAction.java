package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.lang.Message;

/**
 * Action to update the calculated headers based on the request body in the HTTP request.
 * 
 */
public class CalculateHeadersAction extends DesktopAction {

	private static final long serialVersionUID = -4169074101925169474L;

	private HttpClient mEditor;
	
	
	public CalculateHeadersAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		try {
			// The view is redrawn and read again only when calculateContentHeaders reports a
			// change. Failures show the invalid_format message.
			if (mEditor.getRequest(true).calculateContentHeaders()) {
				// this changed the request, update viewer and re-read
				mEditor.updateRequestView();
				mEditor.getRequest();
			}
		} catch (Exception ex) {
			showErrorMessage(new Message(getClass(),"invalid_format").format(),ex);
		}
	}
	
	
}
