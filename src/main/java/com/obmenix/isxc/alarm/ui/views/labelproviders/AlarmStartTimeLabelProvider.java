package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Label provider for the start time column.
 *
 */
public class AlarmStartTimeLabelProvider extends AbstractAlarmTimeLabelProvider {

  /**
   * Default instance of the label provider.
   *
   * @param viewer the table viewer used for this provider.
   */
  public AlarmStartTimeLabelProvider(final TreeViewer viewer) {
    super(viewer);
  }

  /**
   * Returns the start time value.
   */
  @Override
  protected long getTime(final Alert alert) {
    // Values of zero or below are shown as "--" by the base class.
    return alert.getStartTimeInMillis();
  }
}
