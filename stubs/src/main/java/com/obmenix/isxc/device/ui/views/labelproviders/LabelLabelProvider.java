/* Stand-in for the client's device UI plug-in: the label text of a device, group or sensor. */
package com.obmenix.isxc.device.ui.views.labelproviders;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import org.eclipse.jface.viewers.LabelProvider;

public class LabelLabelProvider extends LabelProvider {
	@Override
	public String getText(Object element) {
		if (element instanceof Device) {
			return DeviceHelper.getLabel((Device) element);
		}
		if (element instanceof DeviceGroup) {
			return ((DeviceGroup) element).getLabel();
		}
		if (element instanceof Sensor) {
			return ((Sensor) element).getLabel();
		}
		return super.getText(element);
	}
}
