/*
 * Orders alerts by a millisecond time that each subclass supplies through getTime; compareObjs
 * maps the two longs to -1, 0 or 1.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public abstract class AbstractAlarmTimeComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    int result = 0;
    if (getTime(o1) > getTime(o2))
      result = 1;
    else if (getTime(o1) < getTime(o2))
      result = -1;
    return result;
  }

  protected abstract long getTime(Alert alert);

}
