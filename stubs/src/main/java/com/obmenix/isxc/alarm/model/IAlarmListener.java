/* Stand-in for the client's alarm model plug-in: told when the server adds, removes or changes an active alarm. */
package com.obmenix.isxc.alarm.model;

import com.obmenix.varlib.model.alert.Alert;

public interface IAlarmListener {
	void alarmAdded(Alert alert);

	void alarmRemoved(Alert alert);

	void alarmUpdated(Alert alert);
}
