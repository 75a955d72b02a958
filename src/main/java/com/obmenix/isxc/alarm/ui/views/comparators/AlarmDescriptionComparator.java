/*
 * Orders alerts by description, ignoring case; a missing description sorts before any present one,
 * and two missing ones tie.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public class AlarmDescriptionComparator extends AlertInvertableComparator {

  @Override
  public int compareObjs(Alert o1, Alert o2) {
    if (o1.getDescription() == null && o2.getDescription() == null)
      return 0;
    else if (o1.getDescription() != null && o2.getDescription() == null)
      return 1;
    else if (o1.getDescription() == null && o2.getDescription() != null)
      return -1;
    // Lowercasing first makes "ABD" sort after "abc".
    return o1.getDescription().toLowerCase().compareTo(o2.getDescription().toLowerCase());
  }
}
