/*
 * Sends requests from the plug-in's window to a local HttpServer that echoes the method, path,
 * User-Agent, Cookie and body. The tests cover both sending modes, failures, Basic authentication,
 * header calculation, cookies and saving the response. A fresh server on a free port is started
 * before each test and stopped after it, and all windows are closed. open writes a request file
 * whose Host names that port. Ui.send clicks Send and polls until the panel is no longer
 * executing, so the response text is final when a test reads it.
 */
package net.brirodor.plugins.filehandler.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.brirodor.afw.Application;
import net.brirodor.util.ReplacementMapper;

class SendTest {

    @TempDir
    File dir;
    HttpServer server;

    /** Answers with what it got; /auth wants Basic authentication, /login sets a cookie, /slow waits. */
    static void answer(HttpExchange e) throws java.io.IOException {
        // Only the path is compared, so a query string would not change which case applies.
        String zPath = e.getRequestURI().getPath();
        int nStatus = 200;
        // Any Authorization header passes, whatever its value; without one the reply is 401 with a
        // Basic challenge whose realm the authenticate dialog shows.
        if ( zPath.equals("/auth") && ! e.getRequestHeaders().containsKey("Authorization") ) {
            nStatus = 401;
            e.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test realm\"");
        }
        if ( zPath.equals("/login") ) {
            e.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
        }
        // A two-second delay, longer than the 300 ms read timeout the failure test sets.
        if ( zPath.equals("/slow") ) {
            try {
                Thread.sleep(2000);
            } catch ( InterruptedException ee ) {
                Thread.currentThread().interrupt();
            }
        }
        // Missing headers echo as null, for example "GET /echo agent=null cookie=null body=",
        // which is how tests tell whether a mode added a User-Agent or a cookie was sent.
        byte[] zBody = (e.getRequestMethod() + " " + zPath + " agent=" + e.getRequestHeaders().getFirst("User-Agent")
                + " cookie=" + e.getRequestHeaders().getFirst("Cookie")
                + " body=" + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        // The length counts the bytes of the UTF-8 encoding, not characters.
        e.sendResponseHeaders(nStatus, zBody.length);
        e.getResponseBody().write(zBody);
        e.close();
    }

    @BeforeEach
    void start() throws Exception {
        server = Ui.serve(SendTest::answer);
    }

    @AfterEach
    void stop() throws Exception {
        server.stop(0);
        Ui.closeAll();
    }

    /**
     * in_RequestLine is the method and path only; the HTTP version and a Host with the server's
     * port are appended, and the blank line ends the headers.
     */
    Ui open(String in_RequestLine) throws Exception {
        return Ui.open(Ui.write(dir, in_RequestLine + " HTTP/1.1\nHost: 127.0.0.1:" + server.getAddress().getPort() + "\n\n"));
    }

    @Test
    void sendsWithAndWithoutTheSocket() throws Exception {
        Ui zUi = open("GET /echo");
        zUi.send();
        // In the default mode no User-Agent reaches the server, so the echo shows agent=null and
        // both save buttons become enabled.
        assertTrue(zUi.response.getText().startsWith("HTTP/1.1 200 OK\n"));
        assertTrue(zUi.response.getText().endsWith("\n\nGET /echo agent=null cookie=null body="), zUi.response.getText());
        assertTrue(zUi.button("Save response").isEnabled() && zUi.button("Save body").isEnabled());

        // Toggles the other sending mode; the echo then shows a User-Agent starting with Java.
        zUi.click("SOCK");
        zUi.send();
        assertTrue(zUi.response.getText().matches("(?s)HTTP/1.1 200 OK\n.*\n\nGET /echo agent=Java.*"), zUi.response.getText());
    }

    @Test
    void aFailedSendShowsTheErrorAndClearsTheResponse() throws Exception {
        // Host variables are shared by the whole JVM, so the read timeout is lowered for this test
        // and set back to 15000 in finally.
        ReplacementMapper zHostVariables = Application.getAppInstance().getVariableReplacer();
        zHostVariables.setVariable("Timeout.read", "300");
        try {
            Ui zUi = open("GET /echo");
            zUi.send();
            // A first good send fills the response, so the later empty check shows that a failed
            // send clears it.
            assertFalse(zUi.response.getText().isEmpty());
            Ui.run(() -> zUi.editor.setText(zUi.editor.getText().replace("/echo", "/slow")));
            // Changing the text disabled Send, so Test must run before Send.
            zUi.click("Test");
            zUi.click("Send");
            // The /slow handler waits past the read timeout; the error dialog reports the timeout,
            // and the earlier response is gone.
            assertTrue(Ui.answer(JOptionPane.OK_OPTION).contains("timed out"));
            assertEquals("", Ui.onEdt(zUi.response::getText));

            // With the server stopped, its port refuses connections.
            server.stop(0);
            zUi.click("Send");
            assertTrue(Ui.answer(JOptionPane.OK_OPTION).contains("Connection refused"));
        } finally {
            zHostVariables.setVariable("Timeout.read", "15000");
        }
    }

