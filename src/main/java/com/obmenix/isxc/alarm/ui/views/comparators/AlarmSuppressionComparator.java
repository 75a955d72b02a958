package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

/**
 * Comparator for the Suppression column in the Alarm Table.
 */
public class AlarmSuppressionComparator extends AlertInvertableComparator {
  @Override
  protected int compareObjs(Alert o1, Alert o2) {
    // Both alerts must have a non-null acknowledgment status. Unsuppressed alerts sort before
    // suppressed ones.
    return Boolean.valueOf(o1.getAcknowledgmentStatus().isAlarmNotificationsSuppressed())
                  .compareTo(o2.getAcknowledgmentStatus().isAlarmNotificationsSuppressed());
  }
}
