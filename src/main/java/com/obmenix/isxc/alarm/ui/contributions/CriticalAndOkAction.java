/*
 * Status bar action that shows the number of critical alarms with a critical icon, hides itself
 * when there are warnings but no critical alarms, and otherwise shows an all clear label with an
 * info icon. Critical and warning counters are rebuilt from the alarm service's per-device alert
 * map and adjusted per added or removed alert through the base listeners. Clicking the action
 * opens the alarms view.
 */
package com.obmenix.isxc.alarm.ui.contributions;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.client.services.IStatusContributionService;
import com.obmenix.isxc.device.ui.utils.SeverityHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Action displays either a critical icon or an ALL OK label based on the alarm status.
 *
 */
public class CriticalAndOkAction extends BaseAlarmAction {
	private static final String EMPTY_STRING = "";

	private int numCritical = 0;
	private int numWarning = 0;

	private final ImageDescriptor criticalDesc;
	private final ImageDescriptor okDesc;

	/**
	 * Holds a copy of the device entries, cleared and refilled on each recount.
	 */
	private final Set<Map.Entry<String, Map<String, Alert>>> entrySet = new HashSet<>();

	private IStatusContributionService statusContributionService = null;

	public CriticalAndOkAction() {
		super();
		// The status service must be set before loadModel, because loadModel's first run calls
		// updateText, which uses it.
		this.statusContributionService = PlatformUI.getWorkbench().getService(IStatusContributionService.class);
		criticalDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", "resources/critical16.png");
		okDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", "resources/info16.png");
		loadModel();
		updateText();
	}

	@Override
	protected final void updateText() {
		// Example: 2 critical and 5 warnings shows the critical icon with "2"; 0 critical and 3
		// warnings hides the contribution; 0 and 0 shows the all clear label. The tooltip set
		// after the branches replaces the empty tooltip from the hidden case.
		if (numCritical > 0) { // display critical
			setImageDescriptor(criticalDesc);
			setText(String.valueOf(numCritical));
			statusContributionService.showActionContribution(this);
		} else if ((numCritical == 0) && (numWarning > 0)) {
			setImageDescriptor(null);
			setText(EMPTY_STRING);
			setToolTipText(EMPTY_STRING);
			statusContributionService.hideActionContribution(this);
		} else { // display all clear
			setImageDescriptor(okDesc);
			setText(Messages.noAlarmsLabel);
			statusContributionService.showActionContribution(this);
		}
		setToolTipText(Messages.clickAlarmStatusTooltip);
		if (statusContributionService != null)
			statusContributionService.update(true);
	}

	@Override
	public void run() {
		try {
			// Opens or activates the alarms view; a failure shows a generic error dialog instead.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.obmenix.isxc.alarm.ui.views.alarmsview");
		} catch (PartInitException pie) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.genericErrorMessage, Messages.genericErrorMessage);
		}
	}

	@Override
	protected final void populateAlarmCounts() {
		// Both counters are reset, then each alert of each device is counted once. A bad severity
		// takes precedence, so an alert counted as critical is never also counted as a warning.
		Map<String, Map<String, Alert>> alarms = alarmService.getDeviceAlertsMap();
		entrySet.clear();
		entrySet.addAll(alarms.entrySet());
		numCritical = 0;
		numWarning = 0;

		for (Map.Entry<String, Map<String, Alert>> entry : entrySet) {
			Map<String, Alert> value = entry.getValue();
			Set<Map.Entry<String, Alert>> alertEntries = value.entrySet();
			for (Map.Entry<String, Alert> alertEntry : alertEntries) {
				Alert alarm = alertEntry.getValue();
				Severity severity = alarm.getSeverity();
				if (SeverityHelper.isBadSeverity(severity)) {
					numCritical++;
				} else if (SeverityHelper.isWarning(severity)) {
					numWarning++;
				}
			}
		}
	}

	@Override
	protected void incrementSeverity(Severity severity) {
		// Uses the same classification as populateAlarmCounts, so per-event changes match a full
		// recount; severities that are neither bad nor warning change nothing.
		if (SeverityHelper.isBadSeverity(severity)) {
			numCritical++;
		} else if (SeverityHelper.isWarning(severity)) {
			numWarning++;
		}
	}

	@Override
	protected void decrementSeverity(Severity severity) {
		// Reverses incrementSeverity for a removed alert of the same severity.
		if (SeverityHelper.isBadSeverity(severity)) {
			numCritical--;
		} else if (SeverityHelper.isWarning(severity)) {
			numWarning--;
		}
	}

}
