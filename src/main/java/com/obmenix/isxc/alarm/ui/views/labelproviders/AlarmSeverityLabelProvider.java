package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;

import org.eclipse.jface.viewers.Viewer;

/**
 * Label provider for severity column.
 *
 */
public class AlarmSeverityLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Default instance of the provider.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmSeverityLabelProvider(Viewer viewer) {
    super(viewer);
  }

  @Override
  public String getText(Object element) {
    String text = null;

    // Non-alert elements keep the null text.
    if (element instanceof Alert) {
      Alert alert = (Alert) element;

      Severity severity = alert.getSeverity();

      // The text for the severity comes from the shared helper, so this column and other users of
      // SeverityHelper show the same wording.
      text = SeverityHelper.getText(severity);
    }

    return text;
  }
}
