/*
 * Base for status bar actions that count alarms by severity and keep the count current. loadModel
 * fetches the alarm and device services once, seeds the counts through populateAlarmCounts,
 * refreshes the text, then registers listeners. Added or removed alerts adjust the counts one at a
 * time through incrementSeverity and decrementSeverity, while device additions or removals trigger
 * a full recount. Subclasses own the counters and decide what the action displays.
 */
package com.obmenix.isxc.alarm.ui.contributions;

import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IVerifyPermissions;
import com.obmenix.isxc.widgetutils.statusbar.StatusBarAction;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;

import java.util.Map;

import org.eclipse.ui.PlatformUI;

public abstract class BaseAlarmAction extends StatusBarAction implements IVerifyPermissions {
	protected IAlarmService alarmService;

	protected AlarmListener alarmListListener;

	protected IDeviceService deviceService;
	protected DeviceListListener deviceListListener;

	/**
	 * The null checks make repeated calls harmless: a second call neither recounts nor registers
	 * another listener. The counts are seeded before the alarm listener is attached.
	 */
	protected void loadModel() {
		if (alarmService == null) {
			alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
			populateAlarmCounts();
			updateText();

			alarmListListener = new AlarmListener();
			alarmService.addAlarmListener(alarmListListener);
		}

		if (deviceService == null) {
			deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

			deviceListListener = new DeviceListListener();
			deviceService.addDeviceModelListener(deviceListListener);
		}
	}

	@Override
	public boolean verifyPermissions(Map<String, Object> parameters) {
		// Every caller passes the permission check, whatever the parameters.
		return true;
	}

	/**
	 * Keeps the alarm counters in step with added and removed alarms and refreshes the action.
	 */
	protected class AlarmListener implements IAlarmListener {

		@Override
		public void alarmAdded(Alert alert) {
			Severity sev = alert.getSeverity();
			BaseAlarmAction.this.incrementSeverity(sev);
			refresh();
		}

		@Override
		public void alarmRemoved(Alert alert) {
			Severity sev = alert.getSeverity();
			BaseAlarmAction.this.decrementSeverity(sev);
			refresh();
		}

		@Override
		public void alarmUpdated(Alert alert) {

		}

	}

	protected class DeviceListListener implements IDeviceModelListener {

		@Override
		public void devicesAdded(Map<String, Device> devices) {
			// Device additions and removals rebuild the counts from the service's map instead of
			// adjusting them per alert.
			populateAlarmCounts();
			refresh();
		}

		@Override
		public void devicesChanged(Map<String, Device> devices) {
		}

		@Override
		public void devicesRemoved(Map<String, Device> devices) {
			populateAlarmCounts();
			refresh();
		}
	}

	abstract protected void populateAlarmCounts();

	abstract protected void incrementSeverity(Severity severity);

	abstract protected void decrementSeverity(Severity severity);

	@Override
	public void finalize() {
		// remove listeners
		if (alarmService != null) {
			alarmService.removeAlarmListener(alarmListListener);
		}

		if (deviceService != null) {
			deviceService.removeDeviceModelListener(deviceListListener);
		}
	}

}
