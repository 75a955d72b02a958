package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider with device list. It is used for attributes that are coming from the device map
 * rather than alarms.
 */
public class BaseAlarmTableLabelProviderWithDeviceMap
  extends BaseAlarmTableLabelProvider {

  protected Viewer viewer;

  private final IDeviceService deviceService;

  /**
   * Constructor that requires the viewer input and the device map attributes.
   *
   * @param viewer the viewer
   * @param deviceService the device service, used for iterating through the devices
   */
  public BaseAlarmTableLabelProviderWithDeviceMap(Viewer viewer,
      IDeviceService deviceService) {
    super(viewer);

    // May be null; getText() then returns "" so subclasses skip the device lookup.
    this.deviceService = deviceService;
  }

  /**
   * Returns an empty label if no device service is available; otherwise null, so that subclasses
   * look up the text from the device.
   */
  public String getText() {
    // Subclasses test for null, not for empty. With no service, every device column shows an empty
    // cell, and no call is made on a missing service.
    return (deviceService == null) ? "" : null; //$NON-NLS-1$
  }
}
