/* Stand-in for the client's widget library: opens a URL in the system's web browser. */
package com.obmenix.isxc.widgetutils.browser;

import org.eclipse.swt.program.Program;

public class LaunchBrowserHelper {
	public static void openBrowser(String url) {
		Program.launch(url);
	}
}
