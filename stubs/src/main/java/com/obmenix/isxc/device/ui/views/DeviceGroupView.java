/* Stand-in for the client's device UI plug-in: the tree of device groups from the root group, with their devices. */
package com.obmenix.isxc.device.ui.views;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.PlatformUI;

public class DeviceGroupView extends DeviceTreeView {
	private final IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);

	@Override
	protected Object[] getElements() {
		return new Object[] { groupService.getRootGroup() };
	}

	@Override
	protected Object[] getChildren(Object element) {
		if (!(element instanceof DeviceGroup)) {
			return new Object[0];
		}
		DeviceGroup group = (DeviceGroup) element;
		List<Object> children = new ArrayList<>(groupService.getChildGroups(group));
		if (group.getDevicePredicate() != null) {
			for (String id : group.getDevicePredicate().getDeviceIds()) {
				Device device = deviceService.getDevice(id);
				if (device != null) {
					children.add(device);
				}
			}
		}
		return children.toArray();
	}

	/** The groups' severities follow their devices', so every label is renewed. */
	@Override
	protected void updateDevices(Map<String, Device> devices) {
		viewer.refresh();
	}
}
