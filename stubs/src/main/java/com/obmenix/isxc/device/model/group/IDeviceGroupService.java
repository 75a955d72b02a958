/* Stand-in for the client's device model plug-in: the device groups of the server, a workbench service. */
package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;
import java.util.List;

public interface IDeviceGroupService {
	DeviceGroup getRootGroup();

	List<DeviceGroup> getChildGroups(DeviceGroup group);

	boolean isRoot(DeviceGroup group);

	/** Each group that holds the device or its bot, once. */
	Collection<DeviceGroup> getAllUniqueGroupsContainingDevice(Device device, Bot bot);
}
