// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class CookieJar {
    private final CookieManager mManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    // A cookie without Path gets the directory of in_URI, as browsers do.
    public void processCookieHeader(String in_Domain, String in_URI, String in_SetCookie) throws IOException {
        mManager.put(URI.create("http://" + in_Domain + in_URI), Map.of("Set-Cookie", List.of(in_SetCookie)));
    }

    // "a=1; b=2" of the cookies for that host and path, "" when none.
    public String getRequestCookieHeader(String in_Host, String in_URI) throws IOException {
        for ( HttpCookie zCookie : mManager.getCookieStore().getCookies() ) {
            // Max-Age makes the JDK take a cookie as RFC 2965, which would give a="1";$Path="/"
            zCookie.setVersion(0);
        }
        return String.join("; ", mManager.get(URI.create("http://" + in_Host + in_URI), Map.of()).getOrDefault("Cookie", List.of()));
    }
}
