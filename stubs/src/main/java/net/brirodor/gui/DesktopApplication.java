// Stand-in for the host framework: only what the plug-in calls, and a main that opens one file
// in a plug-in's file handler the way the host does.
package net.brirodor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.brirodor.afw.Application;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

public class DesktopApplication extends Application {

    private static final Logger LOG                 = Logger.getLogger(DesktopApplication.class);
    private static final String SETTINGS_FILE_NAME  = "DialogSettings.properties";
    private final JLabel        mStatusBar          = new JLabel(" ");

    public static DesktopApplication getDesktopInstance() {
        return (DesktopApplication) getAppInstance();
    }

    /** While the mouse is over a button of the tool bar, the status bar shows its action's help. */
    public void displayHelpTextInStatusbarForActionItemsOf(JToolBar in_ToolBar) {
        MouseAdapter zListener = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                Action zAction = ((AbstractButton) e.getSource()).getAction();
                Object zHelp   = zAction == null ? null : zAction.getValue(Action.LONG_DESCRIPTION);
                mStatusBar.setText(zHelp == null ? " " : zHelp.toString());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mStatusBar.setText(" ");
            }
        };
        for ( Component zItem : in_ToolBar.getComponents() ) {
            if ( zItem instanceof AbstractButton ) {
                zItem.addMouseListener(zListener);
            }
        }
    }

    /** args[0]: the file handler's class name, args[1]: the file to open. */
    public static void main(String[] args) throws Exception {
        final DesktopApplication zApp          = getDesktopInstance();
        final FileHandlerBase    zHandler      = (FileHandlerBase) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        final File               zFile         = new File(args[1]);
        final File               zSettingsFile = new File(zApp.getAppDir(), SETTINGS_FILE_NAME);
        if ( zSettingsFile.isFile() ) {
            try ( InputStream zIn = new FileInputStream(zSettingsFile) ) {
                zHandler.getDialogSettings().load(zIn);
            }
        }
        FutureTask<Void> zOpen = new FutureTask<Void>(() -> {
            zHandler.setReadOnly(! zFile.canWrite());
            zHandler.openFile(zFile);
            final JFrame zFrame = new JFrame(zFile.getName());
            zFrame.add(zHandler.getComponent(), BorderLayout.CENTER);
            zFrame.add(zApp.mStatusBar, BorderLayout.SOUTH);
            zFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            zFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if ( ! zHandler.isCloseAllowed() ) {
                        return;
                    }
                    if ( zHandler.isModified() && MessageDialog.showConfirmationMessage(zFrame,
                            new Message(DesktopApplication.class, "discard").format(new Object[] { zFile }),
                            new Message(DesktopApplication.class, "discard_title").format(), 20, 3) != 3 ) {
                        return;
                    }
                    zHandler.saveSettings();
                    zHandler.close();
                    try ( OutputStream zOut = new FileOutputStream(zSettingsFile) ) {
                        zHandler.getDialogSettings().store(zOut, null);
                    } catch ( Exception ee ) {
                        LOG.warn("cannot write " + zSettingsFile, ee);
                    }
                    zFrame.dispose();
                }
            });
            zFrame.setSize(1200, 700);
            zFrame.setVisible(true);
            return null;
        });
        SwingUtilities.invokeAndWait(zOpen);
        zOpen.get();
    }
}
