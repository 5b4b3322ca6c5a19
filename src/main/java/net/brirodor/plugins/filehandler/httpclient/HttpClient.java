/*
 * Provides a Swing panel in which a raw HTTP request is edited as plain text and its response is
 * shown beside it. The editor text is turned into CRLF lines and parsed into a cached request
 * object. setModified clears that cache, and the Send button is enabled only while a parsed
 * request exists. A response is written back as text into a read-only view, and its Set-Cookie
 * header is fed into a cookie jar keyed by the request's host and URI. Variable maps come from a
 * bundled resource, a user file and the application, and they feed popup menus that insert values
 * into the request or store selected response text. SSL socket factories are built from optional
 * key and trust stores and cached per combination, and every state change ends in one method that
 * recomputes which controls are enabled.
 */
package net.brirodor.plugins.filehandler.httpclient;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.Writer;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.action.undo.UndoAdapter;
import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.gui.widget.AuthenticationDialog;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.net.http.CookieJar;
import net.brirodor.net.http.HttpHeader;
import net.brirodor.net.http.HttpRequestImpl;
import net.brirodor.net.http.HttpResponse;
import net.brirodor.util.EOL;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Password;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;
import net.brirodor.util.ResourceLocator;
import net.brirodor.util.ResourceLocatorImplResource;
import net.brirodor.util.StreamTool;
import net.brirodor.util.TextFileData;
import net.brirodor.util.lang.Message;

/**
 * Editing state lives in the helper's state objects and execution state lives in
 * mbExecutingRequest. Every setter that changes either one calls updateComponentStates, so the
 * toolbar never shows stale enablement after a change made through these setters.
 */
public class HttpClient extends JPanel {

    private static final Logger           LOG                      = Logger.getLogger(HttpClient.class);
    private static final long             serialVersionUID         = -999060190825450592L;
    private static final String           VARIABLES_FILE_NAME      = "HttpClientVariables.xml";

    private final HttpClientHelper        mHelper;
    /**
     * While true, every control is disabled and both popup triggers return no menu, so nothing can
     * edit the request or variables during a send.
     */
    private boolean                       mbExecutingRequest;
    /**
     * Both timeouts are only stored and returned here and start at 0 because the fields have no
     * initializer.
     */
    private int                           mnConnectionTimeoutMillis;
    private int                           mnReadTimeoutMillis;
    private final String                  mKeyStoreFileName;
    /**
     * Loaded at most once by loadKeyStore. The password is asked for lazily by the KeyStore toggle
     * listener and is wiped in getSocketFactory when the key manager cannot recover a key, so the
     * next selection asks again.
     */
    private KeyStore                      mKeyStore;
    private Password                      mKeyStorePassword;
    private final String                  mTrustStoreFileName;
    private KeyStore                      mTrustStore;
    private Password                      mTrustStorePassword;
    /**
     * One factory is kept for each store combination: neither store, trust store only, key store
     * only, or both. Each is created on first demand in getSocketFactory and then reused for the
     * life of the panel.
     */
    private SSLSocketFactory              mPlainSSLSocketFactory;
    private SSLSocketFactory              mServerAuthSSLSocketFactory;
    private SSLSocketFactory              mClientAuthSSLSocketFactory;
    private SSLSocketFactory              mMutualAuthSSLSocketFactory;
    /**
     * mAppVariables is the application-wide map. mDlgVariables holds the names loaded from the
     * resource and user files and is only read here, as the test of which names are dialog
     * variables. mWorkVariables receives the application values and the captured response values.
     */
    private ReplacementMapper             mAppVariables;
    private ReplacementMapper             mDlgVariables;
    private ReplacementMapper             mWorkVariables;
    /**
     * Filled by setResponse from Set-Cookie headers and exposed through getCookies.
     */
    private final CookieJar               mCookies                 = new CookieJar();
    /**
     * Cached parse of the editor text; null means the next getRequest must parse again, and Send
     * stays disabled until it is set.
     */
    private HttpRequestImpl               mRequest;
    private HttpResponse                  mResponse;
    private final JTextArea               mRequestEditor;
    final UndoAdapter                     mUndoHandler;
    private final JTextArea               mResponseView;
    private final JSplitPane              mSplitter;

    private final JButton                 mSaveBtn;
    private final JButton                 mReloadBtn;
    /**
     * Original label of the reload button, kept so that updateComponentStates can append " *"
     * while modified and remove it again.
     */
    private final String                  mReloadBtnText;
    private final JToggleButton           mRawSocketBtn;
    private final JToggleButton           mSSLBtn;
    private final JToggleButton           mSSLKeyStoreBtn;
    private final JToggleButton           mSSLTrustStoreBtn;
    private final JButton                 mSendBtn;
    private final JButton                 mSaveResponseBtn;
    private final JButton                 mSaveResponseBodyBtn;
    private final JButton                 mTestBtn;
    private final JButton                 mAuthBtn;
    private final JButton                 mCalcBtn;
    private final JButton                 mCookieBtn;

