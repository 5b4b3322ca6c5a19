package net.brirodor.plugins.filehandler.httpclient;

import net.brirodor.util.VersionInfoBase;

/**
 * This class lets you easily display the version information for this module.<br>
 *
 */

public final class VersionInfo extends VersionInfoBase {
	
	/**
	 * Single shared instance; the private constructor prevents any other.
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();

	/**
	 * Lets the class be run directly, with default command processing handled by doMain.
	 */
	public static void main(String[] args) {
		INSTANCE.doMain(args);  // enable the default command processing
	}

	private VersionInfo() {
		super("Sample Developer (private), Switzerland", "0.19.784", "alpha");
	}
}
