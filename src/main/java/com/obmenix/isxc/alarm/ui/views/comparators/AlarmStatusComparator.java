package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

/**
 * Comparator for the Status column in the Alarm Table.
 */
public class AlarmStatusComparator extends AlertInvertableComparator {
  @Override
  protected int compareObjs(Alert o1, Alert o2) {
    // Compares the strings "false" and "true" through the collator, so the order follows how the
    // collator ranks those two words.
    return collator.compare(String.valueOf(o1.isResolved()), String.valueOf(o2.isResolved()));
  }
}
