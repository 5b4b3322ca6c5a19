/*
 * Prompts for credentials in an authentication dialog, prefilled from the editor's variables. The
 * dialog is labelled with the request location and, when the last response names one, its realm.
 * On confirmation the username, password and combined basic-auth value are stored back as
 * variables. If the request could be read, the credentials are also written into it as a basic
 * authorization header, and the view is refreshed when that changed it.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;
import java.io.IOException;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.AuthenticationDialog;
import net.brirodor.net.http.BasicAuthHeader;
import net.brirodor.net.http.HttpHeader;
import net.brirodor.net.http.HttpRequestImpl;
import net.brirodor.net.http.HttpResponse;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StringTool;
import net.brirodor.util.lang.Message;

/**
 * Action to authenticate and replace the `Authorization` header in the HTTP request.
 * 
 */
public class AuthenticateAction extends DesktopAction {

	private static final long serialVersionUID = -2000799512338904672L;

	private HttpClient mEditor;
	
	
	public AuthenticateAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		String location = null;
		String realm = null;
		
		HttpRequestImpl request = null;
		
		// An unreadable request only drops the location text; the dialog still opens and the
		// credentials are still saved to variables.
		try {
			request = mEditor.getRequest();
			location = request.getHostInfo().toString() + request.getURI();
		} catch (IOException ignore) {
			// request not readable, no location info
		}
		
		HttpResponse response = mEditor.getResponse();
		if (response != null) {
			HttpHeader wwwAuthenticate = response.getHeaders().get("WWW-Authenticate");
			if (wwwAuthenticate != null) {
				String type = wwwAuthenticate.getValue();
				int sRealm = type.indexOf("realm=\"");
				// For a header value Basic realm="Admin", the marker is found at 6, the realm
				// starts at 13 and the closing quote at 18 gives Admin. A marker at index 0, or
				// one with nothing after it, leaves realm null.
				if ((sRealm > 0) && ((sRealm+7) < type.length())) {
					sRealm = sRealm + 7;
					int eRealm = StringTool.nextUnescapedIndexOf(type,sRealm,'"');
					if (eRealm > 0) {
						realm = type.substring(sRealm,eRealm);
					}
				}
			}
		}
		
		AuthenticationDialog ad = new AuthenticationDialog(AuthenticationDialog.getParentFrameOf(mEditor));
		final ReplacementMapper vars = mEditor.getVariables();
		
		if (vars.containsVariable("v.Auth.Username_")) {
			ad.setUsername(vars.getVariable("v.Auth.Username_"));
		}
		if (vars.containsVariable("v.Auth.Password_")) {
			ad.setPassword(vars.getVariable("v.Auth.Password_"));
		}
		if (location != null) {
			ad.setInfoText(
					realm == null
					? new Message(getClass(),"location").format(new Object[]{location})
					: new Message(getClass(),"realm").format(new Object[]{location,realm})
					);
		}
		
		ad.pack();
		ad.setVisible(true);
		
		// Nothing is stored or changed unless the dialog ends up valid.
		if (ad.isValid()) {
			String username = ad.getUsername();
			String password = new String(ad.getPassword().getPassword());
			
			String basicAuth = BasicAuthHeader.combine(username,password);
			
			vars.setVariable("v.Auth.Username_",username);
			vars.setVariable("v.Auth.Password_",password);
			vars.setVariable("v.Auth.BasicAuth_",basicAuth);
			
			if (request != null) {
				boolean modified = request.setHeader(BasicAuthHeader.create(username,password));
				if (modified) {
					mEditor.updateRequestView();
					
					// re-read the request to verify the updated view
					request = mEditor.getRequest();
				}
			}
		}
	}
	
	
}
