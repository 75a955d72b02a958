/*
 * Builds two pairs of radio buttons, one for hiding and one for notification suppression, plus a
 * comment box. On OK it turns the choices into a new status for each alarm. Each alarm's outcome
 * mixes the selected radios with the alarm's current status. Alarms with equal outcomes share one
 * service call, and a false answer from any call raises one warning before the dialog closes. The
 * button fields are filled in createDialogArea, which runs when the dialog opens, so okPressed
 * relies on the area having been built.
 */
package com.obmenix.isxc.alarm.ui;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.propertytesters.IsAlarmHiddenPropertyTester;
import com.obmenix.isxc.alarm.ui.propertytesters.IsAlarmShownPropertyTester;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Lets the user hide or unhide the given alarms, suppress or unsuppress their notifications and add a
 * comment to them. Whatever the user leaves unchosen stays as it is on each alarm.
 */
public class AcknowledgmentDialog extends TrayDialog {

	/**
	 * Held as passed in, and read both when the area is built and on OK.
	 */
	private final List<Alert> alerts;

	/**
	 * Looked up from the running workbench when the dialog is constructed; PlatformUI.getWorkbench
	 * fails if no workbench is running.
	 */
	private final IAlarmService alarmService;

	private Button hideButton;
	private Button unhideButton;
	private Button suppressButton;
	private Button unsuppressButton;
	private Text commentText;

	public AcknowledgmentDialog(Shell shell, List<Alert> alerts) {
		super(shell);
		this.alerts = alerts;
		// RESIZE lets the user enlarge the shell, and the comment box grabs the extra space.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.acknowledgeAlarmsTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		// Hiding is offered while one of the alarms is shown, unhiding while one is hidden.
		Composite visibility = createChoice(content);
		// Each tester gets the whole alarm list as its receiver, with null property, arguments and
		// expected value. With one shown and one hidden alarm, both radios are enabled.
		hideButton = createRadio(visibility, Messages.hideAlarmsLabel,
				new IsAlarmShownPropertyTester().test(alerts, null, null, null));
		unhideButton = createRadio(visibility, Messages.unhideAlarmsLabel,
				new IsAlarmHiddenPropertyTester().test(alerts, null, null, null));
		Composite notifications = createChoice(content);
		// Both suppression radios always start enabled, unlike the hide pair.
		suppressButton = createRadio(notifications, Messages.suppressNotificationsLabel, true);
		unsuppressButton = createRadio(notifications, Messages.unsuppressNotificationsLabel, true);

		new Label(content, SWT.NONE).setText(Messages.optionalCommentLabel);
		commentText = new Text(content, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData commentData = new GridData(SWT.FILL, SWT.FILL, true, true);
		commentData.heightHint = 80;
		commentData.widthHint = 350;
		commentText.setLayoutData(commentData);
		return content;
	}

	/**
	 * Each pair gets its own composite because SWT radios in one parent clear each other. This
	 * keeps hide and unhide independent of suppress and unsuppress, and no radio starts selected.
	 */
	private Composite createChoice(Composite parent) {
		Composite choice = new Composite(parent, SWT.NONE);
		choice.setLayout(new GridLayout(2, true));
		return choice;
	}

	private Button createRadio(Composite parent, String text, boolean enabled) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setEnabled(enabled);
		return button;
	}

	@Override
	protected void okPressed() {
		// The service gives one status to all the alarms of a call, so the alarms go in groups that
		// end with the same status; each alarm gets the comment once.
		Map<List<Boolean>, List<Alert>> groups = new LinkedHashMap<List<Boolean>, List<Alert>>();
		for (Alert alert : alerts) {
			AlarmAcknowledgmentStatus status = alert.getAcknowledgmentStatus();
			// Example: with hide unselected and unhide selected, a hidden alarm gives false; with
			// neither radio selected, it stays true.
			boolean hidden = hideButton.getSelection() || (status.isHidden() && !unhideButton.getSelection());
			boolean suppressed = suppressButton.getSelection()
					|| (status.isAlarmNotificationsSuppressed() && !unsuppressButton.getSelection());
			// List.of compares by value, so alarms with the same triple land in one group, and the
			// acknowledged flag is kept as it was. LinkedHashMap sends the groups in the order
			// their first alarm appears.
			groups.computeIfAbsent(List.of(hidden, suppressed, status.isScwsAcknowledged()), key -> new ArrayList<Alert>()).add(alert);
		}
		// Stays true only if every group's call returns true.
		boolean accepted = true;
		for (Map.Entry<List<Boolean>, List<Alert>> group : groups.entrySet()) {
			List<Boolean> status = group.getKey();
			// The &= keeps calling the service for the remaining groups after a false answer.
			accepted &= alarmService.setAcknowledgmentStatus(group.getValue(),
					new AlarmAcknowledgmentStatus(status.get(0), status.get(1), status.get(2)), commentText.getText());
		}
		if (!accepted) {
			// openWarning blocks until the user dismisses it, so the warning shows before the
			// dialog goes.
			MessageDialog.openWarning(getShell(), Messages.commentLimitExceededTitle, Messages.commentLimitPropertyPageMessage);
		}
		// The dialog closes whether or not every call was accepted.
		super.okPressed();
	}
}
