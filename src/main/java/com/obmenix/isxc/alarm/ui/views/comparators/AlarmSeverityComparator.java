/*
 * Orders alerts by severity, leaving the ranking of the two severity values entirely to
 * SeverityHelper.compare.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.varlib.model.alert.Alert;

public class AlarmSeverityComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    return SeverityHelper.compare(o1.getSeverity(), o2.getSeverity());
  }
}
