/*
 * Orders alerts by the host name of their device, comparing the two strings with
 * DeviceHelper.compareIpAddress.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.ui.PlatformUI;

/**
 * Comparator for the Host Name column in the Alarm Table.
 */
public class AlarmIpAddressComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    return DeviceHelper.compareIpAddress(getIpAddress(o1), getIpAddress(o2));
  }

  private String getIpAddress(Alert alarm) {
    // The device service is fetched from the workbench on every call, so each comparison does two
    // lookups and needs a running workbench.
    IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
    Device device = deviceService.getDeviceMap().get(alarm.getDeviceId());
    return DeviceHelper.getHostname(device);
  }
}
