// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

public final class HttpHostInfo {
    private final String mHostName;
    private final int    mnPort;

    HttpHostInfo(String in_HostName, int in_nPort) {
        mHostName = in_HostName;
        mnPort    = in_nPort;
    }

    // From a Host header value host[:port]; an IPv6 host keeps its brackets: [::1]:8080.
    static HttpHostInfo parse(String in_Value) {
        int nColon = in_Value.lastIndexOf(':');
        if ( nColon <= in_Value.lastIndexOf(']') ) {
            return new HttpHostInfo(in_Value, 80);
        }
        return new HttpHostInfo(in_Value.substring(0, nColon), Integer.parseInt(in_Value.substring(nColon + 1)));
    }

    public String getHostName() {
        return mHostName;
    }

    public int getPort() {
        return mnPort;
    }

    public boolean isDefault() {
        return mnPort == 80;
    }

    public boolean isSecure() {
        return mnPort == 443;
    }

    public HttpHostInfo asSecure() {
        return new HttpHostInfo(mHostName, 443);
    }

    public HttpHostInfo asDefault() {
        return new HttpHostInfo(mHostName, 80);
    }

    // The Host header value.
    String hostHeader() {
        return isDefault() ? mHostName : mHostName + ":" + mnPort;
    }

    @Override
    public String toString() {
        return isSecure() ? "https://" + mHostName : "http://" + hostHeader();
    }
}
