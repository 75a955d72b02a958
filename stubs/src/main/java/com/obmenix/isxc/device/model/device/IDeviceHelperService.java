/* Stand-in for the client's device model plug-in: device texts, a workbench service. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Device;

public interface IDeviceHelperService {
	String getLabel(Device device);
}
