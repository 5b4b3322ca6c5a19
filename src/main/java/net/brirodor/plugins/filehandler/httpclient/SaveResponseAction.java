/*
 * Writes the full last response next to the source file, as a .response file with the same base
 * name, but only when a response exists and the editor is editable. An existing read-only target
 * is overwritten only after the user confirms. It is first renamed to a backup, which is restored
 * if writing fails and deleted after success.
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
 * Action to save the complete HTTP response.
 * 
 */
public class SaveResponseAction extends DesktopAction {

	private static final long serialVersionUID = -7823735132826608478L;

	private HttpClient mEditor;
	
	
	public SaveResponseAction(HttpClient editor) {
		super(false);
		mEditor = editor;
	}
	
	
	protected void performAction(ActionEvent ae) throws Exception {
		HttpResponse response = mEditor.getResponse();
		if ((response != null) && mEditor.isEditable()) {
			File backupFile = null;
			File responseFile = null;
			try {
				File sourceFile = mEditor.getSourceFile();
				String responseFileName = FileTool.getBaseName(sourceFile) + ".response";
				responseFile = new File(sourceFile.getParentFile(),responseFileName);

				// Backup handling applies only to an existing file that cannot be written; an
				// absent or writable file is simply created or overwritten.
				if (responseFile.isFile() && !responseFile.canWrite()) {
					int q = MessageDialog.showConfirmationMessage(
							mEditor.getParent(),
							new Message(SaveResponseAction.class,"QueryMsg").format(new Object[]{responseFile}),
							new Message(SaveResponseAction.class,"QueryTitle").format(),
							20,
							3
						);
					if (q != 3) {
						return;	// not confirmed, skip save action
					}
					// Appends .bak until the name is free, e.g. x.response.bak, then
					// x.response.bak.bak.
					backupFile = new File(responseFile.getAbsolutePath() + ".bak");
					while (backupFile.exists()) {
						backupFile = new File(backupFile.getAbsolutePath() + ".bak");
					}
					responseFile.renameTo(backupFile);
				}

				FileOutputStream fos = new FileOutputStream(responseFile);
				try {
					response.write(new BufferedOutputStream(fos));
				} finally {
					if (fos != null) fos.close();
				}
				// Restores the read-only state the replaced file had.
				if (backupFile != null) responseFile.setReadOnly();
				
				// Clearing the reference tells the finally block the save succeeded.
				responseFile = null;
			} finally {
				if (backupFile != null) {
					if (responseFile == null) {
						backupFile.delete();	// saved
					} else {
						// not saved
						responseFile.delete();
						backupFile.renameTo(responseFile);
					}
				}
			}
		}
	}
	
	
}
