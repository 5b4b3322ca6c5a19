/*
 * Lets the file editor framework save the HTTP client's content to a file or load a file into it.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelperBase;

/**
 * Http client file helper.
 * 
 */
public final class HttpClientHelper extends FileEditorHelperBase {

	private final HttpClient editor;


	public HttpClientHelper(HttpClient panel) {
		super(panel);
		this.editor = panel;
	}


	protected final void doSaveTo(File file) throws IOException {
		FileWriter fw = new FileWriter(file);
		try {
			editor.saveTo(new BufferedWriter(fw));
		} finally {
			if (fw != null) fw.close();
		}
		// Reached only when the write did not throw, so a failed save keeps the modified flag set.
		editor.setModified(false);
	}


	protected final void doLoadFrom(File file) throws IOException {
		editor.setFile(file);
	}


}
