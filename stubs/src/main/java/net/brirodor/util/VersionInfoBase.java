// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.util;

public abstract class VersionInfoBase {

    private final String mVendor;
    private final String mVersion;
    private final String mState;

    protected VersionInfoBase(String in_Vendor, String in_Version, String in_State) {
        mVendor  = in_Vendor;
        mVersion = in_Version;
        mState   = in_State;
    }

    public void doMain(String[] in_Args) {
        System.out.println("vendor:  " + mVendor);
        System.out.println("version: " + mVersion);
        System.out.println("state:   " + mState);
    }
}
