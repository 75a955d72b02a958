package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider class for alarm type.
 */
public class AlarmTypeLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Constructor for the alarm type label provider.
   *
   * @param viewer the viewer for the label provider
   */
  public AlarmTypeLabelProvider(Viewer viewer) {
    super(viewer);
  }

  @Override
  public String getText(Object element) {
    String text = null;

    if (element instanceof Alert) {
      Alert alert = (Alert) element;
      // The type string is passed through unchanged.
      text = alert.getType();
    }
    return text;
  }
}
