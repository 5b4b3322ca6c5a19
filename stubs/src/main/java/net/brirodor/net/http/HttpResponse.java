// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpResponse {
    private final HttpHeaders mHeaders;
    private final byte[]      mRaw;
    private final byte[]      mBody;

    HttpResponse(HttpHeaders in_Headers, byte[] in_Raw, byte[] in_Body) {
        mHeaders = in_Headers;
        mRaw     = in_Raw;
        mBody    = in_Body;
    }

    // Reads a response as it comes; the raw bytes keep the chunked framing, the body is decoded.
    static HttpResponse read(InputStream in_In, String in_Method) throws IOException {
        ByteArrayOutputStream zRaw  = new ByteArrayOutputStream();
        ByteArrayOutputStream zBody = new ByteArrayOutputStream();
        String zStatusLine = HttpHeaders.readLine(in_In, zRaw);
        if ( zStatusLine == null ) {
            throw new IOException("no status line");
        }
        HttpHeaders zHeaders  = HttpHeaders.read(in_In, zRaw);
        HttpHeader  zTransfer = zHeaders.get("Transfer-Encoding");
        HttpHeader  zLength   = zHeaders.get("Content-Length");
        if ( in_Method.equalsIgnoreCase("HEAD") || zStatusLine.matches("\\S+ +(1\\d\\d|204|304)\\b.*") ) {
            // no body
        } else if ( zTransfer != null && zTransfer.getValue().toLowerCase().contains("chunked") ) {
            String zLine;
            int    nChunk;
            while ( (zLine = HttpHeaders.readLine(in_In, zRaw)) != null
                    && (nChunk = Integer.parseInt(zLine.split(";")[0].trim(), 16)) > 0 ) {
                byte[] zChunk = in_In.readNBytes(nChunk);
                zRaw.write(zChunk);
                zBody.write(zChunk);
                HttpHeaders.readLine(in_In, zRaw);
            }
            // trailer lines
            while ( (zLine = HttpHeaders.readLine(in_In, zRaw)) != null && !zLine.isEmpty() ) {
            }
        } else {
            byte[] zData = zLength != null ? in_In.readNBytes(Integer.parseInt(zLength.getValue())) : in_In.readAllBytes();
            zRaw.write(zData);
            zBody.write(zData);
        }
        return new HttpResponse(zHeaders, zRaw.toByteArray(), zBody.toByteArray());
    }

    public HttpHeaders getHeaders() {
        return mHeaders;
    }

    public boolean hasContent() {
        return mBody.length > 0;
    }

    public void write(OutputStream in_Out) throws IOException {
        in_Out.write(mRaw);
        in_Out.flush();
    }

    public void writeBody(OutputStream in_Out) throws IOException {
        in_Out.write(mBody);
        in_Out.flush();
    }
}
