/*
 * Drives the HTTP client plug-in through the host's main on a request file in a fresh temporary
 * folder. The tests check how the file is opened, edited, undone, saved and reloaded, and that
 * Test must accept the request text before Send is enabled. They also check that closing is
 * refused while a request runs and that the splitter position is kept. Each test opens its window
 * with Ui.open and acts on it on the event thread through Ui's helpers. The after-each hook
 * disposes every window, so the next Ui.open finds only its own frame.
 */
package net.brirodor.plugins.filehandler.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.brirodor.util.lang.Message;

class RequestFileTest {

    /**
     * JUnit gives each test a new folder, and Ui.open makes the request file's folder the
     * application directory, so that directory is per test too.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        Ui.closeAll();
    }

    @Test
    void opensTheFileWithSslFor443AndReadOnlyWhenNotWritable() throws Exception {
        // The test expects the SSL toggle to be selected for a Host with port 443, and the editor
        // to stay editable because the temporary file is writable.
        String zText = "GET / HTTP/1.1\nHost: example.test:443\n\n";
        Ui zUi = Ui.open(Ui.write(dir, zText));
        assertEquals(zText, Ui.onEdt(zUi.editor::getText));
        assertTrue(zUi.button("SSL").isSelected());
        assertTrue(zUi.editor.isEditable());

        // the host's main opens a file that isn't writable read-only
        HttpClientHandler zHandler = new HttpClientHandler();
        // Runs on the event thread because it builds and queries Swing components; setReadOnly is
        // called before openFile so the panel is built read-only.
        Ui.onEdt(() -> {
            zHandler.setReadOnly(true);
            zHandler.openFile(zUi.file);
            HttpClient zPanel = (HttpClient) zHandler.getComponent();
            assertFalse(Ui.find(zPanel, JTextArea.class, 0).isEditable());
            // append changes the document even when the area is not editable, so this is a real
            // edit, and Save must still stay disabled.
            Ui.find(zPanel, JTextArea.class, 0).append("x");
            assertFalse(Ui.button(zPanel, "Save").isEnabled());
            return null;
        });
    }

    @Test
    void editUndoSaveAndReload() throws Exception {
        Ui zUi = Ui.open(Ui.write(dir, "GET / HTTP/1.1\nHost: a\n\n"));
        // An edit marks the file changed: Save becomes enabled and Reload gets the trailing
        // asterisk, which Ui.button also matches.
        Ui.run(() -> {
            zUi.editor.append("x");
        });
        assertTrue(zUi.button("Save").isEnabled());
        assertEquals("Reload *", zUi.button("Reload").getText());
        // Undoing back to the loaded text clears the changed state, so the asterisk and the
        // enabled Save go away; keys run through the editor's key bindings, not real key events.
        zUi.key("control Z");
        assertFalse(zUi.button("Save").isEnabled());
        assertEquals("Reload", zUi.button("Reload").getText());

        // Redo restores the appended x, then control S writes it, after which Save is disabled
        // again.
        zUi.key("control Y");
        zUi.key("control S");
        assertEquals("GET / HTTP/1.1\nHost: a\n\nx", Files.readString(zUi.file.toPath()));
        assertFalse(zUi.button("Save").isEnabled());

        // The file is changed on disk while nothing is pending in the editor, so Reload must
        // replace the editor text with the new content.
        Files.writeString(zUi.file.toPath(), "GET /b HTTP/1.1\nHost: a\n\n");
        zUi.click("Reload");
        assertEquals("GET /b HTTP/1.1\nHost: a\n\n", Ui.onEdt(zUi.editor::getText));
    }

    @Test
    void testEnablesSendOrShowsWhyTheRequestIsMalformed() throws Exception {
        Ui zUi = Ui.open(Ui.write(dir, "GET / HTTP/1.1\nHost: a\n\n"));
        // Send stays disabled until Test has accepted the current request text.
        assertFalse(zUi.button("Send").isEnabled());
        zUi.click("Test");
        assertTrue(zUi.button("Send").isEnabled());

        // The failure dialog's message starts with this formatted text, which each case is
        // compared against.
        String zFailed = new Message(TestAction.class, "testing_failed").format();
        // Each case breaks one rule: no method, no HTTP version, a header without a colon, no Host
        // header, and a Content-Length of 9 over a three-byte body.
        for ( String zText : new String[] { "\nHost: a\n\n", "GET /\nHost: a\n\n", "GET / HTTP/1.1\nHost a\n\n",
                "GET / HTTP/1.1\nAccept: *\n\n", "POST / HTTP/1.1\nHost: a\nContent-Length: 9\n\nabc" } ) {
            // Setting new text disables Send again, so each malformed case starts from the
            // disabled state.
            Ui.run(() -> {
                zUi.editor.setText(zText);
            });
            assertFalse(zUi.button("Send").isEnabled());
            // clickLater because the failure appears in a modal dialog that would block
            // invokeAndWait; Ui.answer closes it and returns its message, and the request text is
            // the assertion message.
            zUi.clickLater("Test");
            assertTrue(Ui.answer(JOptionPane.OK_OPTION).startsWith(zFailed), zText);
        }
    }

    @Test
    void closeKeepsTheSplitterAndIsRefusedWhileARequestRuns() throws Exception {
        // The handler blocks on this latch, so the request keeps running until the test releases
        // it.
        CountDownLatch zRelease = new CountDownLatch(1);
        HttpServer zServer = Ui.serve(e -> {
            try {
                zRelease.await();
            } catch ( InterruptedException ee ) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends 204 with no response body.
            e.sendResponseHeaders(204, -1);
            e.close();
        });
        try {
            File zFile = Ui.write(dir, "GET / HTTP/1.1\nHost: 127.0.0.1:" + zServer.getAddress().getPort() + "\n\n");
            Ui zUi = Ui.open(zFile);
            // Moves the divider so the test can check later that the position was kept across
            // close and reopen.
            Ui.run(() -> {
                Ui.find(zUi.panel, JSplitPane.class, 0).setDividerLocation(250);
            });
            zUi.click("Send");
            // While the request runs, the editor is disabled.
            assertFalse(zUi.editor.isEnabled());
            // Closing while a request executes is refused, so the frame stays displayable.
            zUi.close();
            assertTrue(zUi.frame.isDisplayable());

            // Releasing the latch lets the server answer; waiting until the panel no longer
            // executes lets the second close succeed.
            zRelease.countDown();
            Ui.waitFor(() -> ! zUi.panel.isExecutingRequest());
            zUi.close();
            assertFalse(zUi.frame.isDisplayable());
            // Reopening the same file shows the divider at 250 again, so the location survived the
            // close.
            assertEquals(250, Ui.find(Ui.open(zFile).panel, JSplitPane.class, 0).getDividerLocation());
        } finally {
            zServer.stop(0);
        }
    }

    @Test
    void versionInfoPrintsVendorVersionAndState() {
        // Standard output is swapped for a buffer around VersionInfo.main and restored in finally,
        // even if main throws.
        ByteArrayOutputStream zOut = new ByteArrayOutputStream();
        PrintStream zStdout = System.out;
        System.setOut(new PrintStream(zOut, true));
        try {
            VersionInfo.main(new String[0]);
        } finally {
            System.setOut(zStdout);
        }
        // (?s) lets .* span line breaks, so vendor, version and state may sit on separate lines
        // but must appear in that order.
        assertTrue(zOut.toString().matches("(?s).*Sample Developer.*0\\.19\\.784.*alpha.*"), zOut.toString());
    }
}
