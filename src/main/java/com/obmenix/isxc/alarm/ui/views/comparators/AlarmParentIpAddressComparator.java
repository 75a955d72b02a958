/*
 * Orders alerts by the parent label DeviceHelper finds for each alert's device, comparing the two
 * strings with DeviceHelper.compareIpAddress rather than the collator.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.ui.PlatformUI;

/**
 * Comparator for the Alarm Table that orders alarms by the label of their
 * device's parent.
 */
public class AlarmParentIpAddressComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    return DeviceHelper.compareIpAddress(getIpAddress(o1), getIpAddress(o2));
  }

  private String getIpAddress(Alert alarm) {
    // Fetched from the workbench on each call and also passed to getParentLabel, which gets the
    // same service used for the device lookup.
    IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
    Device device = deviceService.getDeviceMap().get(alarm.getDeviceId());
    return DeviceHelper.getParentLabel(device, deviceService);
  }
}
