package com.obmenix.isxc.alarm.ui.views.utils;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.varlib.model.alert.Alert;

public class AlarmHelper {
	
	private static final String LINE_FEED = "\n";
	private static final String EMPTY_STRING = "";
	
    /**
     * Throws so this static helper is never instantiated, even through a subclass.
     */
    protected AlarmHelper() {
        throw new UnsupportedOperationException();
    }
	
	/**
	 * @param element the alert object to inspect
	 * @return the description of the alert
	 */
	public static String getAlarmDescription(Object element) {
		String description = EMPTY_STRING;

		if (element instanceof Alert) {
			Alert alert = ((Alert) element);
			String rawDescription = alert.getDescription();

			// Text made only of line feeds splits to an empty array, so the length check stops
			// indexing past it; "Fan\nCheck" gives "Fan".
			if ((rawDescription != null)
					&& (rawDescription.split(LINE_FEED).length > 0)
					&& (rawDescription.split(LINE_FEED)[0] != null))
				description = rawDescription.split(LINE_FEED)[0];
		}
		return description;
	}

	/**
	 * @param element the alert object to inspect
	 * @return the recommended action of the alert
	 */
	public static String getAlarmRecommendedAction(Object element) {
		String recommendedAction = EMPTY_STRING;

		if (element instanceof Alert) {
			Alert alert = ((Alert) element);
			String rawDescription = alert.getDescription();

			// Without a line feed the substring is empty. Otherwise it starts at the line feed,
			// which trim removes, so "Fan\nCheck" gives "Check".
			if (rawDescription != null) {
				// text after the first line, without the recommended action label
				recommendedAction = rawDescription.substring(rawDescription
						.contains(LINE_FEED) ? rawDescription
						.indexOf(LINE_FEED) : rawDescription.length())
						.replace(Messages.recommendedActionSplitter, "").trim();
			}
		}
		return recommendedAction;
	}
}
