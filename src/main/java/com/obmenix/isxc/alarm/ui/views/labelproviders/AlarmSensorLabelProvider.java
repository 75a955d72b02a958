package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Label provider for alarm sensor column.
 *
 */
public class AlarmSensorLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Default constructor.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmSensorLabelProvider(TreeViewer viewer) {
    super(viewer);
  }

  /**
   * Return the label for the sensor from the alarm.
   */
  @Override
  public String getText(Object element) {

    // Elements that are not alerts get no text.
    Alert alert = (element instanceof Alert) ? (Alert) element : null;
    if (alert == null) {
      return null;
    }

    // The alert's sensor label is returned unchanged, whatever it holds.
    return alert.getSensorLabel();

  }
}
