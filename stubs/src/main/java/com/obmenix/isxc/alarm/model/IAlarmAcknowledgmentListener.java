/* Stand-in for the client's alarm model plug-in: told when a comment or status change is added to or deleted from an alarm. */
package com.obmenix.isxc.alarm.model;

import com.obmenix.varlib.model.alert.AlarmAcknowledgment;

public interface IAlarmAcknowledgmentListener {
	void acknowledgmentCreated(AlarmAcknowledgment<?> ack);

	void acknowledgmentDeleted(AlarmAcknowledgment<?> ack);
}
