/* Stand-in for the client's alarm settings plug-in: the user-configured thresholds of the server, a workbench service. */
package com.obmenix.isxc.alarm.settings.model;

public interface ISensorAlarmService {
	/** The configurable alarm with the threshold id, or null. */
	IConfigurableAlarm getAlarmFromThresholdId(Long thresholdId);
}
