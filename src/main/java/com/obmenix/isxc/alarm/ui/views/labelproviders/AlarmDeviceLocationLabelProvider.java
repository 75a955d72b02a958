package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider class for the device's location column. If the super class supplies a text, that
 * text is used; otherwise the label provider returns the location of the device.
 *
 */
public class AlarmDeviceLocationLabelProvider extends BaseAlarmTableLabelProviderWithDeviceMap {

  private IDeviceService deviceService;

  /**
   * Constructor for the device location column.
   *
   * @param viewer the viewer attached to this label provider.
   * @param deviceService the device service that will be used to get the location of the device
   */
  public AlarmDeviceLocationLabelProvider(Viewer viewer, IDeviceService deviceService) {
    super(viewer, deviceService);
    // Kept here as well because the base class field is private.
    this.deviceService = deviceService;
  }

  @Override
  public String getText(Object element) {
    // "" from the base class means there is no device service and stops the lookup. Null means the
    // location is read from the device below.
    String deviceLocation = getText();

    if (deviceLocation == null) {
      if (element instanceof Alert) {
        Alert alert = (Alert) element;

        // An alert whose device id is not in the map leaves the text null.
        Device device = deviceService.getDeviceMap().get(alert.getDeviceId());

        if (device != null) {
          deviceLocation = DeviceHelper.getLocation(device);
        }
      }
    }
    return deviceLocation;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Cleared on dispose; getText must not be called afterwards.
    deviceService = null;
  }

}
