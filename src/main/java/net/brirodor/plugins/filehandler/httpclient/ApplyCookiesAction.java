/*
 * Copies the cookies the editor's cookie store holds for the request's host and URI into a Cookie
 * header, then refreshes the request view if the header changed. Any failure is shown as an error
 * message rather than thrown.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.net.http.HttpHeaderImpl;
import net.brirodor.net.http.HttpRequestImpl;
import net.brirodor.util.lang.Message;

/**
 * Action to add cookies to the HTTP request header.
 * 
 */
public class ApplyCookiesAction extends DesktopAction {

	private static final long serialVersionUID = -713449234945978087L;

	private HttpClient mEditor;
	
	
	public ApplyCookiesAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		try {
			HttpRequestImpl request = mEditor.getRequest();
			String host = request.getHostInfo().getHostName();
			String uri = request.getURI();
			
			boolean modified = false;
			
			// add cookies for request
			String cookieSpec = mEditor.getCookies().getRequestCookieHeader(host,uri);
			// An empty spec means no cookie matches, so the request is left untouched.
			if (cookieSpec.length() > 0) {
				modified = request.setHeader(new HttpHeaderImpl("Cookie",cookieSpec));
			}
			
			// Only a header that actually changed warrants redrawing the view.
			if (modified) {
				mEditor.updateRequestView();
				
				// re-read the request to verify the updated view
				request = mEditor.getRequest();
			}
			
		} catch (Exception ex) {
			showErrorMessage(new Message(getClass(),"invalid_format").format(),ex);
		}
	}
	
	
}
