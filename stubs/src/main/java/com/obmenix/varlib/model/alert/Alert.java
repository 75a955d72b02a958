/* Stand-in for the client's model library: an alarm raised on a device. */
package com.obmenix.varlib.model.alert;

import com.obmenix.varlib.model.devices.Severity;

import java.util.Collection;
import java.util.Collections;

public class Alert {
	private final String guid;
	private final String deviceId;
	private final String botId;
	private final Severity severity;
	private final String description;
	private final String type;
	private final String alarmName;
	private final String thresholdId;
	private final String sensorGuid;
	private final String sensorLabel;
	private final String userUrl;
	private final String userDescription;
	private final long startTimeInMillis;
	private final boolean manuallyResolvable;
	private long resolveTimeInMillis;
	private String manualResolveUser;
	private String manualResolveNote;
	private AlarmAcknowledgmentStatus acknowledgmentStatus = new AlarmAcknowledgmentStatus(false, false, false);
	private Collection<AlertClip> clips = Collections.emptyList();
	private int commentCount;

	public Alert(String guid, String deviceId, String botId, Severity severity, String description, String type,
			String alarmName, String thresholdId, String sensorGuid, String sensorLabel, String userUrl,
			String userDescription, long startTimeInMillis, boolean manuallyResolvable) {
		this.guid = guid;
		this.deviceId = deviceId;
		this.botId = botId;
		this.severity = severity;
		this.description = description;
		this.type = type;
		this.alarmName = alarmName;
		this.thresholdId = thresholdId;
		this.sensorGuid = sensorGuid;
		this.sensorLabel = sensorLabel;
		this.userUrl = userUrl;
		this.userDescription = userDescription;
		this.startTimeInMillis = startTimeInMillis;
		this.manuallyResolvable = manuallyResolvable;
	}

	public String getGuid() {
		return guid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBotId() {
		return botId;
	}

	public Severity getSeverity() {
		return severity;
	}

	/** The first line describes the alarm; the lines after it hold the recommended action. */
	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	/** The name of the threshold that raised the alarm. */
	public String getAlarmName() {
		return alarmName;
	}

	public String getThresholdId() {
		return thresholdId;
	}

	public String getSensorGuid() {
		return sensorGuid;
	}

	public String getSensorLabel() {
		return sensorLabel;
	}

	public String getUserUrl() {
		return userUrl;
	}

	public String getUserDescription() {
		return userDescription;
	}

	public long getStartTimeInMillis() {
		return startTimeInMillis;
	}

	/** 0 while the alarm is active. */
	public long getResolveTimeInMillis() {
		return resolveTimeInMillis;
	}

	public void setResolveTimeInMillis(long resolveTimeInMillis) {
		this.resolveTimeInMillis = resolveTimeInMillis;
	}

	public boolean isResolved() {
		return resolveTimeInMillis > 0;
	}

	/** True while the alarm waits for a user to resolve it. */
	public boolean isManuallyResolvable() {
		return manuallyResolvable && !isResolved();
	}

	public boolean isManuallyResolved() {
		return manualResolveUser != null && isResolved();
	}

	public String getManualResolveUser() {
		return manualResolveUser;
	}

	public void setManualResolveUser(String manualResolveUser) {
		this.manualResolveUser = manualResolveUser;
	}

	public String getManualResolveNote() {
		return manualResolveNote;
	}

	public void setManualResolveNote(String manualResolveNote) {
		this.manualResolveNote = manualResolveNote;
	}

	public AlarmAcknowledgmentStatus getAcknowledgmentStatus() {
		return acknowledgmentStatus;
	}

	public void setAcknowledgmentStatus(AlarmAcknowledgmentStatus acknowledgmentStatus) {
		this.acknowledgmentStatus = acknowledgmentStatus;
	}

	public Collection<AlertClip> getClips() {
		return clips;
	}

	public void setClips(Collection<AlertClip> clips) {
		this.clips = clips;
	}

	public boolean hasPictures() {
		return !clips.isEmpty();
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/** Alarms are the same alarm when their guids match, whichever copy the server sent. */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Alert && ((Alert) obj).guid.equals(guid);
	}

	@Override
	public int hashCode() {
		return guid.hashCode();
	}

	@Override
	public String toString() {
		return guid;
	}
}