    public HttpClient(final DialogPropertyRegistry in_PropertyRegistry, final String in_KeyStoreFileName, final String in_TrustStoreFileName) {
        super();

        setLayout(new BorderLayout());

        // The helper must exist before the save and reload actions are built on it; the panel
        // starts editable and unmodified.
        mHelper = new HttpClientHelper(this);
        mHelper.getWriteableState().setEditable(true);
        mHelper.getWriteableState().setModified(false);
        mUndoHandler = new UndoAdapter();
        mKeyStoreFileName   = in_KeyStoreFileName;
        mTrustStoreFileName = in_TrustStoreFileName;
        mAppVariables       = Application.getAppInstance().getVariableReplacer();
        // Variables are loaded before any popup can be built, because both popup builders consult
        // mDlgVariables.
        mDlgVariables       = loadVariables();
        mWorkVariables      = mDlgVariables.duplicate();

        final Cursor zCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        final Font zFont = Font.decode("Monospaced-PLAIN-12");
        mRequestEditor = new JTextArea("", 10, 10);
        mRequestEditor.setEditable(true);
        mRequestEditor.setFont(zFont);
        mRequestEditor.setCursor(zCursor);
        mRequestEditor.setDragEnabled(true);
        // Needs the editor's document to exist; setFile calls it again because JTextArea.read
        // installs a new document.
        attachUndoHandler();

        mResponseView = new JTextArea("", 10, 10);
        mResponseView.setEditable(false);
        mResponseView.setFont(zFont);
        mResponseView.setCursor(zCursor);

        // Request editor on the left and response on the right; the divider position is restored
        // from the registry with 400 as default and stored again by saveSettings.
        mSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(mRequestEditor), new JScrollPane(mResponseView));
        in_PropertyRegistry.setupSplitter(getClass(), "Splitter", mSplitter, 400);
        add(mSplitter, BorderLayout.CENTER);

        JToolBar zToolBar = new JToolBar();
        zToolBar.setFloatable(false);
        zToolBar.setRollover(true);

        // attachToInputMapOf registers each file action on the editor under the given key name,
        // and the button shares that action, so the action's enabled state drives the button.
        mSaveBtn     = new JButton(new FileEditorActionSave (mHelper).attachToInputMapOf(mRequestEditor, "SaveToFile"  ));
        mReloadBtn   = new JButton(new FileEditorActionReload(mHelper).attachToInputMapOf(mRequestEditor, "ReloadFile"));
        mReloadBtnText       = mReloadBtn.getText();
        mRawSocketBtn        = new JToggleButton("SOCK"    );
        mSSLBtn              = new JToggleButton("SSL"     );
        mSSLKeyStoreBtn      = new JToggleButton("KeyStore");
        mSSLTrustStoreBtn    = new JToggleButton("TrustStore");
        mSendBtn             = new JButton(new SendAction(this));
        mSaveResponseBtn     = new JButton(new SaveResponseAction(this));
        mSaveResponseBodyBtn = new JButton(new SaveResponseBodyAction(this));
        mTestBtn             = new JButton(new TestAction(this));
        mAuthBtn             = new JButton(new AuthenticateAction(this));
        mCalcBtn             = new JButton(new CalculateHeadersAction(this));
        mCookieBtn           = new JButton(new ApplyCookiesAction(this));

