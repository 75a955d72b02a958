/* Stand-in for the client's alarm model plug-in: the alarm side of the server, a workbench service. */
package com.obmenix.isxc.alarm.model;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAlarmService {
	void addAlarmListener(IAlarmListener listener);

	void removeAlarmListener(IAlarmListener listener);

	void addAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener);

	void removeAcknowledgmentEventListener(IAlarmAcknowledgmentListener listener);

	/** Every active alarm. */
	Collection<Alert> getAllAlerts();

	/** The active alarms of the given devices, by guid. */
	Map<String, Alert> getAlertsForDevices(List<String> deviceIds);

	/** The active alarms by device id, then by guid. */
	Map<String, Map<String, Alert>> getDeviceAlertsMap();

	/** The active alarm of the device with the guid, or null. */
	Alert getAlert(String deviceId, String guid);

	/** The alarm, active or resolved, with its clips and comment count. */
	Alert getAlarmWithDetails(Alert alert);

	/** Active and resolved alarms of the devices that started from fromMillis (inclusive) to toMillis (exclusive). */
	Collection<Alert> getAlarmsByDate(Set<String> deviceIds, long fromMillis, long toMillis);

	Collection<AlarmAcknowledgment<?>> getAcknowledgments(Alert alert);

	/**
	 * Gives each alarm the status (unless it is null) and the comment (unless it is null or empty). Returns
	 * false when the comment would pass an alarm's comment limit; that alarm does not get it.
	 */
	boolean setAcknowledgmentStatus(Collection<Alert> alerts, AlarmAcknowledgmentStatus status, String comment);

	void deleteComment(AlarmAcknowledgmentComment comment, String deviceId);

	/** Resolves the alarm through the bot at the host, with the alarm's manual resolve user and note. */
	void resolveAlarm(Alert alert, Host host);

	/** Sends the clip's frames to the listener before it returns. */
	void retrieveAlarmClip(String deviceId, String alertGuid, String cameraVarId, long time, IAlarmClipListener listener);
}
