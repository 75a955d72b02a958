package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;

import java.util.HashMap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for the description column.
 */
public class AlarmDescriptionLabelProvider extends BaseAlarmTableLabelProvider {
  /**
   * Cache of severity icons, keyed by severity id, or by id plus "disabled" for the greyed
   * variant. Every entry is disposed in dispose().
   */
  private final HashMap<String, Image> decoratedImages = new HashMap<String, Image>();

  /**
   * Constructor for the label provider for the description.
   *
   * @param viewer the viewer for the label provider
   */
  public AlarmDescriptionLabelProvider(Viewer viewer) {
    super(viewer);
  }

  @Override
  public String getText(Object element) {
    return AlarmHelper.getAlarmDescription(element);
  }

  @Override
  public Image getImage(Object element) {
    Image result = null;

    if (element instanceof Alert) {
      Alert alert = (Alert) element;

      Severity severity = alert.getSeverity();

      // Same hidden-and-unresolved test that the base class uses for the dimmed color and italic
      // font, so the greyed icon matches those rows.
      if (alert.getAcknowledgmentStatus().isHidden() && !alert.isResolved()) {
        result = decoratedImages.get(severity.getId() + "disabled"); //$NON-NLS-1$

        if (result == null) {
          // Append the disabled flag to the original image, first get the
          // original image to start
          Image original = SeverityHelper.getImageDescriptor(severity).createImage();

          // The disabled copy is a separate image, so the original is disposed straight after to
          // avoid leaking it.
          result = new Image(Display.getDefault(), original, SWT.IMAGE_DISABLE);
          original.dispose();

          // For an id of 2 the key is "2disabled", kept apart from the plain "2" entry for the
          // normal icon.
          decoratedImages.put(severity.getId() + "disabled", result); //$NON-NLS-1$
        }
      } else {
        result = decoratedImages.get(severity.getId());

        if (result == null) {
          result = SeverityHelper.getImageDescriptor(severity).createImage();

          decoratedImages.put(severity.getId(), result);
        }
      }
    }

    return result;
  }

  @Override
  public void dispose() {
    // Get rid of all the cached images.
    for (Image image : decoratedImages.values()) {
      if (!image.isDisposed()) {
        image.dispose();
      }
    }

    // Releases the hidden-row color held by the base class.
    super.dispose();
  }
}
