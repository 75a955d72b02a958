/* Acknowledge: the command on the alarms view's selection, its enablement, its dialog; the selection testers. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.views.AlarmsView;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;

/**
 * Runs inside a workbench loaded with the test data's devices and alarms. Tests that change an
 * alarm's state put it back themselves.
 */
public class AcknowledgeTest {
	/**
	 * Command id used both to run the acknowledge handler and to read its enablement.
	 */
	private static final String ACKNOWLEDGE = "com.obmenix.isxc.alarm.ui.acknowledge";
	private final IAlarmService alarms = UI.service(IAlarmService.class);

	@Test
	public void hideThenUnhideWithCommentAndSuppression() throws Exception {
		Alert a05 = alarms.getAlert("ups1", "a05");
		AlarmsView view = select("ups1", a05);
		TreeViewer viewer = UI.viewer(view);
		acknowledge(shell -> {
			// a05 starts shown, so the unhide tester leaves that radio disabled.
			assertFalse(button(shell, "Unhide the alarms").isEnabled());
			button(shell, "Hide the alarms").setSelection(true);
			button(shell, "Unsuppress notifications").setSelection(true);
			UI.find(shell, Text.class, t -> true).setText("Hidden by t6");
			// The synthetic click runs the dialog's OK handling, which sends the status and closes
			// the shell.
			click(shell, "OK");
		});
		// The view refreshes after the service call, so the test polls. a05 leaves the view
		// because hidden alarms are not shown.
		UI.waitFor("a05 to drop out", () -> !UI.rows(viewer).contains(a05));
		assertFalse(a05.getAcknowledgmentStatus().isAlarmNotificationsSuppressed());
		// One comment, since a05 falls in a single status group.
		assertEquals(1, a05.getCommentCount());

		// Hidden alarms must be shown for a05 to be selectable again.
		view.showHiddenAlarms(true);
		viewer.setSelection(new StructuredSelection(a05));
		acknowledge(shell -> {
			button(shell, "Unhide the alarms").setSelection(true);
			button(shell, "Suppress notifications").setSelection(true);
			click(shell, "OK");
		});
		view.showHiddenAlarms(false);
		// The column is found by its header, so the check holds even if the columns move. The icon
		// appears once a05 is back and suppressed.
		int suppressed = Stream.of(viewer.getTree().getColumns()).map(TreeColumn::getText).toList().indexOf("Suppressed");
		UI.waitFor("a05 shown with the suppression icon", () -> viewer.testFindItem(a05) != null
				&& ((TreeItem) viewer.testFindItem(a05)).getImage(suppressed) != null);
		// Removes the comment left by the first round, so a05's comment count is as before for
		// other tests.
		alarms.getAcknowledgments(a05).stream().filter(AlarmAcknowledgmentComment.class::isInstance)
				.forEach(c -> alarms.deleteComment((AlarmAcknowledgmentComment) c, "ups1"));
	}

	@Test
	public void enabledOnlyWhereTheUserMayConfigureEveryDevice() throws Exception {
		Alert a05 = alarms.getAlert("ups1", "a05"), a10 = alarms.getAlert("bot2", "a10");
		TreeViewer viewer = UI.viewer(select("ups1,bot2", a05));
		assertTrue(enabled());
		// Adding bot2's a10 to the selection turns the command off.
		viewer.setSelection(new StructuredSelection(new Object[] { a05, a10 }));
		assertFalse(enabled());
	}

	@Test
	public void hideAndUnhideOfferedAsTheAlarmsAreShownOrHidden() throws Exception {
		Alert a03 = alarms.getAlert("pod1", "a03"), a04 = alarms.getAlert("pod1", "a04");
		AlarmsView view = select("pod1");
		// a04 is hidden, so it appears only while hidden alarms are shown.
		view.showHiddenAlarms(true);
		try {
			UI.viewer(view).setSelection(new StructuredSelection(new Object[] { a03, a04 }));
			// a03 shown plus a04 hidden enables both radios; a04 alone enables only unhide.
			acknowledge(shell -> offered(shell, true, true));
			UI.viewer(view).setSelection(new StructuredSelection(a04));
			acknowledge(shell -> offered(shell, false, true));
		} finally {
			view.showHiddenAlarms(false);
		}
	}

