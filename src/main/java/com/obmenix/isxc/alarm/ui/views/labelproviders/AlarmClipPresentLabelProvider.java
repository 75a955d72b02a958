package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Label provider for showing the camera clip icon for alarms that have pictures.
 *
 */
public class AlarmClipPresentLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Created on the first row that has pictures and shared by every row after that; stays null if
   * no row ever has pictures.
   */
  Image image = null;

  /**
   * Default constructor.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmClipPresentLabelProvider(final TreeViewer viewer) {
    super(viewer);
  }

  /**
   * Disposes of the image.
   */
  @Override
  public void dispose() {
    // The icon may never have been created, hence the null check.
    if (image != null) {
      image.dispose();
    }
  }

  /**
   * Displays no text.
   */
  @Override
  public String getText(Object element) {
    return null;
  }

  /**
   * Will show the image icon when the alarm has pictures.
   */
  @Override
  public Image getImage(Object element) {

    Alert alert = (element instanceof Alert) ? (Alert) element : null;

    if ((alert != null) && alert.hasPictures()) {
      // Made once only; every row returns this same instance, so it must not be disposed per row.
      if (image == null) {
        image = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", //$NON-NLS-1$
            "resources/cameraclip.png").createImage(); //$NON-NLS-1$
      }

      return image;
    } else {
      return null;
    }

  }

}
