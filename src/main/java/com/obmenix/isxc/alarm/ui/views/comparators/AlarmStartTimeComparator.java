/*
 * Orders alerts by start time in milliseconds via AbstractAlarmTimeComparator.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public class AlarmStartTimeComparator extends AbstractAlarmTimeComparator {

  @Override
  protected long getTime(Alert alert) {
    return alert.getStartTimeInMillis();
  }
}
