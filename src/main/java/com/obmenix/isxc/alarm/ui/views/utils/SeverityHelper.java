/*
 * Maps a Severity to what alarm views display for it: an icon, a label from Messages, an integer
 * rank and a sort order. The three image descriptors are resolved once, at class load, from the
 * com.obmenix.isxc.device.ui bundle. getImageDescriptor, getText and getSeverityInt choose their
 * result through the is* predicates, so a severity that no predicate matches, including null,
 * yields null or 0.
 */
package com.obmenix.isxc.alarm.ui.views.utils;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.varlib.model.devices.Severity;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SeverityHelper {

	public final static ImageDescriptor CRITICAL_DESC = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.obmenix.isxc.device.ui",
					"resources/images/critical16.png");
	public final static ImageDescriptor WARNING_DESC = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.obmenix.isxc.device.ui",
					"resources/images/warning16.png");
	public final static ImageDescriptor OK_DESC = AbstractUIPlugin
			.imageDescriptorFromPlugin("com.obmenix.isxc.device.ui",
					"resources/images/symbol_info.png");

	/**
	 * Throwing keeps the class reachable only through its static members; a subclass constructor
	 * would throw as well.
	 */
	protected SeverityHelper() {
		throw new UnsupportedOperationException();
	}

	public static boolean isFailure(Severity severity) {
		return severity == Severity.FAIL;
	}

	public static boolean isCritical(Severity severity) {
		return severity == Severity.CRITICAL;
	}

	public static boolean isError(Severity severity) {
		return severity == Severity.ERROR;
	}

	public static boolean isWarning(Severity severity) {
		return severity == Severity.WARN;
	}

	public static boolean isNormal(Severity severity) {
		return severity == Severity.INFO || severity == Severity.NONE
				|| severity == Severity.OK;
	}

	public static ImageDescriptor getImageDescriptor(Severity severity) {
		ImageDescriptor result = null;

		// CRITICAL, ERROR and FAIL share one icon, while getText still gives each its own label.
		if (isCritical(severity) || isError(severity) || isFailure(severity))
			result = CRITICAL_DESC;

		else if (isWarning(severity))
			result = WARNING_DESC;

		else if (isNormal(severity))
			result = OK_DESC;

		return result;
	}

	public static String getText(Severity severity) {
		String result = null;

		if (isFailure(severity))
			result = Messages.failure;

		else if (isCritical(severity))
			result = Messages.critical;

		else if (isError(severity))
			result = Messages.error;

		else if (isWarning(severity))
			result = Messages.warning;

		else if (isNormal(severity))
			result = Messages.normal;

		return result;
	}

	public static int getSeverityInt(Severity severity) {
		int result = 0;

		// INFO, NONE and OK all yield INFO's value, so OK and NONE rank the same; null falls
		// through to 0.
		if (isCritical(severity))
			result = Severity.CRITICAL.getValue();

		else if (isError(severity))
			result = Severity.ERROR.getValue();

		else if (isFailure(severity))
			result = Severity.FAIL.getValue();

		else if (isWarning(severity))
			result = Severity.WARN.getValue();

		else if (isNormal(severity))
			result = Severity.INFO.getValue();

		return result;
	}

	public static int compare(Severity s1, Severity s2) {
		int result = 0;

		// Higher values sort first: with s1 at 3 and s2 at 1 the result is -1. A null argument
		// throws NullPointerException.
		if (s1.getValue() < s2.getValue())
			result = 1;

		else if (s1.getValue() > s2.getValue())
			result = -1;

		return result;
	}

}
