// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

public class HttpHeaderImpl implements HttpHeader {
    private final String mName;
    private final String mValue;

    public HttpHeaderImpl(String in_Name, String in_Value) {
        mName  = in_Name;
        mValue = in_Value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
