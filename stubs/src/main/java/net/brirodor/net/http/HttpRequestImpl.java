// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequestImpl {
    private String       mMethod;
    private String       mURI;
    private String       mVersion;
    private HttpHeaders  mHeaders;
    private byte[]       mBody;
    private HttpHostInfo mHostInfo;
    private int          mnConnectionTimeoutMillis;
    private int          mnReadTimeoutMillis;

    // With in_bReread the body is all that follows the headers, whatever Content-Length says.
    public static HttpRequestImpl readNew(InputStream in_In, boolean in_bReread) throws IOException {
        String zLine = HttpHeaders.readLine(in_In, null);
        if ( zLine == null || zLine.isBlank() ) {
            throw new IOException("no request line");
        }
        String[] zParts = zLine.trim().split("\\s+");
        if ( zParts.length != 3 ) {
            throw new IOException("malformed request line: " + zLine);
        }
        HttpRequestImpl zRequest = new HttpRequestImpl();
        zRequest.mMethod  = zParts[0];
        zRequest.mURI     = zParts[1];
        zRequest.mVersion = zParts[2];
        zRequest.mHeaders = HttpHeaders.read(in_In, null);
        HttpHeader zHost   = zRequest.mHeaders.get("Host");
        HttpHeader zLength = zRequest.mHeaders.get("Content-Length");
        if ( zHost == null ) {
            throw new IOException("no Host header");
        }
        byte[] zBody = in_In.readAllBytes();
        zRequest.mHostInfo = HttpHostInfo.parse(zHost.getValue());
        if ( !in_bReread && zLength != null ) {
            int nLength = Integer.parseInt(zLength.getValue());
            if ( zBody.length < nLength ) {
                throw new IOException("body shorter than Content-Length " + nLength);
            }
            zBody = Arrays.copyOf(zBody, nLength);
        }
        zRequest.mBody = zBody;
        return zRequest;
    }

    public void write(OutputStream in_Out) throws IOException {
        StringBuilder zText = new StringBuilder(mMethod + " " + mURI + " " + mVersion + "\r\n");
        mHeaders.appendTo(zText);
        in_Out.write(zText.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        in_Out.write(mBody);
        in_Out.flush();
    }

    public String getURI() {
        return mURI;
    }

    public HttpHostInfo getHostInfo() {
        return mHostInfo;
    }

    public void setHostInfo(HttpHostInfo in_HostInfo) {
        mHostInfo = in_HostInfo;
        mHeaders.set(new HttpHeaderImpl("Host", in_HostInfo.hostHeader()));
    }

    public boolean setHeader(HttpHeader in_Header) {
        return mHeaders.set(in_Header);
    }

    public boolean calculateContentHeaders() {
        return ( mBody.length > 0 || mHeaders.get("Content-Length") != null )
                && mHeaders.set(new HttpHeaderImpl("Content-Length", String.valueOf(mBody.length)));
    }

    public void setConnectionTimeoutMillis(int in_nMillis) {
        mnConnectionTimeoutMillis = in_nMillis;
    }

    public void setReadTimeoutMillis(int in_nMillis) {
        mnReadTimeoutMillis = in_nMillis;
    }

    // Sends the request as it is over a socket and reads the raw response.
    public HttpResponse execute(SSLSocketFactory in_Factory) throws IOException {
        try ( Socket zSocket = in_Factory != null ? in_Factory.createSocket() : new Socket() ) {
            zSocket.connect(new InetSocketAddress(mHostInfo.getHostName(), mHostInfo.getPort()), mnConnectionTimeoutMillis);
            zSocket.setSoTimeout(mnReadTimeoutMillis);
            write(new BufferedOutputStream(zSocket.getOutputStream()));
            return HttpResponse.read(new BufferedInputStream(zSocket.getInputStream()), mMethod);
        }
    }

    // Sends the request through the JDK's HttpURLConnection, which drops restricted headers like Host.
    public HttpResponse executeURL(boolean in_bSecure, SSLSocketFactory in_Factory) throws IOException {
        URL zURL = new URL((in_bSecure ? "https://" : "http://") + mHostInfo.getHostName() + ":" + mHostInfo.getPort() + mURI);
        HttpURLConnection zConnection = (HttpURLConnection) zURL.openConnection();
        try {
            if ( in_bSecure && in_Factory != null ) {
                ((HttpsURLConnection) zConnection).setSSLSocketFactory(in_Factory);
            }
            zConnection.setRequestMethod(mMethod);
            for ( HttpHeader zHeader : mHeaders.mList ) {
                zConnection.addRequestProperty(zHeader.getName(), zHeader.getValue());
            }
            zConnection.setConnectTimeout(mnConnectionTimeoutMillis);
            zConnection.setReadTimeout(mnReadTimeoutMillis);
            zConnection.setInstanceFollowRedirects(false);
            if ( mBody.length > 0 ) {
                zConnection.setDoOutput(true);
                try ( OutputStream zOut = zConnection.getOutputStream() ) {
                    zOut.write(mBody);
                }
            }
            InputStream zIn = zConnection.getResponseCode() >= 400 ? zConnection.getErrorStream() : zConnection.getInputStream();
            byte[] zBody = zIn == null ? new byte[0] : zIn.readAllBytes();
            HttpHeaders zHeaders = new HttpHeaders();
            for ( int i = 1; zConnection.getHeaderField(i) != null; i++ ) {
                zHeaders.mList.add(new HttpHeaderImpl(zConnection.getHeaderFieldKey(i), zConnection.getHeaderField(i)));
            }
            StringBuilder zText = new StringBuilder(zConnection.getHeaderField(0)).append("\r\n");
            zHeaders.appendTo(zText);
            ByteArrayOutputStream zRaw = new ByteArrayOutputStream();
            zRaw.write(zText.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            zRaw.write(zBody);
            return new HttpResponse(zHeaders, zRaw.toByteArray(), zBody);
        } finally {
            zConnection.disconnect();
        }
    }
}
