/* Stand-in for the client's model library: a user's comment on an alarm. */
package com.obmenix.varlib.model.alert;

public class AlarmAcknowledgmentComment extends AlarmAcknowledgment<String> {
	public AlarmAcknowledgmentComment(int acknowledgmentId, String alertId, long time, int userId, String username, String text) {
		super(acknowledgmentId, alertId, time, userId, username, text);
	}
}
