/*
 * Tests the editor and response popups that insert and set variables. A user variables file is
 * written into the application directory before the window opens. Menu items are picked through
 * Ui.pick, which runs them later, so each check polls the text with Ui.waitFor.
 */
package net.brirodor.plugins.filehandler.httpclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.brirodor.afw.Application;

class VariablesTest {

    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        Ui.closeAll();
    }

    /** The user's variables file in the application directory. */
    void userVariables(String in_Xml) throws Exception {
        // Written before Ui.open, so the plug-in finds it in the application directory when the
        // file opens.
        Files.writeString(new File(dir, "HttpClientVariables.xml").toPath(), "<variables>" + in_Xml + "</variables>");
    }

    @Test
    void insertsVariablesFromTheEditorPopup() throws Exception {
        userVariables("<variable name=\"request.GET\">GET /mine HTTP/1.1\nHost: ${v.host}\n</variable>"
                + "<variable name=\"v.host\">h</variable><variable name=\"v.broken\">${v.nothing}</variable>");
        Ui zUi = Ui.open(Ui.write(dir, "X"));
        // Inserting sys.user.name puts the property's value at the caret, which is at the start,
        // before the existing X.
        Ui.pick(Ui.popup(zUi.editor), 0, "sys", "user", "name");
        Ui.waitFor(() -> zUi.editor.getText().equals(System.getProperty("user.name") + "X"));

        // With shift, the user's GET template replaces the whole text, and its ${v.host} resolves
        // to h.
        Ui.pick(Ui.popup(zUi.editor), ActionEvent.SHIFT_MASK, "request", "GET");
        Ui.waitFor(() -> zUi.editor.getText().equals("GET /mine HTTP/1.1\nHost: h\n"));
        // With control, the POST item replaces the text with a template whose Host is
        // localhost:8080 and whose Basic Authorization header is empty.
        Ui.pick(Ui.popup(zUi.editor), ActionEvent.CTRL_MASK, "request", "POST");
        Ui.waitFor(() -> zUi.editor.getText().startsWith("POST / HTTP/1.1\nHost: localhost:8080\nAuthorization: Basic \n"));

        // v.broken refers to an undefined variable, so inserting it fails with a dialog naming
        // both.
        Ui.pick(Ui.popup(zUi.editor), 0, "v", "broken");
        String zMessage = Ui.answer(JOptionPane.OK_OPTION);
        assertTrue(zMessage.startsWith("The variable v.broken cannot be inserted") && zMessage.contains("v.nothing"), zMessage);
    }

    @Test
    void setsVariablesFromTheResponseSelection() throws Exception {
        userVariables("<variable name=\"v.token\"></variable>");
        // Blanks the JVM-wide host variable, so the later wait shows that the value came from the
        // selection.
        Application.getAppInstance().getVariableReplacer().setVariable("test.host", "");
        HttpServer zServer = Ui.serve(e -> {
            e.sendResponseHeaders(200, 12);
            e.getResponseBody().write("token=s3cr3t".getBytes());
            e.close();
        });
        try {
            Ui zUi = Ui.open(Ui.write(dir, "GET / HTTP/1.1\nHost: 127.0.0.1:" + zServer.getAddress().getPort() + "\n\n"));
            zUi.send();
            // Selects from the token value to the end of the response, so the selection is exactly
            // s3cr3t.
            Ui.run(() -> zUi.response.select(zUi.response.getText().indexOf("s3cr3t"), zUi.response.getText().length()));
            // Picking a variable in the response popup stores the selection in it: first the
            // user's v.token, then the host's test.host.
            Ui.pick(Ui.popup(zUi.response), 0, "token");
            Ui.pick(Ui.popup(zUi.response), 0, "sys", "test", "host");
            Ui.waitFor(() -> "s3cr3t".equals(Application.getAppInstance().getVariableReplacer().getVariable("test.host")));

            Ui.run(() -> zUi.editor.setText(""));
            // Inserting v.token into the emptied editor shows the value stored from the selection.
            Ui.pick(Ui.popup(zUi.editor), 0, "v", "token");
            Ui.waitFor(() -> zUi.editor.getText().equals("s3cr3t"));
        } finally {
            zServer.stop(0);
        }
    }
}
