package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Label provider for the resolved time column.
 *
 */
public class AlarmResolvedTimeLabelProvider extends AbstractAlarmTimeLabelProvider {

  /**
   * Default instance of the label provider for the resolved time.
   *
   * @param viewer the table viewer used for this provider.
   */
  public AlarmResolvedTimeLabelProvider(final TreeViewer viewer) {
    super(viewer);
  }

  /**
   * Returns the resolved time of the alert.
   */
  @Override
  protected long getTime(final Alert alert) {
    // The base class shows values of zero or below as "--" rather than as a date.
    return alert.getResolveTimeInMillis();
  }
}
