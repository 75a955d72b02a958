package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider class for the device column.
 *
 */
public class AlarmDeviceLabelLabelProvider extends BaseAlarmTableLabelProviderWithDeviceMap {

  private IDeviceService deviceService;

  /**
   * Constructor for the device column.
   *
   * @param viewer the viewer attached to this label provider.
   * @param deviceService the device service that will be used to get the label of the device
   */
  public AlarmDeviceLabelLabelProvider(Viewer viewer, IDeviceService deviceService) {
    super(viewer, deviceService);
    // Kept here as well because the base class field is private.
    this.deviceService = deviceService;
  }

  @Override
  public String getText(Object element) {
    // "" from the base class means there is no device service and skips the lookup. Null means the
    // label is read from the device.
    String deviceLabel = getText();

    if (deviceLabel == null) {
      if (element instanceof Alert) {
        Alert alert = (Alert) element;

        // An alert whose device id is missing from the map gets null text.
        Device device = deviceService.getDeviceMap().get(alert.getDeviceId());

        if (device != null) {
          deviceLabel = DeviceHelper.getLabel(device);
        }
      }
    }
    return deviceLabel;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Cleared on dispose, so getText must not be called afterwards.
    deviceService = null;
  }

}
