/*
 * Checks that the plug-in sends over TLS with mutual authentication, in both sending modes. It
 * must trust a configured trust store and present a client key from a configured key store.
 * keytool makes a server and a client key pair, each with a trust store holding only its own
 * certificate. An HttpsServer that requires client certificates answers with the peer principal it
 * saw. The store paths go into the JVM-wide host variables, which are blanked in finally.
 */
package net.brirodor.plugins.filehandler.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import net.brirodor.afw.Application;
import net.brirodor.util.ReplacementMapper;

class SslTest {

    @TempDir
    File dir;

    @AfterEach
    void closeAll() throws Exception {
        Ui.closeAll();
    }

    /** A JKS store with a key pair, and one with its certificate alone. */
    void keytool(String in_Name) throws Exception {
        // keytool comes from the running JDK, so the stores it writes match the JDK that loads
        // them.
        String zKeytool = System.getProperty("java.home") + "/bin/keytool";
        String zStore   = new File(dir, in_Name + ".jks").getPath();
        String zCert    = new File(dir, in_Name + ".cer").getPath();
        String zTrust   = new File(dir, in_Name + "-trust.jks").getPath();
        for ( String[] zCommand : new String[][] {
                { "-genkeypair", "-keystore", zStore, "-alias", in_Name, "-dname", "CN=" + in_Name, "-keyalg", "RSA", "-keypass", "secret", "-ext", "san=ip:127.0.0.1" },
                { "-exportcert", "-keystore", zStore, "-alias", in_Name, "-file", zCert },
                { "-importcert", "-noprompt", "-keystore", zTrust, "-alias", in_Name, "-file", zCert } } ) {
            // Each command gets keytool in front and the four shared store options at the end,
            // hence five extra slots.
            String[] zArgs = new String[zCommand.length + 5];
            zArgs[0] = zKeytool;
            System.arraycopy(zCommand, 0, zArgs, 1, zCommand.length);
            System.arraycopy(new String[] { "-storetype", "JKS", "-storepass", "secret" }, 0, zArgs, zCommand.length + 1, 4);
            // Output is discarded and any nonzero exit fails the test; waitFor blocks until
            // keytool finishes.
            assertEquals(0, new ProcessBuilder(zArgs).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        }
    }

    KeyStore load(String in_Name) throws Exception {
        KeyStore zStore = KeyStore.getInstance("JKS");
        try ( FileInputStream zIn = new FileInputStream(new File(dir, in_Name)) ) {
            zStore.load(zIn, "secret".toCharArray());
        }
        return zStore;
    }

    @Test
    void sendsOverTlsTrustingTheStoreAndShowingTheClientKey() throws Exception {
        keytool("server");
        keytool("client");
        KeyManagerFactory zKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The server presents its own key and trusts only the client's certificate.
        zKeys.init(load("server.jks"), "secret".toCharArray());
        TrustManagerFactory zTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        zTrust.init(load("client-trust.jks"));
        SSLContext zContext = SSLContext.getInstance("TLS");
        zContext.init(zKeys.getKeyManagers(), zTrust.getTrustManagers(), null);
        HttpsServer zServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        zServer.setHttpsConfigurator(new HttpsConfigurator(zContext) {
            @Override
            public void configure(HttpsParameters in_Parameters) {
                // Client authentication is required, so a handshake without the client key fails.
                SSLParameters zParameters = zContext.getDefaultSSLParameters();
                zParameters.setNeedClientAuth(true);
                in_Parameters.setSSLParameters(zParameters);
            }
        });
        zServer.createContext("/", e -> {
            // The body names the client certificate's subject, which the test compares with
            // CN=client.
            byte[] zBody = ("peer=" + ((HttpsExchange) e).getSSLSession().getPeerPrincipal()).getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(200, zBody.length);
            e.getResponseBody().write(zBody);
            e.close();
        });
        zServer.start();
        ReplacementMapper zHostVariables = Application.getAppInstance().getVariableReplacer();
        // The client's key store and the trust store holding the server's certificate; both are
        // set before the file is opened.
        zHostVariables.setVariable("SSL.KeyStore", new File(dir, "client.jks").getPath());
        zHostVariables.setVariable("SSL.TrustStore", new File(dir, "server-trust.jks").getPath());
        try {
            Ui zUi = Ui.open(Ui.write(dir, "GET / HTTP/1.1\nHost: 127.0.0.1:" + zServer.getAddress().getPort() + "\n\n"));
            // SSL is switched on because the port is not 443, then the trust store is loaded; the
            // key store asks for its password in a modal dialog, hence clickLater.
            zUi.click("SSL");
            zUi.click("TrustStore");
            zUi.clickLater("KeyStore");
            JDialog zDialog = Ui.dialog();
            Ui.run(() -> {
                Ui.find(zDialog, JPasswordField.class, 0).setText("secret");
                Ui.button(zDialog, "OK").doClick();
            });
            // The first pass sends in the current mode and toggles SOCK, so the second pass sends
            // in the other mode; both must present the client certificate.
            for ( String zMode : new String[] { "SOCK on", "SOCK off" } ) {
                Ui.waitFor(() -> ! zDialog.isShowing());
                zUi.send();
                assertTrue(zUi.response.getText().endsWith("\n\npeer=CN=client"), zMode + ": " + zUi.response.getText());
                zUi.click("SOCK");
            }
        } finally {
            zServer.stop(0);
            // The variables are JVM-wide, so both are blanked for the tests that run after this
            // one.
            zHostVariables.setVariable("SSL.KeyStore", "");
            zHostVariables.setVariable("SSL.TrustStore", "");
        }
    }
}