    @Test
    void authenticatePutsTheHeaderIntoTheRequest() throws Exception {
        Ui zUi = open("GET /auth");
        zUi.send();
        // clickLater because, after the 401 response, Authenticate opens a modal dialog.
        zUi.clickLater("Authenticate");
        javax.swing.JDialog zDialog = Ui.dialog();
        Ui.run(() -> {
            String zInfo = Ui.all(zDialog, javax.swing.JLabel.class).get(0).getText();
            // The dialog's first label shows the request URL and the realm from the server's
            // WWW-Authenticate header.
            assertEquals("Location: http://127.0.0.1:" + server.getAddress().getPort() + "/auth, realm: test realm", zInfo);
            Ui.find(zDialog, javax.swing.JTextField.class, 0).setText("user");
            Ui.find(zDialog, javax.swing.JPasswordField.class, 0).setText("pw");
            Ui.button(zDialog, "OK").doClick();
        });
        Ui.waitFor(() -> ! zDialog.isShowing());
        // OK writes an Authorization Basic header into the request text and stores the encoded
        // credentials and the username in the panel's variables; the next send then gets 200
        // instead of 401.
        assertTrue(zUi.editor.getText().contains("\nAuthorization: Basic dXNlcjpwdw==\n"), zUi.editor.getText());
        assertEquals("dXNlcjpwdw==", zUi.panel.getVariables().getVariable("v.Auth.BasicAuth_"));
        assertEquals("user", zUi.panel.getVariables().getVariable("v.Auth.Username_"));
        zUi.send();
        assertTrue(zUi.response.getText().startsWith("HTTP/1.1 200"));
    }

    @Test
    void calculateHeadersCorrectsTheContentLength() throws Exception {
        // Nothing is sent here; Calculate headers only rewrites the text, setting Content-Length
        // to the body's three bytes.
        Ui zUi = Ui.open(Ui.write(dir, "POST /echo HTTP/1.1\nHost: a\nContent-Length: 99\n\nabc"));
        zUi.click("Calculate headers");
        assertEquals("POST /echo HTTP/1.1\nHost: a\nContent-Length: 3\n\nabc", Ui.onEdt(zUi.editor::getText));
    }

    @Test
    void applyCookiesAddsTheCookiesTheServerSet() throws Exception {
        Ui zUi = open("GET /login");
        zUi.send();
        // The path changes to /echo so the response shows which cookie the second request carried.
        Ui.run(() -> zUi.editor.setText(zUi.editor.getText().replace("/login", "/echo")));
        // Apply cookies adds a Cookie header built from the last response's Set-Cookie, with name
        // and value only and without the Path attribute.
        zUi.click("Apply cookies");
        assertTrue(zUi.editor.getText().contains("\nCookie: session=abc\n"), zUi.editor.getText());
        zUi.send();
        assertTrue(zUi.response.getText().endsWith("cookie=session=abc body="), zUi.response.getText());
    }

    @Test
    void savesTheResponseAndItsBody() throws Exception {
        Ui zUi = open("GET /echo");
        zUi.send();
        zUi.click("Save response");
        zUi.click("Save body");
        // Both files are named after request.http with its extension replaced, in the same folder.
        File zResponse = new File(dir, "request.response");
        File zBody     = new File(dir, "request.body");
        // Carriage returns are removed before comparing, because the text area holds plain line
        // feeds.
        assertEquals(Ui.onEdt(zUi.response::getText), Files.readString(zResponse.toPath()).replace("\r", ""));
        assertEquals("GET /echo agent=null cookie=null body=", Files.readString(zBody.toPath()));

        // over a read-only file only after confirming, and it stays read-only
        zBody.setReadOnly();
        // Skipped where this user can still write read-only files, because the confirmations below
        // would then not appear.
        assumeFalse(zBody.canWrite(), "read-only files are writable for this user");
        Files.writeString(zResponse.toPath(), "old");
        zResponse.setReadOnly();
        // Declining the overwrite confirmation leaves the old response untouched.
        zUi.clickLater("Save response");
        Ui.answer(JOptionPane.NO_OPTION);
        // Accepting it writes the body; afterwards the file is still read-only and no .bak copy is
        // left beside it.
        zUi.clickLater("Save body");
        Ui.answer(JOptionPane.YES_OPTION);
        // The save runs after the dialog closes, so the test polls until the body file has
        // content.
        Ui.waitFor(() -> zBody.length() > 0);
        assertEquals("old", Files.readString(zResponse.toPath()));
        assertFalse(zBody.canWrite());
        assertFalse(new File(dir, "request.body.bak").exists());
    }
}
