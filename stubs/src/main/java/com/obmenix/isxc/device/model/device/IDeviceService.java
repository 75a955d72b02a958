/* Stand-in for the client's device model plug-in: the devices of the server, a workbench service. */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IDeviceService {
	/** Every device, bots and the server included, by id. */
	Map<String, Device> getDeviceMap();

	Device getDevice(String id);

	/** The bots, in the order of the data file. */
	List<Bot> getBots();

	List<Device> getChildren(Bot bot);

	/** The bot itself for a bot, else the bot the device hangs under. */
	Bot getParentBot(Device device);

	/** The server's own device. */
	Device getServer();

	/** The devices of the groups and of all groups below them. */
	Collection<Device> getDeviceListFromGroup(List<DeviceGroup> groups);

	Device findCameraFromAlertClip(String deviceId, String cameraVarId);

	void addDeviceModelListener(IDeviceModelListener listener);

	void removeDeviceModelListener(IDeviceModelListener listener);
}
