// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
// Headers in order, shared by request and response, and the line reading both use.
package net.brirodor.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HttpHeaders {
    final List<HttpHeader> mList = new ArrayList<>();

    public HttpHeader get(String in_Name) {
        for ( HttpHeader zHeader : mList ) {
            if ( zHeader.getName().equalsIgnoreCase(in_Name) ) {
                return zHeader;
            }
        }
        return null;
    }

    // Replaces the value of the first header of that name, or appends; true when something changed.
    boolean set(HttpHeader in_Header) {
        HttpHeader zOld = get(in_Header.getName());
        if ( zOld == null ) {
            mList.add(in_Header);
        } else if ( zOld.getValue().equals(in_Header.getValue()) ) {
            return false;
        } else {
            mList.set(mList.indexOf(zOld), new HttpHeaderImpl(zOld.getName(), in_Header.getValue()));
        }
        return true;
    }

    // Appends "Name: value\r\n" lines.
    void appendTo(StringBuilder in_Text) {
        for ( HttpHeader zHeader : mList ) {
            in_Text.append(zHeader.getName()).append(": ").append(zHeader.getValue()).append("\r\n");
        }
    }

    // One line up to LF, CR/LF stripped, null at EOF; the bytes read are copied to in_Raw when not null.
    static String readLine(InputStream in_In, ByteArrayOutputStream in_Raw) throws IOException {
        ByteArrayOutputStream zLine = new ByteArrayOutputStream();
        int nByte;
        while ( (nByte = in_In.read()) >= 0 ) {
            if ( in_Raw != null ) {
                in_Raw.write(nByte);
            }
            if ( nByte == '\n' ) {
                break;
            }
            zLine.write(nByte);
        }
        if ( nByte < 0 && zLine.size() == 0 ) {
            return null;
        }
        String zText = zLine.toString(StandardCharsets.UTF_8);
        return zText.endsWith("\r") ? zText.substring(0, zText.length() - 1) : zText;
    }

    // Header lines up to an empty line or EOF.
    static HttpHeaders read(InputStream in_In, ByteArrayOutputStream in_Raw) throws IOException {
        HttpHeaders zHeaders = new HttpHeaders();
        String zLine;
        while ( (zLine = readLine(in_In, in_Raw)) != null && !zLine.isEmpty() ) {
            int nColon = zLine.indexOf(':');
            if ( nColon < 0 ) {
                throw new IOException("malformed header line: " + zLine);
            }
            zHeaders.mList.add(new HttpHeaderImpl(zLine.substring(0, nColon).trim(), zLine.substring(nColon + 1).trim()));
        }
        return zHeaders;
    }
}