	/** a06 is at the comment limit: the comment is refused with a warning, the status is set all the same. */
	@Test
	public void refusedCommentWarnsAndStatusIsSet() throws Exception {
		Alert a06 = alarms.getAlert("ups1", "a06");
		select("ups1", a06);
		// An array, so the lambda can hand the warning's text back.
		String[] warning = new String[1];
		try {
			acknowledge(shell -> {
				button(shell, "Hide the alarms").setSelection(true);
				UI.find(shell, Text.class, t -> true).setText("One too many");
				// Clicking OK opens the warning, which the inner handler reads and closes before
				// the outer dialog finishes.
				UI.withDialog(() -> click(shell, "OK"), message -> {
					warning[0] = message.getText();
					message.close();
				});
			});
			assertEquals("Comment Limit Reached", warning[0]);
			// Still five comments: the limit held, but the hide went through.
			assertEquals(5, a06.getCommentCount());
			assertTrue(a06.getAcknowledgmentStatus().isHidden());
		} finally {
			// Resets a06 to not hidden, not suppressed and not acknowledged, with no comment.
			alarms.setAcknowledgmentStatus(List.of(a06), new AlarmAcknowledgmentStatus(false, false, false), null);
		}
	}

	/** The testers the plug-in registers for the client's own expressions. */
	@Test
	public void sensorAlarmAndAdministratorTesters() throws Exception {
		Alert withSensor = alarms.getAlert("ups1", "a05"), noSensor = alarms.getAlert("bot2", "a10");
		Alert maintenance = alarms.getAlert("bot2", "a11");
		// Two alarms without a sensor give false; a list holding a05 gives true, even with a11
		// before it.
		assertFalse(test("isSensorAlarm", List.of(noSensor, maintenance)));
		assertTrue(test("isSensorAlarm", List.of(maintenance, withSensor)));
		assertFalse(test("isAdministrator", List.of()));
		// Swaps the login in the test data to an administrator, and back again in finally.
		UI.editData("login=operator", "login=admin");
		try {
			assertTrue(test("isAdministrator", List.of()));
		} finally {
			UI.editData("login=admin", "login=operator");
		}
	}

	/**
	 * The context's default variable is the receiver. Any result but TRUE, NOT_LOADED included,
	 * counts as false.
	 */
	private static boolean test(String property, Object receiver) throws Exception {
		return new TestExpression("com.obmenix.isxc.alarm.ui", property, null, null)
				.evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
	}

	/** Selects the devices in the all-devices view, then the alarms in the alarms view. */
	private static AlarmsView select(String deviceIds, Alert... selected) throws Exception {
		IDeviceService devices = UI.service(IDeviceService.class);
		// The ids are comma-separated. The devices selected here become the activator's stored
		// selection, which the alarms view works from.
		UI.select(UI.ALL_DEVICES_VIEW, Stream.of(deviceIds.split(",")).map(devices::getDevice).toArray());
		AlarmsView view = (AlarmsView) UI.show(UI.ALARMS_VIEW);
		UI.viewer(view).setSelection(new StructuredSelection(selected));
		return view;
	}

	private static boolean enabled() {
		// Lets pending events run, so the enablement reflects the latest selection.
		UI.spin(100);
		return UI.service(ICommandService.class).getCommand(ACKNOWLEDGE).isEnabled();
	}

	/** Runs the command as the workbench does; the user handles and closes the dialog. */
	private static void acknowledge(Consumer<Shell> user) {
		// The handler runs with no event object, as the workbench would run it from a menu.
		UI.withDialog(() -> {
			try {
				UI.service(IHandlerService.class).executeCommand(ACKNOWLEDGE, null);
			} catch (Exception e) {
				// Checked exceptions from executeCommand become assertion failures, so the test
				// stops there.
				throw new AssertionError(e);
			}
		}, user);
	}

	private static void offered(Shell shell, boolean hide, boolean unhide) {
		assertEquals(hide, button(shell, "Hide the alarms").isEnabled());
		assertEquals(unhide, button(shell, "Unhide the alarms").isEnabled());
		// Closing instead of pressing OK leaves the alarms unchanged.
		shell.close();
	}

	private static Button button(Shell shell, String text) {
		return UI.find(shell, Button.class, b -> b.getText().equals(text));
	}

	private static void click(Shell shell, String text) {
		// Sends a selection event as a click would; the button's selection state is not touched.
		button(shell, text).notifyListeners(SWT.Selection, null);
	}
}
