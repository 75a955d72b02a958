package com.obmenix.isxc.alarm.ui.views.comparators;

import com.obmenix.isxc.widgetutils.comparators.InvertableComparator;
import com.obmenix.varlib.model.alert.Alert;

/**
 * InvertableComparator for Alert objects
 */
public abstract class AlertInvertableComparator extends InvertableComparator<Alert> {
}
