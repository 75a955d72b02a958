/*
 * Orders alerts by resolve time in milliseconds, using the comparison inherited from
 * AbstractAlarmTimeComparator.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public class AlarmResolvedTimeComparator extends AbstractAlarmTimeComparator {
  @Override
  protected long getTime(Alert alert) {
    return alert.getResolveTimeInMillis();
  }
}
