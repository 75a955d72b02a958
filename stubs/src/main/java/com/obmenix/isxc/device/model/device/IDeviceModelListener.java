/* Stand-in for the client's device model plug-in: told when the server's devices change, by device id. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Device;

import java.util.Map;

public interface IDeviceModelListener {
	void devicesAdded(Map<String, Device> devices);

	void devicesChanged(Map<String, Device> devices);

	void devicesRemoved(Map<String, Device> devices);
}
