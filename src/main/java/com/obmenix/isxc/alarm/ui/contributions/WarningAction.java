/*
 * Status bar action that shows the number of warning alarms with a warning icon and removes itself
 * from the status bar when there are none. The count is rebuilt from the alarm service's
 * per-device alert map and adjusted per added or removed alert through the base listeners.
 * Clicking it opens the alarms view.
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

public class WarningAction extends BaseAlarmAction {
	private static final String EMPTY_STRING = "";

	private int numWarning = 0;

	private final ImageDescriptor warningDesc;

	/**
	 * Copy of the device entries, cleared and refilled on every recount.
	 */
	private final Set<Map.Entry<String, Map<String, Alert>>> entrySet = new HashSet<>();

	private IStatusContributionService statusContributionService = null;

	public WarningAction() {
		super();
		// The status service is set before loadModel, because loadModel's first run calls
		// updateText, which uses it.
		this.statusContributionService = PlatformUI.getWorkbench().getService(IStatusContributionService.class);
		warningDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", "resources/warning16.png");
		loadModel();
	}

	@Override
	protected final void updateText() {
		// Example: 3 warnings shows the warning icon with "3" and the click tooltip; 0 clears
		// icon, text and tooltip and hides the contribution.
		if (numWarning > 0) { // display warning
			setImageDescriptor(warningDesc);
			setText(String.valueOf(numWarning));
			setToolTipText(Messages.clickAlarmStatusTooltip);
			statusContributionService.showActionContribution(this);
		} else { // Remove warning contribution
			setImageDescriptor(null);
			setText(EMPTY_STRING);
			setToolTipText(EMPTY_STRING);
			statusContributionService.hideActionContribution(this);
		}
	}

	@Override
	public void run() {
		try {
			// Opens or activates the alarms view; a failure shows a generic error dialog.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.obmenix.isxc.alarm.ui.views.alarmsview");
		} catch (PartInitException pie) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.genericErrorMessage, Messages.genericErrorMessage);
		}
	}

	@Override
	protected final void populateAlarmCounts() {
		// Resets the counter, then counts every alert, across all devices, that SeverityHelper
		// classes as a warning; other severities are ignored.
		Map<String, Map<String, Alert>> alarms = alarmService.getDeviceAlertsMap();
		entrySet.clear();
		entrySet.addAll(alarms.entrySet());
		numWarning = 0;

		for (Map.Entry<String, Map<String, Alert>> entry : entrySet) {
			Map<String, Alert> value = entry.getValue();
			Set<Map.Entry<String, Alert>> alertEntries = value.entrySet();
			for (Map.Entry<String, Alert> alertEntry : alertEntries) {
				Alert alarm = alertEntry.getValue();
				Severity severity = alarm.getSeverity();
				if (SeverityHelper.isWarning(severity)) {
					numWarning++;
				}
			}
		}
	}

	@Override
	protected void incrementSeverity(Severity severity) {
		// Uses the same test as populateAlarmCounts, so per-event changes match a full recount.
		if (SeverityHelper.isWarning(severity)) {
			numWarning++;
		}
	}

	@Override
	protected void decrementSeverity(Severity severity) {
		// Reverses incrementSeverity for a removed warning alert.
		if (SeverityHelper.isWarning(severity)) {
			numWarning--;
		}
	}
}
