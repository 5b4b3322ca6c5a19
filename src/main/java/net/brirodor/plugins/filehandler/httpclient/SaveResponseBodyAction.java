/*
 * Writes only the body of the last response to a .body file beside the source file, named after
 * its base name, provided a response exists and the editor is editable. An existing read-only file
 * is replaced only after confirmation. It is renamed to a free backup name, which is restored if
 * writing fails and deleted once the body is written.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.net.http.HttpResponse;
import net.brirodor.util.FileTool;
import net.brirodor.util.lang.Message;

/**
 * Action to save only the body of the HTTP response.
 * 
 */
public class SaveResponseBodyAction extends DesktopAction {

	private static final long serialVersionUID = -4770574392486490962L;

	private HttpClient mEditor;
	
	
	public SaveResponseBodyAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		HttpResponse response = mEditor.getResponse();
		if ((response != null) && mEditor.isEditable()) {
			File backupFile = null;
			File bodyFile = null;
			try {
				File sourceFile = mEditor.getSourceFile();
				String bodyFileName = FileTool.getBaseName(sourceFile) + ".body";
				bodyFile = new File(sourceFile.getParentFile(),bodyFileName);

				if (bodyFile.isFile() && !bodyFile.canWrite()) {
					int q = MessageDialog.showConfirmationMessage(
							mEditor.getParent(),
							new Message(SaveResponseBodyAction.class,"QueryMsg").format(new Object[]{bodyFile}),
							new Message(SaveResponseBodyAction.class,"QueryTitle").format(),
							20,
							3
						);
					// Any confirmation result other than 3 abandons the save with no file touched.
					if (q != 3) {
						return;	// not confirmed, skip save action
					}
					backupFile = new File(bodyFile.getAbsolutePath() + ".bak");
					// Keeps adding .bak so an older backup is never overwritten, e.g. x.body.bak
					// becomes x.body.bak.bak.
					while (backupFile.exists()) {
						backupFile = new File(backupFile.getAbsolutePath() + ".bak");
					}
					bodyFile.renameTo(backupFile);
				}

				FileOutputStream fos = new FileOutputStream(bodyFile);
				try {
					response.writeBody(new BufferedOutputStream(fos));
				} finally {
					if (fos != null) fos.close();
				}
				if (backupFile != null) bodyFile.setReadOnly();
				
				// Nulling marks success for the finally block. An exception before this leaves it
				// set, so the partial file is deleted and the backup renamed back.
				bodyFile = null;
			} finally {
				if (backupFile != null) {
					if (bodyFile == null) {
						backupFile.delete();	// saved
					} else {
						// not saved
						bodyFile.delete();
						backupFile.renameTo(bodyFile);
					}
				}
			}
		}
	}
	
	
}
