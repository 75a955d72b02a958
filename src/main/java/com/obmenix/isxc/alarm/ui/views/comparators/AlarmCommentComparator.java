package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

/**
 * Comparator for the Comment column in the Alarm Table.
 */
public class AlarmCommentComparator extends AlertInvertableComparator {

  @Override
  protected int compareObjs(Alert o1, Alert o2) {
    int result = 0;
    // Equal comment counts return 0, so the order between them is left to the inherited
    // comparator.
    if (o1.getCommentCount() > o2.getCommentCount())
      result = 1;
    else if (o1.getCommentCount() < o2.getCommentCount())
      result = -1;
    return result;
  }
}
