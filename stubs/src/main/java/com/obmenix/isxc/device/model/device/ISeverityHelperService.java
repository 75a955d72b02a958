/* Stand-in for the client's device model plug-in: severity numbers and icons, a workbench service. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ISeverityHelperService {
	int getSeverityInt(Severity severity);

	/** The most severe severity of the devices, NONE for none. */
	Severity getMaximumSeverity(Collection<Device> devices);

	/** The small severity icon, or null where nothing is to be shown. */
	ImageDescriptor getImageDescriptorSmall(Severity severity);

	/** The small severity icon, or null for OK, NONE and INFO. */
	ImageDescriptor getImageDescriptorSansOkSmall(Severity severity);

	ImageDescriptor getMaintenanceModeImageDescriptor();
}
