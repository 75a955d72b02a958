/* Stand-in for the client's model library: how users have acknowledged an alarm. */
package com.obmenix.varlib.model.alert;

public class AlarmAcknowledgmentStatus {
	private final boolean hidden;
	private final boolean alarmNotificationsSuppressed;
	private final boolean scwsAcknowledged;

	public AlarmAcknowledgmentStatus(boolean hidden, boolean alarmNotificationsSuppressed, boolean scwsAcknowledged) {
		this.hidden = hidden;
		this.alarmNotificationsSuppressed = alarmNotificationsSuppressed;
		this.scwsAcknowledged = scwsAcknowledged;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isAlarmNotificationsSuppressed() {
		return alarmNotificationsSuppressed;
	}

	public boolean isScwsAcknowledged() {
		return scwsAcknowledged;
	}
}
