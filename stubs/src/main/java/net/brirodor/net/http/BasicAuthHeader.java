// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class BasicAuthHeader {
    private BasicAuthHeader() {
    }

    public static String combine(String in_User, String in_Password) {
        return Base64.getEncoder().encodeToString((in_User + ":" + in_Password).getBytes(StandardCharsets.UTF_8));
    }

    public static HttpHeader create(String in_User, String in_Password) {
        return new HttpHeaderImpl("Authorization", "Basic " + combine(in_User, in_Password));
    }
}
