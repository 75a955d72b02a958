/*
 * Orders alerts by sensor label using the inherited collator.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public class AlarmSensorComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    return collator.compare(getSensorLabel(o1), getSensorLabel(o2));
  }

  private String getSensorLabel(Alert alert) {
    // A null label becomes "", so it ties with an empty label; other labels are lowercased first.
    return alert.getSensorLabel() == null ? "" : alert.getSensorLabel().toLowerCase();
  }
}
