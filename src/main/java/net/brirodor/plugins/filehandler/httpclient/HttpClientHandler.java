/*
 * Hosts the HTTP client editor as a file handler. The editor is built with SSL store and timeout
 * settings taken from handler variables, then loaded with the selected file. It is kept in step
 * with the handler's read-only state, settings, modified flag and close lifecycle.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * Http client file handler.
 *
 */
public final class HttpClientHandler extends FileHandlerBase {

	private static final Logger logger = Logger.getLogger(HttpClientHandler.class);

	/**
	 * Null until buildUserInterface runs, which is why the lifecycle methods check it;
	 * setFileIntoControls assumes it is already set.
	 */
	private HttpClient editor;


	public HttpClientHandler() {
		super(false);
	}


	@Override
	public void close() {
		super.close();
		if (editor != null) {
			editor.close();
		}
	}


	public boolean needsScrollPane() {
		return false;
	}


	@Override
	public void saveSettings() {
		super.saveSettings();
		if (editor != null) {
			editor.saveSettings(getDialogSettings());
		}
	}


	public final boolean isModified() {
		return ((editor != null) && editor.isModified());
	}


	protected void notifyReadOnlyChanged() {
		if (editor != null) {
			editor.setEditable(!isReadOnly());
		}
	}


	protected Component buildUserInterface() {
		editor = new HttpClient(getDialogSettings(),getVariable("SSL.KeyStore",""),getVariable("SSL.TrustStore",""));
		editor.setEditable(!isReadOnly());

		// Timeouts are in milliseconds, defaulting to 5000 for connect and 15000 for read; a
		// non-numeric variable makes parseInt throw.
		editor.setConnectionTimeoutMillis(Integer.parseInt(getVariable("Timeout.connect","5000")));
		editor.setReadTimeoutMillis(Integer.parseInt(getVariable("Timeout.read","15000")));

		return editor;
	}


	protected void setFileIntoControls(File sourceFile, FileType sourceFileType) throws FileHandlerNotSupportedException {
		try {
			editor.setFile(sourceFile);
		} catch (IOException ex) {
			logger.warn("error loading file into controls: " + ex,ex);
			throw new FileHandlerNotSupportedException(ex);
		}
	}


	/**
	 * Closing is refused while a request is still running.
	 */
	public boolean isCloseAllowed() {
		return ((editor == null) || !editor.isExecutingRequest());
	}



}
