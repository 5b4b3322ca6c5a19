// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.lang.Message;

/**
 * An action whose name, tool tip and help text come from its class's messages (keys action,
 * action_tip and action_help). A failing performAction is shown in an error dialog.
 */
public abstract class DesktopAction extends AbstractAction {

	private static final long serialVersionUID = 1L;


	/**
	 * The flag is the host's; nothing in this stand-in depends on it.
	 */
	protected DesktopAction(boolean flag) {
		putValue(NAME, new Message(getClass(),"action").format());
		putValue(SHORT_DESCRIPTION, new Message(getClass(),"action_tip").format());
		putValue(LONG_DESCRIPTION, new Message(getClass(),"action_help").format());
	}


	public void actionPerformed(ActionEvent ae) {
		try {
			performAction(ae);
		} catch (Exception ex) {
			showFailure(ex);
		}
	}


	protected abstract void performAction(ActionEvent ae) throws Exception;


	void showFailure(Exception ex) {
		showErrorMessage(new Message(DesktopAction.class,"failed").format(new Object[]{getValue(NAME)}),ex);
	}


	protected void showErrorMessage(String message, Throwable cause) {
		MessageDialog.showNotificationMessage(null,message + "\n" + ExceptionTool.getMessageOf(cause),(String) getValue(NAME),4,cause);
	}


	/**
	 * Binds the action's ACCELERATOR_KEY in the component under the given key.
	 */
	public DesktopAction attachToInputMapOf(JComponent component, String key) {
		component.getInputMap().put((KeyStroke) getValue(ACCELERATOR_KEY),key);
		component.getActionMap().put(key,this);
		return this;
	}


}
