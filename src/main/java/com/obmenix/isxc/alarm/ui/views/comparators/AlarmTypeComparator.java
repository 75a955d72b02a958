/*
 * Orders alerts by type with the inherited collator, placing a null type before any non-null one.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

/**
 * Comparator for the Type column in the Alarm Table.
 */
public class AlarmTypeComparator extends AlertInvertableComparator {
  @Override
  protected int compareObjs(Alert o1, Alert o2) {
    if (o1.getType() == null && o2.getType() != null)
      return -1;
    else if (o1.getType() != null && o2.getType() == null)
      return 1;
    // Past the checks above, the types are either both null, a tie, or both set.
    if (o1.getType() == null && o2.getType() == null)
      return 0;
    return collator.compare(o1.getType(), o2.getType());
  }
}
