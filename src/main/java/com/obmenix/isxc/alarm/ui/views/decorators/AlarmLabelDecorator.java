/*
 * Overlays a severity or maintenance icon on images for devices, device collections and device
 * groups, caching each decorated image under a key built from type or group marker, severity and
 * scale. decorateImage builds the key first and creates an overlay image only when none is cached
 * for it, so later elements with the same key reuse it. Where no overlay applies, nothing is
 * cached and the result is null; other elements get the input image back.
 */
package com.obmenix.isxc.alarm.ui.views.decorators;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.Severity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Label decorator for the Alarms view
 */
public class AlarmLabelDecorator implements ILabelDecorator {

  /**
   * Owns every image it holds; they are created here and released only by dispose.
   */
  private final Map<String, Image> decoratedImages;
  /**
   * Fetched from the workbench at construction; supplies severity numbers, overlay descriptors and
   * the maximum severity of a collection.
   */
  ISeverityHelperService severityHelper;
  /**
   * Keys are built from device type, GROUP_KEY or COLLECTION_KEY, plus severity or "maintenance",
   * plus scale. They do not include the base image, so every element with the same key shares one
   * decorated image.
   */
  private static final String KEY_SEPARATOR = ":";
  private static final String GROUP_KEY = "Group";
  private static final String COLLECTION_KEY = "Collection";
  private static final int SCALE = 12;
  private static final int MM_SCALE = 16;

  public AlarmLabelDecorator() {
    this.decoratedImages = new HashMap<String, Image>();
    severityHelper = PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
  }

  @Override
  public Image decorateImage(Image image, Object element) {
    Image result = image;
    if (element instanceof Device) {
      Device device = (Device) element;
      Severity severity = device.getSeverity();
      // use scaled key to fit size of image
      String key = null;
      // Computed before the branch because both key forms include it; maintenance mode starts from
      // 16 instead of 12.
      int scale = getScale(image, device.getMaintenanceMode());

      if (device.getMaintenanceMode()) {
        key = makeMaintenanceModeKey(device.getType(), scale);
      }
      else {
        key = makeKey(device.getType(), severityHelper.getSeverityInt(severity), scale);
      }
      if (decoratedImages.get(key) == null) {
        ImageDescriptor descriptor = null;
        if (device.getMaintenanceMode()) {
          descriptor = severityHelper.getMaintenanceModeImageDescriptor();
        }
        else {
          // When this descriptor is null, no image is cached and the lookup below yields null.
          descriptor = severityHelper.getImageDescriptorSansOkSmall(severity);
        }
        if (descriptor != null) {
          // Index 3 of the overlay array is the bottom-right quadrant in JFace; the other
          // positions stay empty.
          DecorationOverlayIcon doi =
                  new DecorationOverlayIcon(image, new ImageDescriptor[] { null, null, null, descriptor, null });
          decoratedImages.put(key, doi.createImage());
        }
      }
      result = decoratedImages.get(key);
    }
    else if (element instanceof Collection) {
      // Unchecked cast: every element is treated as a Device when the maximum severity is
      // computed.
      Collection<Device> devices = (Collection<Device>) element;
      Severity groupSeverity = severityHelper.getMaximumSeverity(devices);

      int scale = getScale(image, false);

      // Collections have their own key, so they never share an image made on a group's icon.
      String key = makeKey(COLLECTION_KEY, groupSeverity.getValue(), scale);
      if (decoratedImages.get(key) == null) {
        ImageDescriptor imgdesc = severityHelper.getImageDescriptorSmall(groupSeverity);
        // An empty collection gets no overlay whatever its computed severity, so the result is
        // null even where a collection of the same severity is cached.
        if (devices.isEmpty())
          imgdesc = null;
        if (imgdesc != null) {
          DecorationOverlayIcon doi =
                  new DecorationOverlayIcon(image, new ImageDescriptor[] { null, null, null, imgdesc, null });
          decoratedImages.put(key, doi.createImage());
        }
      }
      result = devices.isEmpty() ? null : decoratedImages.get(key);
    }
    else if (element instanceof DeviceGroup) {
      Severity groupSeverity = ((DeviceGroup) element).getSeverity();
      int scale = getScale(image, false);
      String key = makeKey(GROUP_KEY, groupSeverity.getValue(), scale);
      if (decoratedImages.get(key) == null) {
        ImageDescriptor imgdesc = null;
        // A group of Severity.NONE gets no overlay and, since nothing is cached under its key, a
        // null result.
        if (!groupSeverity.equals(Severity.NONE))
          imgdesc = severityHelper.getImageDescriptorSmall(groupSeverity);
        if (imgdesc != null) {
          DecorationOverlayIcon doi =
                  new DecorationOverlayIcon(image, new ImageDescriptor[] { null, null, null, imgdesc, null });
          decoratedImages.put(key, doi.createImage());
        }
      }
      result = decoratedImages.get(key);
    }
    return result;
  }

  /**
   * Returns 12, or 16 in maintenance mode, for icons under 32 pixels wide; wider icons use half
   * their width, so 32 gives 16 and 48 gives 24. The image must not be null.
   */
  private int getScale(Image image, boolean maintenanceMode) {
    int scale = maintenanceMode ? MM_SCALE : SCALE;
    if (image.getImageData().width >= 32) // doubled
      scale = image.getImageData().width / 2;
    return scale;
  }

  /**
   * Severity and scale are appended with no separator between them, so GROUP_KEY, severity 3 and
   * scale 12 give "Group:312".
   */
  private String makeKey(String base, int severityInt, int scale) {
    StringBuilder sb = new StringBuilder();
    sb.append(base);
    sb.append(KEY_SEPARATOR).append(severityInt);
    sb.append(scale);
    return sb.toString();
  }

  /**
   * Severity is left out, so all devices of one type in maintenance mode share one image per
   * scale, such as "T:maintenance16".
   */
  private String makeMaintenanceModeKey(String type, int scale) {
    StringBuilder sb = new StringBuilder();
    sb.append(type);
    sb.append(KEY_SEPARATOR).append("maintenance");
    sb.append(scale);
    return sb.toString();
  }

  /**
   * Listeners are not stored, so none is ever notified.
   */
  @Override
  public void addListener(ILabelProviderListener listener) {
  }

  /**
   * Disposes all decorated images.
   */
  @Override
  public void dispose() {
    // The isDisposed check skips images already disposed elsewhere rather than disposing them
    // again.
    for (Image image : decoratedImages.values())
      if (!image.isDisposed())
        image.dispose();
  }

  @Override
  public boolean isLabelProperty(Object element, String property) {
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener) {
  }

  @Override
  public String decorateText(String text, Object element) {
    // Returning null leaves the label text undecorated.
    return null;
  }
}