        // Toggling SOCK or SSL re-runs updateComponentStates, because the SSL selection decides
        // whether the KeyStore and TrustStore toggles are enabled.
        ActionListener zListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                updateComponentStates();
            }
        };
        mRawSocketBtn.addActionListener(zListener);
        mSSLBtn      .addActionListener(zListener);

        // Raw socket mode is on at start; setFile later sets only the SSL toggle.
        mRawSocketBtn.setSelected(true);

        zToolBar.add(mSaveBtn    );
        zToolBar.add(mReloadBtn  );

        zToolBar.addSeparator();

        zToolBar.add(mTestBtn    );
        zToolBar.add(mAuthBtn    );
        zToolBar.add(mCalcBtn    );
        zToolBar.add(mCookieBtn  );

        zToolBar.addSeparator();

        zToolBar.add(mRawSocketBtn     );

        zToolBar.addSeparator();

        zToolBar.add(mSSLBtn           );
        zToolBar.add(mSSLKeyStoreBtn   );
        zToolBar.add(mSSLTrustStoreBtn);

        zToolBar.addSeparator();

        zToolBar.add(mSendBtn);

        zToolBar.addSeparator();

        zToolBar.add(mSaveResponseBtn);
        zToolBar.add(mSaveResponseBodyBtn);

        DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(zToolBar);

        // Must run after every button above is built, since updateComponentStates dereferences
        // each of them.
        updateComponentStates();

        mRequestEditor.addMouseListener(new MousePopupTrigger(mRequestEditor) {
            @Override
            protected JPopupMenu handlePopup(MouseEvent e) {
                JPopupMenu zMenu = null;
                // getVariables refreshes the working map with application values just before the
                // menu is built, so the menu lists current names.
                if ( ! mbExecutingRequest ) {
                    zMenu = buildRequestPopup(getVariables());
                }
                return zMenu;
            }
        });
        mResponseView .addMouseListener(new MousePopupTrigger(mResponseView ) {
            @Override
            protected JPopupMenu handlePopup(MouseEvent e) {
                JPopupMenu zMenu = null;
                // A non-empty selection is required because the chosen SetVariableAction stores
                // exactly the selected response text.
                if ( ! mbExecutingRequest && mResponseView.getSelectionStart() != mResponseView.getSelectionEnd() ) {
                    zMenu = buildResponsePopup(getVariables());
                }
                return zMenu;
            }
        });

        // Each click loads the key store, which is cached after the first load. The password
        // prompt appears only when the store exists, the toggle has just been turned on and no
        // password is remembered. Load errors are logged and not shown.
        mSSLKeyStoreBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    KeyStore zKeyStore = loadKeyStore();

                    if ( zKeyStore != null && mSSLKeyStoreBtn.isSelected() ) {
                        if ( mKeyStorePassword == null ) {
                            AuthenticationDialog zDialog = new AuthenticationDialog(AuthenticationDialog.getParentFrameOf(HttpClient.this));
                            zDialog.setUsername(new Message(HttpClient.class, "keystore.unused").format());
                            zDialog.setInfoText(new Message(HttpClient.class, "keystore.auth").format(new Object[] { mKeyStoreFileName }));
                            zDialog.pack();
                            zDialog.setVisible(true);
                            // Only a dialog that reports isValid stores its password. Otherwise
                            // the password stays null, getSocketFactory passes a null password to
                            // the key manager, and the next selection prompts again.
                            if ( zDialog.isValid() ) {
                                mKeyStorePassword = zDialog.getPassword();
                            }
                        }
                    }
                } catch ( Exception ee ) {
                    LOG.warn("could not load keystore: " + ee, ee);
                }
            }
        });

        add(new JButtonScrollPanel(zToolBar), BorderLayout.NORTH);
    }

    public void close() {
        mUndoHandler.close();
    }

    /**
     * Uses the same class and key as setupSplitter in the constructor, so the stored divider
     * position is found on the next start.
     */
    public void saveSettings(DialogPropertyRegistry inout_PropertyRegistry) {
        inout_PropertyRegistry.storeSplitter(getClass(), "Splitter", mSplitter);
    }

    public final boolean isEditable() {
        return mHelper.getState().isEditable();
    }

    /**
     * Does nothing when the value is unchanged, which avoids a redundant refresh.
     */
    public final void setEditable(boolean in_bEditable) {
        if ( isEditable() != in_bEditable ) {
            mHelper.getWriteableState().setEditable(in_bEditable);
            updateComponentStates();
        }
    }

    public final boolean isModified() {
        return mHelper.getState().isModified();
    }

    /**
     * The second condition also clears the cached request when the text is already flagged as
     * modified. Example: the text is modified, Test parses it so mRequest is set, and the user
     * types again; isModified is true and equals in_bModified, but mRequest is non-null, so the
     * parse is dropped and Send is disabled.
     */
    void setModified(boolean in_bModified) {
        if ( isModified() != in_bModified || (in_bModified && mRequest != null) ) {
            mRequest = null;
            mHelper.getWriteableState().setModified(in_bModified);
            updateComponentStates();
        }
    }

    public final int getConnectionTimeoutMillis() {
        return mnConnectionTimeoutMillis;
    }

    public final void setConnectionTimeoutMillis(int in_nConnectionTimeoutMillis) {
        mnConnectionTimeoutMillis = in_nConnectionTimeoutMillis;
    }

    public final int getReadTimeoutMillis() {
        return mnReadTimeoutMillis;
    }

    public final void setReadTimeoutMillis(int in_nReadTimeoutMillis) {
        mnReadTimeoutMillis = in_nReadTimeoutMillis;
    }

    public final boolean isExecutingRequest() {
        return mbExecutingRequest;
    }

    /**
     * Refreshes the controls only on a real change of the flag.
     */
    public final void setExecutingRequest(boolean in_bExecutingRequest) {
        if ( mbExecutingRequest != in_bExecutingRequest ) {
            mbExecutingRequest = in_bExecutingRequest;
            updateComponentStates();
        }
    }

    /**
     * The save button is driven through its Action, because the button and the editor key binding
     * share it. All other controls are enabled directly.
     */
    private void updateComponentStates() {
        if ( mbExecutingRequest ) {
            mRequestEditor   .setEnabled(false);
            mResponseView    .setEnabled(false);
            mSaveBtn         .getAction().setEnabled(false);
            mReloadBtn       .setEnabled(false);
            mTestBtn         .setEnabled(false);
            mAuthBtn         .setEnabled(false);
            mCalcBtn         .setEnabled(false);
            mCookieBtn       .setEnabled(false);
            mRawSocketBtn    .setEnabled(false);
            mSSLBtn          .setEnabled(false);
            mSSLKeyStoreBtn  .setEnabled(false);
            mSSLTrustStoreBtn.setEnabled(false);
            mSendBtn         .setEnabled(false);
            mSaveResponseBtn .setEnabled(false);
            mSaveResponseBodyBtn.setEnabled(false);
        } else {
            mRequestEditor   .setEnabled(true);
            mRequestEditor   .setEditable(isEditable());
            mResponseView    .setEnabled(true);
            // Saving needs both an editable and a modified request.
            mSaveBtn         .getAction().setEnabled(isEditable() && isModified());
            mReloadBtn       .setEnabled(true);
            // The " *" marker shows unsaved edits on the reload button.
            mReloadBtn       .setText(mReloadBtnText + (isModified() ? " *" : ""));
            mTestBtn         .setEnabled(true);
            mAuthBtn         .setEnabled(true);
            mCalcBtn         .setEnabled(true);
            mCookieBtn       .setEnabled(true);
            mRawSocketBtn    .setEnabled(true);
            mSSLBtn          .setEnabled(true);
            // Key and trust store choices only matter when SSL is selected.
            mSSLKeyStoreBtn  .setEnabled(isSecure());
            mSSLTrustStoreBtn.setEnabled(isSecure());
            // Send depends only on a cached parsed request, which setModified, setFile and
            // getRequest maintain.
            mSendBtn         .setEnabled(mRequest != null);
            mSaveResponseBtn .setEnabled(isEditable() && mResponse != null);
            // Saving the body additionally needs the response to report content.
            mSaveResponseBodyBtn.setEnabled(isEditable() && mResponse != null && mResponse.hasContent());
        }
    }

    public final File getSourceFile() {
        return mHelper.getState().getFile();
    }

    /**
     * Every call copies each application variable into the working map, overwriting entries with
     * the same name, and then returns that same map instance. Popup actions and callers therefore
     * all work on one shared map.
     */
    public final ReplacementMapper getVariables() {
        for ( String zName : mAppVariables.getVariableNames() ) {
            mWorkVariables.setVariable(zName, mAppVariables.getVariable(zName));
        }
        ReplacementMapperConfigXmlHelper.updateMapper(mWorkVariables);
        return mWorkVariables;
    }

    public final CookieJar getCookies() {
        return mCookies;
    }

    public final boolean isRawSocket() {
        return mRawSocketBtn.isSelected();
    }

    public final boolean isSecure() {
        return mSSLBtn.isSelected();
    }

    /**
     * Returns null when SSL is off. A store is consulted only when its toggle is selected, and a
     * missing file yields a null store. With no usable store, the JVM default factory is used.
     * Example: key store selected and trust store not gives a non-null key store and a null trust
     * store, so the key-store-only slot is used and, if it is empty, a context is built with key
     * managers and null trust managers, which makes JSSE use its default trust managers.
     */
    final SSLSocketFactory getSocketFactory() throws Exception {
        SSLSocketFactory zFactory = null;
        if ( mSSLBtn.isSelected() ) {
            KeyStore zKeyStore   = mSSLKeyStoreBtn   .isSelected() ? loadKeyStore()   : null;
            KeyStore zTrustStore = mSSLTrustStoreBtn .isSelected() ? loadTrustStore() : null;
            if ( zKeyStore == null && zTrustStore == null ) {
                if ( mPlainSSLSocketFactory == null ) {
                    mPlainSSLSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                }
                zFactory = mPlainSSLSocketFactory;
            } else {
                if ( zKeyStore != null && zTrustStore != null ) {
                    if ( mMutualAuthSSLSocketFactory != null ) {
                        zFactory = mMutualAuthSSLSocketFactory;
                    }
                } else if ( zTrustStore != null ) {
                    if ( mServerAuthSSLSocketFactory != null ) {
                        zFactory = mServerAuthSSLSocketFactory;
                    }
                } else {
                    if ( mClientAuthSSLSocketFactory != null ) {
                        zFactory = mClientAuthSSLSocketFactory;
                    }
                }
                // Reached only when the cache slot for this combination is empty; the built
                // factory fills that slot below.
                if ( zFactory == null ) {
                    KeyManager[] zKeyManagers = null;
                    if ( zKeyStore != null ) {
                        KeyManagerFactory zKeyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                        char[] zPassword = mKeyStorePassword == null ? null : mKeyStorePassword.getPassword();
                        try {
                            zKeyManager.init(zKeyStore, zPassword);
                        } catch ( UnrecoverableKeyException e ) {
                            if ( mKeyStorePassword != null ) {
                                mKeyStorePassword.wipe();
                                mKeyStorePassword = null;
                            }
                            throw e;
                        }
                        zKeyManagers = zKeyManager.getKeyManagers();
                    }
                    TrustManager[] zTrustManagers = null;
                    if ( zTrustStore != null ) {
                        TrustManagerFactory zTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        zTrustManager.init(zTrustStore);
                        zTrustManagers = zTrustManager.getTrustManagers();
                    }
                    // A null SecureRandom makes the context use the platform default source.
                    SSLContext zSslContext = SSLContext.getInstance("TLS");
                    zSslContext.init(zKeyManagers, zTrustManagers, null);
                    if ( zKeyStore != null && zTrustStore != null ) {
                        mMutualAuthSSLSocketFactory = zSslContext.getSocketFactory();
                        zFactory = mMutualAuthSSLSocketFactory;
                    } else if ( zTrustStore != null ) {
                        mServerAuthSSLSocketFactory = zSslContext.getSocketFactory();
                        zFactory = mServerAuthSSLSocketFactory;
                    } else {
                        mClientAuthSSLSocketFactory = zSslContext.getSocketFactory();
                        zFactory = mClientAuthSSLSocketFactory;
                    }
                }
            }
        }
        return zFactory;
    }

    /**
     * Returns null when the file name is null, empty or not a regular file, and in that case tries
     * again on the next call because nothing is cached. KeyStore.load with a null password skips
     * the integrity check, so no password is needed to read the store.
     */
    private KeyStore loadKeyStore() throws Exception {
        if ( mKeyStore == null ) {
            if ( mKeyStoreFileName != null && mKeyStoreFileName.length() > 0 ) {
                File zKeyStore = new File(mKeyStoreFileName);
                if ( zKeyStore.isFile() ) {
                    FileInputStream zInstream = new FileInputStream(zKeyStore);
                    try {
                        mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        mKeyStore.load(zInstream, null);
                    } finally {
                        zInstream.close();
                    }
                }
            }
        }
        return mKeyStore;
    }

    /**
     * Same lazy, cached loading as loadKeyStore, applied to the trust store file.
     */
    private KeyStore loadTrustStore() throws Exception {
        if ( mTrustStore == null ) {
            if ( mTrustStoreFileName != null && mTrustStoreFileName.length() > 0 ) {
                File zTrustStore = new File(mTrustStoreFileName);
                if ( zTrustStore.isFile() ) {
                    FileInputStream zInstream = new FileInputStream(zTrustStore);
                    try {
                        mTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        mTrustStore.load(zInstream, null);
                    } finally {
                        zInstream.close();
                    }
                }
            }
        }
        return mTrustStore;
    }

    public final HttpRequestImpl getRequest() throws IOException {
        return getRequest(false);
    }

    /**
     * Parses again when nothing is cached or a re-read is forced. The text goes through
     * TextFileData with CRLF line endings because the editor holds bare LF lines and HTTP needs
     * CRLF. If readNew throws, mRequest keeps its previous value. A successful parse refreshes the
     * controls so Send becomes enabled.
     */
    public final HttpRequestImpl getRequest(final boolean in_bReread) throws IOException {
        if ( mRequest == null || in_bReread ) {
            TextFileData zRequestData = new TextFileData();
            zRequestData.load(new StringReader(mRequestEditor.getText()));
            zRequestData.setEOL(EOL.CRLF);
            ByteArrayOutputStream zOutStream = new ByteArrayOutputStream();
            zRequestData.save(zOutStream);
            zOutStream.flush();
            byte[] zBytes = zOutStream.toByteArray();
            mRequest = HttpRequestImpl.readNew(new ByteArrayInputStream(zBytes), in_bReread);
            updateComponentStates();
        }
        return mRequest;
    }

    /**
     * Does nothing without a cached request. Otherwise it serializes the request and shows it with
     * CR characters removed, matching the LF-only form the editor uses.
     */
    public final void updateRequestView() throws IOException {
        if ( mRequest != null ) {
            ByteArrayOutputStream zOutStream = new ByteArrayOutputStream();
            mRequest.write(zOutStream);
            zOutStream.flush();
            String zRequestAsString = StreamTool.readIntoString(new ByteArrayInputStream(zOutStream.toByteArray()));
            mRequestEditor.setText(zRequestAsString.replaceAll("\r", ""));
            mRequestEditor.setCaretPosition(0);
            updateComponentStates();
        }
    }

    public final HttpResponse getResponse() {
        return mResponse;
    }

    /**
     * The response object is stored only after it has been written successfully. Cookies are
     * recorded only when a parsed request is cached, since its host name and URI give the cookie
     * domain and path, and only the single header returned by get("Set-Cookie") is processed.
     */
    public final void setResponse(HttpResponse in_Response) throws IOException {
        ByteArrayOutputStream zOutStream = new ByteArrayOutputStream();
        in_Response.write(zOutStream);
        zOutStream.flush();
        String zResponseAsString = StreamTool.readIntoString(new ByteArrayInputStream(zOutStream.toByteArray()));
        mResponse = in_Response;
        mResponseView.setText(zResponseAsString.replaceAll("\r", ""));
        mResponseView.setCaretPosition(0);
        if ( mRequest != null ) {
            HttpHeader zCookieHeader = mResponse.getHeaders().get("Set-Cookie");
            if ( zCookieHeader != null ) {
                String zDomain = mRequest.getHostInfo().getHostName();
                String zURI    = mRequest.getURI();
                mCookies.processCookieHeader(zDomain, zURI, zCookieHeader.getValue());
            }
        }
        updateComponentStates();
    }

    public final void clearResponse() {
        mResponse = null;
        mResponseView.setText("");
        updateComponentStates();
    }

    /**
     * The caret position is kept only when the same file is reloaded, and it is clamped to the new
     * length. Example: a caret at 500 in a reloaded file of 320 characters ends at 320.
     */
    public void setFile(File in_File) throws IOException {
        FileInputStream zFileInputStream = new FileInputStream(in_File);
        try {
            int nCaretPosition = 0;
            if ( in_File.equals(getSourceFile()) ) {
                nCaretPosition = mRequestEditor.getCaretPosition();
            }
            mHelper.getWriteableState().setFile(in_File);
            mRequest = null;
            // InputStreamReader without a charset decodes with the platform default encoding.
            mRequestEditor.read(new BufferedReader(new InputStreamReader(new BufferedInputStream(zFileInputStream))), null);
            // read replaced the document, so the listener and undo handler must be attached to the
            // new one.
            attachUndoHandler();
            int nLength = mRequestEditor.getDocument().getLength();
            mRequestEditor.setCaretPosition(nCaretPosition < nLength ? nCaretPosition : nLength);
            mHelper.getWriteableState().setTimeOfLoadedVersion(in_File.lastModified());
            // Clears the modified flag that the attach and load may have set, so a freshly loaded
            // file counts as saved.
            mHelper.getWriteableState().setModified(false);
            // Files shorter than 30 characters are not parsed at all. For longer ones, a parse
            // failure is ignored, and in both cases the SSL toggle ends up off. A successful parse
            // also caches mRequest, which enables Send.
            int     nExpectedMinimumLength = 30;
            boolean bSecure                = false;
            if ( nLength >= nExpectedMinimumLength ) {
                try {
                    HttpRequestImpl zRequest = getRequest();
                    if ( zRequest != null ) {
                        bSecure = zRequest.getHostInfo().isSecure();
                    }
                } catch ( Exception e ) {
                    // ignore
                }
            }
            mSSLBtn.setSelected(bSecure);
            updateComponentStates();
        } finally {
            zFileInputStream.close();
        }
    }

    public void saveTo(Writer in_Writer) throws IOException {
        mRequestEditor.write(new BufferedWriter(in_Writer));
        // The undo handler's unmodified mark is set at the saved point, so undoing back to it can
        // clear the modified flag.
        mUndoHandler.markAsUnmodified();
    }

    /**
     * Any document change not caused by undo or redo sets the modified flag. During undo or redo
     * the flag follows the undo handler, so undoing back to the saved state clears it. Each call
     * adds a listener to the current document only.
     */
    private void attachUndoHandler() {
        mRequestEditor.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
            @Override
            public void modifiedUpdate() {
                setModified(mUndoHandler.isModified() || ! mUndoHandler.isUndoOrRedoActionRunning());
            }
        });
        mUndoHandler.attachTo(mRequestEditor);
        mUndoHandler.markAsUnmodified();
    }

    /**
     * Bundled resource variables are parsed first and user variables from the application
     * directory are loaded second into the same mapper. Either failure is only logged, so the
     * result may be partial or empty but is never null.
     */
    private ReplacementMapper loadVariables() {
        ReplacementMapper zVarReplacer  = new ReplacementMapper();
        ResourceLocator   zLocator      = new ResourceLocatorImplResource(getClass());
        File              zVarFile      = null;

        // first: load variables bundled as class resource
        try {
            ReplacementMapperConfigXmlHelper.parse(zLocator.open(VARIABLES_FILE_NAME), zLocator, zVarReplacer);
        } catch ( Exception e ) {
            LOG.error("cannot load variable resource: " + VARIABLES_FILE_NAME, e);
        }

        // second: load variables defined by user
        File zAppDir  = Application.getAppInstance().getAppDir();
        zVarFile      = new File(zAppDir, VARIABLES_FILE_NAME);
        if ( zVarFile.isFile() ) {
            try {
                ReplacementMapperConfigXmlHelper.loadFrom(zVarFile, zVarReplacer);
            } catch ( Exception e ) {
                LOG.error("cannot load variable file: " + zVarFile.getAbsolutePath(), e);
            }
        }

        return zVarReplacer;
    }

    /**
     * Names not loaded from the dialog files get the prefix "sys.", which groups application
     * variables under a sys submenu. The split uses limit -1 to keep trailing empty parts, so
     * hasEmptyPart also skips names that end with a separator. Example: "http.header.host" gives
     * submenus http and header and an item "host", which inserts the original name.
     */
    private JPopupMenu buildRequestPopup(ReplacementMapper inout_VarReplacer) {
        JPopupMenu zMenu          = new JPopupMenu();
        String[]   zVariableNames = inout_VarReplacer.getSortedVariableNames();
        HashMap<String, JMenu> zMenuMap = new HashMap<String, JMenu>();
        for ( int i = 0; i < zVariableNames.length; i++ ) {
            String   zFullName     = zVariableNames[i];
            if ( ! mDlgVariables.containsVariable(zFullName) ) {
                zFullName = "sys." + zFullName;
            }
            String[] zParts        = zFullName.split("[._\\-]", -1);
            if ( hasEmptyPart(zParts) ) {
                continue;
            }
            String   zShortName    = zParts[zParts.length - 1];
            JMenuItem zMenuItem    = new JMenuItem(new InsertVariableAction(zVariableNames[i], zShortName));
            JMenu     zParentItem  = getOrCreateSubMenu(zMenu, zParts, zMenuMap);
            if ( zParentItem != null ) {
                zParentItem.add(zMenuItem);
            } else {
                zMenu.add(zMenuItem);
            }
        }
        return zMenu;
    }

    /**
     * Offers dialog variables starting with "v." and all application variables. Because && binds
     * tighter than ||, dialog names without "v." are skipped, and so are names of at most 2
     * characters. The "v." prefix is removed before building the menu. Example: "v.session.id"
     * becomes submenu session with item "id", which stores into "v.session.id".
     */
    private JPopupMenu buildResponsePopup(ReplacementMapper inout_VarReplacer) {
        JPopupMenu zMenu          = new JPopupMenu();
        String[]   zVariableNames = inout_VarReplacer.getSortedVariableNames();
        HashMap<String, JMenu> zMenuMap = new HashMap<String, JMenu>();
        for ( int i = 0; i < zVariableNames.length; i++ ) {
            String   zFullName     = zVariableNames[i];
            boolean  bInputVar     = mDlgVariables.containsVariable(zFullName);
            if ( ! bInputVar ) {
                zFullName = "sys." + zFullName;
            }
            if (  bInputVar && ! zFullName.startsWith("v.") || zFullName.length() <= 2 ) {
                continue;
            }
            if ( bInputVar ) {
                zFullName = zFullName.substring(2);
            }
            // Without a limit, split drops trailing empty parts, and no hasEmptyPart check is made
            // here.
            String[] zParts = zFullName.split("[._\\-]");
            String zShortName    = zParts[zParts.length - 1];
            JMenuItem zMenuItem    = new JMenuItem(new SetVariableAction(zVariableNames[i], zShortName));
            JMenu zParentItem  = getOrCreateSubMenu(zMenu, zParts, zMenuMap);
            if ( zParentItem != null ) {
                zParentItem.add(zMenuItem);
            } else {
                zMenu.add(zMenuItem);
            }
        }
        return zMenu;
    }

    /**
     * Stops scanning at the first empty part.
     */
    private boolean hasEmptyPart(String[] in_Parts) {
        boolean bHasEmptyPart = false;
        for ( int i = 0; i < in_Parts.length && ! bHasEmptyPart; i++ ) {
            bHasEmptyPart = in_Parts[i].length() == 0;
        }
        return bHasEmptyPart;
    }

    /**
     * Every part except the last becomes a nested menu, found again by its dot-joined path, so
     * names that share a prefix share submenus. Returns null for single-part names, which then go
     * into the root menu. The path is joined with dots whatever the original separator, so "a_b"
     * and "a.b" both land in submenu a.
     */
    private JMenu getOrCreateSubMenu(JPopupMenu inout_Menu, String[] in_Parts, HashMap<String, JMenu> inout_SubMenuMap) {
        JMenu zSubMenu = null;
        final int nSubMenuLevels = in_Parts.length - 1;
        StringBuilder zFullPathBuilder = new StringBuilder();
        for ( int i = 0; i < nSubMenuLevels; i++ ) {
            String zPart = in_Parts[i];
            if ( i > 0 ) {
                zFullPathBuilder.append(".");
            }
            zFullPathBuilder.append(zPart);
            String zFullPath = zFullPathBuilder.toString();
            JMenu zSub = inout_SubMenuMap.get(zFullPath);
            if ( zSub == null ) {
                zSub = new JMenu(zPart);
                inout_SubMenuMap.put(zFullPath, zSub);
                if ( zSubMenu == null ) {
                    inout_Menu.add(zSub);
                } else {
                    zSubMenu.add(zSub);
                }
            }
            zSubMenu = zSub;
        }
        return zSubMenu;
    }

    /**
     * Writes the selected response text into the application map when that map already holds the
     * name, and otherwise into the working map.
     */
    private final class SetVariableAction extends PopupAction {

        private static final long serialVersionUID = -3784519225032137231L;
        private final String      mVarName;

        public SetVariableAction(String in_VarName, String in_DisplayName) {
            super("set_variable_value");
            putValue(NAME, in_DisplayName);
            mVarName = in_VarName;
        }

        @Override
        protected void perform(ActionEvent actionevent) throws Exception {
            if ( mAppVariables.containsVariable(mVarName) ) {
                mAppVariables.setVariable(mVarName, mResponseView.getSelectedText());
            } else {
                mWorkVariables.setVariable(mVarName, mResponseView.getSelectedText());
            }
        }
    }

    /**
     * Looks up the label, tooltip and help text under "popup." plus the command name; subclasses
     * then overwrite NAME with the variable's short name.
     */
    private abstract class PopupAction extends AbstractAction {


        private static final long serialVersionUID = -1107418845654414130L;

        protected PopupAction(String in_ActionCommand) {
            final String DOT             = ".";
            final String KEY_LANG_PREFIX = "popup" + DOT;
            final String KEY_LANG_TIP    =               "_tip";
            final String KEY_LANG_HELP   =               "_help";
            String zName   = new Message(HttpClient.class, KEY_LANG_PREFIX + in_ActionCommand                ).format();
            String zTip    = new Message(HttpClient.class, KEY_LANG_PREFIX + in_ActionCommand + KEY_LANG_TIP ).format();
            String zHelp   = new Message(HttpClient.class, KEY_LANG_PREFIX + in_ActionCommand + KEY_LANG_HELP).format();
            putValue(NAME             , zName);
            putValue(ACTION_COMMAND_KEY, in_ActionCommand);
            putValue(SHORT_DESCRIPTION, zTip );
            putValue(LONG_DESCRIPTION , zHelp);
        }

        /**
         * Every exception from perform is logged and shown in a notification dialog, so a failing
         * menu item never propagates an exception to Swing.
         */
        public final void actionPerformed(ActionEvent actionevent) {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("select handler action: " + actionevent.getActionCommand());
            }
            try {
                perform(actionevent);
            } catch ( Exception ee ) {
                LOG.warn(actionevent.getActionCommand() + " failed", ee);
                MessageDialog.showNotificationMessage(HttpClient.this.getParent(),
                        new Message(HttpClient.class, "error").format(new Object[] { ExceptionTool.getMessageOf(ee) }),
                        new Message(HttpClient.class, "error.title").format(),
                        4, ee);
            }
        }

        protected abstract void perform(ActionEvent actionevent) throws Exception;
    }

    /**
     * Fills the template "${name}" from the current variables and removes CR characters. Shift or
     * Ctrl replaces the whole request, otherwise only the selection is replaced. A replacement
     * error is reported with the variable name instead of going through the generic error dialog.
     */
    private final class InsertVariableAction extends PopupAction {

        private static final long serialVersionUID = -8697400173509028401L;
        private final String      mVarName;

        public InsertVariableAction(String in_VarName, String in_DisplayName) {
            super("insert_variable");
            putValue(NAME, in_DisplayName);
            mVarName = in_VarName;
        }

        @Override
        protected void perform(ActionEvent actionevent) throws Exception {
            try {
                String zStr = getVariables().fill("${" + mVarName + "}");
                zStr = zStr.replaceAll("\r", "");
                // shift or ctrl replaces the whole request text
                if ( (actionevent.getModifiers() & (ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK)) != 0 ) {
                    mRequestEditor.setText(zStr);
                } else {
                    mRequestEditor.replaceSelection(zStr);
                }
            } catch ( ReplacementException e ) {
                MessageDialog.showNotificationMessage(HttpClient.this.getParent(),
                        new Message(HttpClient.class, "insert_variable.error.message").format(new Object[] { mVarName, ExceptionTool.getMessageOf(e) }),
                        new Message(HttpClient.class, "insert_variable.error.title"  ).format(),
                        4, e);
            }
        }
    }
}
