/* Stand-in for the client's device UI plug-in: the texts shown for a device. */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import java.util.Arrays;

public final class DeviceHelper {
	private DeviceHelper() {
	}

	public static String getLabel(Device device) {
		return device == null ? "" : text(device.getLabel());
	}

	public static String getHostname(Device device) {
		return device == null ? "" : text(device.getHostname());
	}

	/** The device's generic location, "" without one. */
	public static String getLocation(Device device) {
		return device == null || device.getLocation() == null ? "" : text(device.getLocation().getGenericLocation());
	}

	/** The label of the bot the device hangs under, "" for a bot. */
	public static String getParentLabel(Device device, IDeviceService deviceService) {
		return device == null || device instanceof Bot ? "" : getLabel(deviceService.getParentBot(device));
	}

	/** Dotted IPv4 addresses compare octet by octet, anything else as text ignoring case. */
	public static int compareIpAddress(String a, String b) {
		String first = text(a);
		String second = text(b);
		int[] firstOctets = octets(first);
		int[] secondOctets = octets(second);
		if (firstOctets != null && secondOctets != null) {
			return Arrays.compare(firstOctets, secondOctets);
		}
		return first.compareToIgnoreCase(second);
	}

	private static int[] octets(String address) {
		if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return null;
		}
		return Arrays.stream(address.split("\\.")).mapToInt(Integer::parseInt).toArray();
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}
}
