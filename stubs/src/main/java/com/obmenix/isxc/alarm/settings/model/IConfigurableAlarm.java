/* Stand-in for the client's alarm settings plug-in: an alarm whose threshold a user configured on the server. */
package com.obmenix.isxc.alarm.settings.model;

public interface IConfigurableAlarm {
}
