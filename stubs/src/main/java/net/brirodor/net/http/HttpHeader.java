// Stand-in for the host framework's HTTP classes: only what the plug-in calls, on the JDK.
package net.brirodor.net.http;

public interface HttpHeader {
    String getName();

    String getValue();
}
