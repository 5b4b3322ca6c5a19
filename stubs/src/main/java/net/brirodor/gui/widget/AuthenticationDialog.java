// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.brirodor.util.Password;
import net.brirodor.util.lang.Message;

/** A modal dialog asking for user name and password; isValid() is true after OK. */
public class AuthenticationDialog extends JDialog {

    private static final long    serialVersionUID = 1L;
    private final JTextField     mUsername        = new JTextField(24);
    private final JPasswordField mPassword        = new JPasswordField(24);
    private final JLabel         mInfoText        = new JLabel();
    private boolean              mbConfirmed;

    public AuthenticationDialog(Frame in_Owner) {
        super(in_Owner, new Message(AuthenticationDialog.class, "title").format(), true);
        JPanel zFields = new JPanel(new GridLayout(0, 2, 4, 4));
        zFields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        zFields.add(new JLabel(new Message(AuthenticationDialog.class, "username").format()));
        zFields.add(mUsername);
        zFields.add(new JLabel(new Message(AuthenticationDialog.class, "password").format()));
        zFields.add(mPassword);
        JButton zOk     = new JButton(new Message(AuthenticationDialog.class, "ok").format());
        JButton zCancel = new JButton(new Message(AuthenticationDialog.class, "cancel").format());
        zOk.addActionListener(e -> {
            mbConfirmed = true;
            dispose();
        });
        zCancel.addActionListener(e -> dispose());
        JPanel zButtons = new JPanel();
        zButtons.add(zOk);
        zButtons.add(zCancel);
        mInfoText.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        add(mInfoText, BorderLayout.NORTH);
        add(zFields, BorderLayout.CENTER);
        add(zButtons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(zOk);
    }

    public static Frame getParentFrameOf(Component in_Component) {
        return JOptionPane.getFrameForComponent(in_Component);
    }

    public void setUsername(String in_Username) {
        mUsername.setText(in_Username);
    }

    public String getUsername() {
        return mUsername.getText();
    }

    public void setPassword(String in_Password) {
        mPassword.setText(in_Password);
    }

    public Password getPassword() {
        return new Password(mPassword.getPassword());
    }

    public void setInfoText(String in_InfoText) {
        mInfoText.setText(in_InfoText);
    }

    /** True after OK. This overrides Component.isValid, so Swing lays the dialog out each time. */
    @Override
    public boolean isValid() {
        return mbConfirmed;
    }
}
