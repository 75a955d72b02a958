/*
 * Orders alerts by their device's location, as DeviceHelper gives it, using the collator inherited
 * from the base comparator.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.ui.PlatformUI;

public class AlarmLocationComparator extends AlertInvertableComparator {
  private final IDeviceService deviceService;

  public AlarmLocationComparator() {
    // Looked up once at construction, so creating this comparator needs a running workbench; every
    // later comparison reuses this service.
    this.deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
  }

  @Override
  protected int compareObjs(Alert o1, Alert o2) {
    return collator.compare(getLocation(o1), getLocation(o2));
  }

  private String getLocation(Alert alarm) {
    Device device = deviceService.getDeviceMap().get(alarm.getDeviceId());
    return DeviceHelper.getLocation(device);
  }
}
