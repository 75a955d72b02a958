/* Stand-in for the client's model library: a change of an alarm's acknowledgment status. */
package com.obmenix.varlib.model.alert;

public class AlarmAcknowledgmentState extends AlarmAcknowledgment<AlarmAcknowledgmentStatus> {
	private final boolean hiddenChanged;
	private final boolean notificationChanged;
	private final boolean scwsChanged;

	public AlarmAcknowledgmentState(int acknowledgmentId, String alertId, long time, int userId, String username,
			AlarmAcknowledgmentStatus status, AlarmAcknowledgmentStatus previous) {
		super(acknowledgmentId, alertId, time, userId, username, status);
		hiddenChanged = status.isHidden() != previous.isHidden();
		notificationChanged = status.isAlarmNotificationsSuppressed() != previous.isAlarmNotificationsSuppressed();
		scwsChanged = status.isScwsAcknowledged() != previous.isScwsAcknowledged();
	}

	public boolean hasAlarmHiddenChanged() {
		return hiddenChanged;
	}

	public boolean hasAlarmNotificationChanged() {
		return notificationChanged;
	}

	public boolean hasSCWSAcknowledgementChanged() {
		return scwsChanged;
	}
}
