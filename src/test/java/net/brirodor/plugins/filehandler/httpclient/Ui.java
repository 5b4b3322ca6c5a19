/*
 * Helpers the tests share to open a request file through the host's main, find the plug-in's
 * window and its components, and act on them on the event thread. open sets the application
 * directory to the file's folder and looks for a showing frame titled with the file name. The
 * instance then holds the file, the frame, the panel and its two text areas. Clicks that open
 * modal dialogs go through clickLater or pick, since invokeAndWait would block until the dialog
 * closed; dialog and answer then poll for the dialog and close it. closeAll runs after each test
 * so open never finds an earlier test's frame.
 */
package net.brirodor.plugins.filehandler.httpclient;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.brirodor.gui.DesktopApplication;

/** Opens a request file in the host stand-in and drives the plug-in's window on the event thread. */
final class Ui {

    final File      file;
    final JFrame    frame;
    final HttpClient panel;
    final JTextArea editor;
    final JTextArea response;

    private Ui(File in_File, JFrame in_Frame) {
        file     = in_File;
        frame    = in_Frame;
        panel    = find(in_Frame, HttpClient.class, 0);
        // By the depth-first order of all, the panel's first text area is the request editor and
        // its second is the response.
        editor   = find(panel, JTextArea.class, 0);
        response = find(panel, JTextArea.class, 1);
    }

    static File write(File in_Dir, String in_Text) throws Exception {
        // Always the same name, so a second write in one folder overwrites the file; saved
        // responses take their names from it.
        File zFile = new File(in_Dir, "request.http");
        Files.writeString(zFile.toPath(), in_Text);
        return zFile;
    }

    /** Starts the host's main on the file, with the file's folder as the application directory. */
    static Ui open(File in_File) throws Exception {
        // Set before main runs, so the host reads this folder as its application directory, where
        // the variables file is written.
        System.setProperty("app.dir", in_File.getParent());
        DesktopApplication.main(new String[] { HttpClientHandler.class.getName(), in_File.getPath() });
        return onEdt(() -> {
            // Matches on both title and showing, because disposed frames from earlier tests can
            // still be listed by Frame.getFrames.
            for ( Frame zFrame : Frame.getFrames() ) {
                if ( zFrame.isShowing() && zFrame.getTitle().equals(in_File.getName()) ) {
                    return new Ui(in_File, (JFrame) zFrame);
                }
            }
            // Fails the caller when main showed no frame titled with the file name.
            throw new AssertionError("no window for " + in_File);
        });
    }

    static HttpServer serve(HttpHandler in_Handler) throws Exception {
        // Port 0 lets the system pick a free port, read back later with getAddress; a backlog of 0
        // takes the default.
        HttpServer zServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        zServer.createContext("/", in_Handler);
        zServer.start();
        return zServer;
    }

    static <T> T onEdt(Callable<T> in_Call) throws Exception {
        // The FutureTask carries the value or exception back from the event thread; get rethrows a
        // failure wrapped in ExecutionException.
        FutureTask<T> zTask = new FutureTask<T>(in_Call);
        // Must be called off the event thread, since invokeAndWait throws there.
        SwingUtilities.invokeAndWait(zTask);
        return zTask.get();
    }

    static void run(Runnable in_Run) throws Exception {
        SwingUtilities.invokeAndWait(in_Run);
    }

    static void waitFor(BooleanSupplier in_Condition) throws Exception {
        // Checks the condition on the event thread every 50 ms and fails after 15 seconds; the
        // check comes first, so a condition that is already true returns at once.
        for ( long nEnd = System.currentTimeMillis() + 15000; ! onEdt(in_Condition::getAsBoolean); Thread.sleep(50) ) {
            if ( System.currentTimeMillis() > nEnd ) {
                fail("timed out");
            }
        }
    }

