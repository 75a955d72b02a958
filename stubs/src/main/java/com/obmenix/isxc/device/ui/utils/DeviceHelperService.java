/* Stand-in for the client's device UI plug-in: the device texts as a workbench service. */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

public class DeviceHelperService implements IDeviceHelperService {
	@Override
	public String getLabel(Device device) {
		return DeviceHelper.getLabel(device);
	}
}
