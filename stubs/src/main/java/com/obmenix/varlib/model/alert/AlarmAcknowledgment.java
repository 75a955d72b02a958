/* Stand-in for the client's model library: one entry of an alarm's acknowledgment history. */
package com.obmenix.varlib.model.alert;

public abstract class AlarmAcknowledgment<T> {
	private final int acknowledgmentId;
	private final String alertId;
	private final long time;
	private final int userId;
	private final String username;
	private final T data;

	protected AlarmAcknowledgment(int acknowledgmentId, String alertId, long time, int userId, String username, T data) {
		this.acknowledgmentId = acknowledgmentId;
		this.alertId = alertId;
		this.time = time;
		this.userId = userId;
		this.username = username;
		this.data = data;
	}

	public Integer getAcknowledgmentId() {
		return acknowledgmentId;
	}

	/** The guid of the alarm. */
	public String getAlertId() {
		return alertId;
	}

	public long getTime() {
		return time;
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public T getData() {
		return data;
	}
}
