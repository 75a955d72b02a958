package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider class for the device's address column. If the super class supplies a text, that
 * text is used; otherwise the label provider returns the host name of the device.
 */
public class AlarmDeviceIpLabelProvider extends BaseAlarmTableLabelProviderWithDeviceMap {
  public static final String NOT_ADDRESSABLE = Messages.notAddressable;

  private IDeviceService deviceService;

  /**
   * Constructor for the device ip column.
   *
   * @param viewer the viewer for the label provider
   * @param deviceService the device service, whose device map holds the attributes of the device,
   *        including the ip address
   */
  public AlarmDeviceIpLabelProvider(Viewer viewer, IDeviceService deviceService) {
    super(viewer, deviceService);
    // Kept here as well because the base class field is private.
    this.deviceService = deviceService;
  }

  @Override
  public String getText(Object element) {
    // The base class returns "" when no device service was given, which skips the lookup. Null
    // means the text must come from the device.
    String deviceIp = getText();

    if (deviceIp == null) {
      if (element instanceof Alert) {
        Alert alert = (Alert) element;

        // An alert whose device id is not in the map gets null text.
        Device device = deviceService.getDeviceMap().get(alert.getDeviceId());

        if (device != null) {
          deviceIp = DeviceHelper.getHostname(device);
        }
      }
    }
    return deviceIp;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Cleared on dispose, so getText must not be called afterwards.
    deviceService = null;
  }
}
