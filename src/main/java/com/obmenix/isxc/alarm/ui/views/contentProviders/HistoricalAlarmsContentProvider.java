/*
 * Differs from its parent only by switching on hidden alarms in its constructor, before any viewer
 * uses it.
 */
package com.obmenix.isxc.alarm.ui.views.contentProviders;

/**
 * Content provider for the alarm history tree: the viewer's input, one page of alarms, gives the
 * rows, hidden alarms included.
 */
public class HistoricalAlarmsContentProvider extends AlarmsContentProvider {

	public HistoricalAlarmsContentProvider() {
		setShowHidden(true);
	}
}
