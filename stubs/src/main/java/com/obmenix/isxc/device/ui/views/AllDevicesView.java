/* Stand-in for the client's device UI plug-in: the tree of bots, their devices and the devices' sensors. */
package com.obmenix.isxc.device.ui.views;

import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PlatformUI;

public class AllDevicesView extends DeviceTreeView {
	private final ISensorService sensorService = PlatformUI.getWorkbench().getService(ISensorService.class);

	@Override
	protected Object[] getElements() {
		return deviceService.getBots().toArray();
	}

	@Override
	protected Object[] getChildren(Object element) {
		List<Object> children = new ArrayList<>();
		if (element instanceof Bot) {
			children.addAll(deviceService.getChildren((Bot) element));
		}
		if (element instanceof Device) {
			children.addAll(sensorService.getSensors(((Device) element).getId()));
		}
		return children.toArray();
	}
}
