package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider for status column.
 *
 */
public class AlarmStatusLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Default instance of the provider.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmStatusLabelProvider(Viewer viewer) {
    super(viewer);
  }

  @Override
  public String getText(Object element) {
    if (element instanceof Alert) {
      Alert alert = (Alert) element;

      // Only two states are shown, so hidden or suppressed alerts still read as active until
      // resolved.
      if (alert.isResolved()) {
        return Messages.resolved;
      } else {
        return Messages.active;
      }
    } else {
      // Non-alert elements fall back to the JFace default text.
      return super.getText(element);
    }
  }
}
