/* Stand-in for the client's device UI plug-in: severity classes and icons; also the severity workbench service. */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SeverityHelper implements ISeverityHelperService {
	public static boolean isBadSeverity(Severity severity) {
		return severity == Severity.FAIL || severity == Severity.CRITICAL || severity == Severity.ERROR;
	}

	public static boolean isWarning(Severity severity) {
		return severity == Severity.WARN;
	}

	@Override
	public int getSeverityInt(Severity severity) {
		return value(severity);
	}

	@Override
	public Severity getMaximumSeverity(Collection<Device> devices) {
		Severity maximum = Severity.NONE;
		for (Device device : devices) {
			if (getSeverityInt(device.getSeverity()) > maximum.getValue()) {
				maximum = device.getSeverity();
			}
		}
		return maximum;
	}

	@Override
	public ImageDescriptor getImageDescriptorSmall(Severity severity) {
		if (isBadSeverity(severity)) {
			return image("critical8.png");
		}
		if (isWarning(severity)) {
			return image("warning8.png");
		}
		return severity == Severity.INFO || severity == Severity.OK ? image("info8.png") : null;
	}

	@Override
	public ImageDescriptor getImageDescriptorSansOkSmall(Severity severity) {
		return severity == Severity.INFO || severity == Severity.OK ? null : getImageDescriptorSmall(severity);
	}

	@Override
	public ImageDescriptor getMaintenanceModeImageDescriptor() {
		return image("maintenance8.png");
	}

	private static int value(Severity severity) {
		return severity == null ? 0 : severity.getValue();
	}

	private static ImageDescriptor image(String name) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.device.ui", "resources/images/" + name);
	}
}
