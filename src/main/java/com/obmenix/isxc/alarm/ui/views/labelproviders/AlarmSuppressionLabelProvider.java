package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Label provider for the suppressed column.
 *
 */
public class AlarmSuppressionLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Created on the first suppressed row and shared by every row after that; stays null if no row
   * is ever suppressed.
   */
  Image image = null;

  /**
   * Default instance of this provider.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmSuppressionLabelProvider(Viewer viewer) {
    super(viewer);
  }

  /**
   * Image for the suppression is used. So no text necessary.
   */
  @Override
  public String getText(Object element) {
    return null;
  }

  /**
   * The image used for each row when the alarm is suppressed.
   */
  @Override
  public Image getImage(Object element) {

    Alert alert = (element instanceof Alert) ? (Alert) element : null;

    if ((alert != null) && alert.getAcknowledgmentStatus().isAlarmNotificationsSuppressed()) {
      // Made once only and returned for every suppressed row, so it must not be disposed per row.
      if (image == null) {
        image = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", //$NON-NLS-1$
            "resources/suppressed.png").createImage(); //$NON-NLS-1$
      }

      return image;
    } else {
      return null;
    }

  }

  /**
   * Dispose of the suppressed icon.
   */
  @Override
  public void dispose() {
    // The icon may never have been created, hence the null check.
    if (image != null) {
      image.dispose();
    }
    super.dispose();
  }
}