    /** Disposes every window, so that the next test finds only its own. */
    static void closeAll() throws Exception {
        run(() -> {
            // Closes any open popup menu first, so a selection path left by popup or pick does not
            // leak into the next test.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for ( Window zWindow : Window.getWindows() ) {
                zWindow.dispose();
            }
        });
    }

    /** The components of that class below the root, depth first. */
    static <T extends Component> List<T> all(Container in_Root, Class<T> in_Class) {
        List<T> zFound = new ArrayList<T>();
        // Depth first: a component is added before its children, so find's indexes follow that
        // order.
        for ( Component zChild : in_Root.getComponents() ) {
            if ( in_Class.isInstance(zChild) ) {
                zFound.add(in_Class.cast(zChild));
            }
            if ( zChild instanceof Container ) {
                zFound.addAll(all((Container) zChild, in_Class));
            }
        }
        return zFound;
    }

    static <T extends Component> T find(Container in_Root, Class<T> in_Class, int in_nIndex) {
        return all(in_Root, in_Class).get(in_nIndex);
    }

    AbstractButton button(String in_Text) throws Exception {
        return onEdt(() -> button(frame, in_Text));
    }

    static AbstractButton button(Container in_Root, String in_Text) {
        // Also matches the text plus " *", which buttons show while the file has unsaved changes;
        // get throws when nothing matches.
        return all(in_Root, AbstractButton.class).stream().filter(b -> in_Text.equals(b.getText()) || (in_Text + " *").equals(b.getText())).findFirst().get();
    }

    /** Clicks and returns when the click is handled. */
    void click(String in_Text) throws Exception {
        // The button is looked up in one event-thread call and clicked in another; doClick runs
        // its listeners before run returns.
        AbstractButton zButton = button(in_Text);
        run(() -> {
            zButton.doClick();
        });
    }

    /** Clicks later, for a click that opens a modal dialog. */
    void clickLater(String in_Text) throws Exception {
        // invokeLater returns at once, so the test thread is free to wait for the dialog with
        // dialog or answer.
        SwingUtilities.invokeLater(button(in_Text)::doClick);
    }

    /** Presses the key in the editor through its key bindings. */
    void key(String in_KeyStroke) throws Exception {
        // Looks up the action bound to the stroke in the editor's input map; a stroke with no
        // binding gives a null action and a NullPointerException.
        run(() -> editor.getActionMap().get(editor.getInputMap().get(KeyStroke.getKeyStroke(in_KeyStroke)))
                .actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null)));
    }

    void send() throws Exception {
        click("Send");
        // Send runs in the background, so the panel's executing flag is polled until the request
        // is done.
        waitFor(() -> ! panel.isExecutingRequest());
    }

    void close() throws Exception {
        run(() -> {
            // Dispatching WINDOW_CLOSING goes through the frame's close handling, which can refuse
            // to close, unlike dispose.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
    }

    /** Right-clicks the text area and returns the menu it shows. */
    static JPopupMenu popup(JTextArea in_Area) throws Exception {
        return onEdt(() -> {
            // A right-button press at 5,5 with the popup-trigger flag set; the first element of
            // the selected path is the popup menu that opened.
            in_Area.dispatchEvent(new MouseEvent(in_Area, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
    }

    /** Picks the item at the path in the menu, with the given modifiers, later. */
    static void pick(JPopupMenu in_Menu, int in_nModifiers, String... in_Path) throws Exception {
        JMenuItem zItem = onEdt(() -> {
            Component[] zItems = in_Menu.getComponents();
            JMenuItem zFound = null;
            // Each name is searched among the current level's items, the last match winning, and a
            // JMenu's children become the next level; a name not found fails with that name.
            for ( String zName : in_Path ) {
                for ( Component zChild : zItems ) {
                    if ( ((JMenuItem) zChild).getText().equals(zName) ) {
                        zFound = (JMenuItem) zChild;
                    }
                }
                assertNotNull(zFound, zName);
                zItems = zFound instanceof JMenu ? ((JMenu) zFound).getMenuComponents() : null;
            }
            // The popup is closed before the action runs, and the action runs later because it may
            // open a modal dialog.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return zFound;
        });
        // Calls the item's Action directly with the given modifiers, so shift or control reach it
        // as they would from a click.
        SwingUtilities.invokeLater(() -> zItem.getAction().actionPerformed(new ActionEvent(zItem, ActionEvent.ACTION_PERFORMED, null, in_nModifiers)));
    }

    /** Waits for a modal dialog and returns it. */
    static JDialog dialog() throws Exception {
        JDialog[] zDialog = new JDialog[1];
        waitFor(() -> {
            // Keeps the last showing dialog in the window list, and polling continues until one is
            // found.
            for ( Window zWindow : Window.getWindows() ) {
                if ( zWindow instanceof JDialog && zWindow.isShowing() ) {
                    zDialog[0] = (JDialog) zWindow;
                }
            }
            return zDialog[0] != null;
        });
        return zDialog[0];
    }

    /** The message of the option pane in the next dialog, which the answer then closes. */
    static String answer(Object in_Answer) throws Exception {
        JDialog zDialog = dialog();
        return onEdt(() -> {
            JOptionPane zPane = find(zDialog, JOptionPane.class, 0);
            // Setting the value closes the option pane's dialog and becomes the answer returned to
            // the code that showed it.
            zPane.setValue(in_Answer);
            return String.valueOf(zPane.getMessage());
        });
    }
}
