// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * An action in three phases: start on the event thread (true goes on), run on a thread of its
 * own, end back on the event thread.
 */
public abstract class DesktopActionThreaded<T> extends DesktopAction {

	private static final long serialVersionUID = 1L;

	private final transient T ui;
	private final String threadName;
	private transient Exception runFailure;


	protected DesktopActionThreaded(T ui, String threadName) {
		super(false);
		this.ui = ui;
		this.threadName = threadName;
	}


	public T getUI() {
		return ui;
	}


	protected final void performAction(final ActionEvent ae) throws Exception {
		if (performActionStart(ae)) {
			new Thread(() -> {
				Exception failure = null;
				try {
					performActionRun(ae);
				} catch (Exception ex) {
					failure = ex;
				}
				final Exception endFailure = failure;
				SwingUtilities.invokeLater(() -> {
					runFailure = endFailure;
					try {
						performActionEnd(ae);
					} catch (Exception ex) {
						showFailure(ex);
					}
				});
			},threadName).start();
		}
	}


	protected boolean performActionStart(ActionEvent ae) throws Exception {
		return true;
	}


	protected abstract void performActionRun(ActionEvent ae) throws Exception;


	/**
	 * Rethrows an exception of the run phase, so that it is shown.
	 */
	protected void performActionEnd(ActionEvent ae) throws Exception {
		if (runFailure != null) {
			throw runFailure;
		}
	}


}
