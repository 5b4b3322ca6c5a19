package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;

import javax.net.ssl.SSLSocketFactory;

import net.brirodor.gui.DesktopActionThreaded;
import net.brirodor.net.http.HttpRequestImpl;
import net.brirodor.net.http.HttpResponse;

/**
 * Action to perform an HTTP request.
 * 
 */
public class SendAction extends DesktopActionThreaded<HttpClient> {

	private static final long serialVersionUID = -6974124292680348589L;

	// state passed between the start, run and end phases
	private transient SSLSocketFactory socketFactory;
	private transient HttpRequestImpl request;
	private transient boolean rawSocket;
	private transient boolean secure;
	private transient HttpResponse response;


	/**
	 * Create action to perform an HTTP request.
	 * 
	 * @param editor the HTTP client UI
	 */
	public SendAction(HttpClient editor) {
		super(editor,"BZ-HttpClientRequest");
	}


	/**
	 * Start is refused while a request is already running. All state used by the run and end
	 * phases is captured here.
	 */
	@Override
	protected boolean performActionStart(ActionEvent ae) throws Exception {
		HttpClient ui = getUI();

		if (super.performActionStart(ae) && !ui.isExecutingRequest()) {
			// get request
			request = ui.getRequest();

			// fix headers
			if (request.calculateContentHeaders()) {
				ui.updateRequestView();
			}

			// get timeout settings
			request.setConnectionTimeoutMillis(ui.getConnectionTimeoutMillis());
			request.setReadTimeoutMillis(ui.getReadTimeoutMillis());

			// determine performance mode
			rawSocket = ui.isRawSocket();
			secure = ui.isSecure();

			// The secure flag decides the host info. A default host info is switched to secure,
			// and a secure one is switched back to default when secure is off.
			if (secure && request.getHostInfo().isDefault()) {
				// upgrade the host:port information
				request.setHostInfo(request.getHostInfo().asSecure());
			} else if (!secure && request.getHostInfo().isSecure()) {
				// downgrade the host:port information
				request.setHostInfo(request.getHostInfo().asDefault());
			}

			// get the socket factory only at this time
			socketFactory = ui.getSocketFactory();

			// The response is cleared so that a failed run leaves it null and the end phase clears
			// the response view.
			response = null;

			// The flag is set last, so an exception earlier in start leaves it false.
			ui.setExecutingRequest(true);

			return true;
		}

		return false;
	}


	protected void performActionRun(ActionEvent ae) throws Exception {
		if (rawSocket) {
			// raw socket
			response = request.execute(socketFactory);
		} else {
			// normal URL connection
			response = request.executeURL(secure,socketFactory);
		}
	}


	@Override
	protected void performActionEnd(ActionEvent ae) throws Exception {
		HttpClient ui = getUI();
		
		// The flag is reset first so that it is cleared even if the base end phase throws.
		ui.setExecutingRequest(false);

		if (response != null) {
			ui.setResponse(response);
		} else {
			ui.clearResponse();
		}

		super.performActionEnd(ae);
	}


}
