package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider for the parent device column. If the super class supplies a text, that text is
 * used; otherwise the label provider returns the label of the parent device.
 */
public class AlarmParentIpLabelProvider
  extends BaseAlarmTableLabelProviderWithDeviceMap {

  private IDeviceService deviceService;

  /**
   * Constructor for the parent ip column.
   *
   * @param viewer the tree viewer
   * @param deviceService the device service, used for iterating through the devices
   */
  public AlarmParentIpLabelProvider(Viewer viewer, IDeviceService deviceService) {
    super(viewer, deviceService);
    // Kept here as well because the base class field is private.
    this.deviceService = deviceService;
  }

  @Override
  public String getText(Object element) {
    // "" from the base class means there is no device service. Null means the parent label is
    // looked up below.
    String deviceIp = getText();

    if (deviceIp == null) {
      if (element instanceof Alert) {
        Alert alert = (Alert) element;

        Device device = deviceService.getDeviceMap().get(alert.getDeviceId());

        if (device != null) {
          // The service is passed on so the parent can be found among the other devices.
          deviceIp = DeviceHelper.getParentLabel(device, deviceService);
        }
      }
    }
    return deviceIp;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Cleared on dispose; getText must not be called afterwards.
    deviceService = null;
  }

}
