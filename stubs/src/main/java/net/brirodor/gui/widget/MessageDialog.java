// Stand-in for the host framework: only what the plug-in calls, on JOptionPane.
package net.brirodor.gui.widget;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class MessageDialog {

    private static final int CONFIRMED = 3;
    private static final int ERROR     = 4;

    private MessageDialog() {
    }

    /**
     * Asks yes or no; answers 3 when the user confirms. The two numbers are the host's dialog
     * kind and default, which a plain yes/no question needs neither of.
     */
    public static int showConfirmationMessage(Component in_Parent, String in_Message, String in_Title, int in_nKind, int in_nDefault) {
        int nAnswer = JOptionPane.showConfirmDialog(in_Parent, in_Message, in_Title, JOptionPane.YES_NO_OPTION);
        return nAnswer == JOptionPane.YES_OPTION ? CONFIRMED : nAnswer;
    }

    /** Kind 4 is an error; the cause is for the host's details view, which this stand-in lacks. */
    public static void showNotificationMessage(Component in_Parent, String in_Message, String in_Title, int in_nKind, Throwable in_Cause) {
        JOptionPane.showMessageDialog(in_Parent, in_Message, in_Title, in_nKind == ERROR ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }
}
