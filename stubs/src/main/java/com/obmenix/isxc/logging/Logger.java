/* Stand-in for the client's logging plug-in: writes to the Eclipse log. */
package com.obmenix.isxc.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public class Logger {
	private static final Logger INSTANCE = new Logger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	public void logInfo(String message) {
		ILog.of(Logger.class).log(Status.info(message));
	}
}
