/*
 * Orders alerts by whether they have pictures; Boolean ordering puts alerts without pictures
 * first.
 */
package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.varlib.model.alert.Alert;

public class AlarmClipPresentComparator extends AlertInvertableComparator {
  @Override
  public int compareObjs(Alert o1, Alert o2) {
    return Boolean.valueOf(o1.hasPictures()).compareTo(o2.hasPictures());
  }
}
