/* Alarm states in the window: the status line's counts (a click opens the alarms view) and the device views' icons. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Test;

import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.contributions.CriticalAndOkAction;
import com.obmenix.isxc.alarm.ui.contributions.WarningAction;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;

/**
 * Finds the two status line items by their action classes and reads the counts from the actions'
 * texts.
 */
public class AlarmIndicatorsTest {
	/**
	 * Test data line that added lines are inserted before, and removed from again.
	 */
	private static final String MARK = "# Resolved alarms, within";

	@Test
	public void countsFollowAlarmsAndDevicesAndClickOpensTheAlarmsView() throws Exception {
		ActionContributionItem critical = item(CriticalAndOkAction.class), warning = item(WarningAction.class);
		String criticals = critical.getAction().getText(), warnings = warning.getAction().getText();
		// One device with four alarms: FAIL and ERROR should add 2 to the critical count, WARN
		// should add 1 to the warning count, and INFO nothing.
		String added = "device | id=t6ups | bot=bot1 | label=Spare UPS | type=ups | host=192.0.2.29 | location=Server room\n"
				+ alarm("t6a", "FAIL") + alarm("t6b", "ERROR") + alarm("t6c", "WARN") + alarm("t6d", "INFO");
		UI.editData(MARK, added + MARK);
		try {
			// The item texts are plain numbers here, so they parse as counts.
			assertEquals(Integer.parseInt(criticals) + 2, Integer.parseInt(critical.getAction().getText()));
			assertEquals(Integer.parseInt(warnings) + 1, Integer.parseInt(warning.getAction().getText()));
		} finally {
			UI.editData(added + MARK, MARK);
		}
		// Once the lines are gone, both texts return to what they were.
		assertEquals(criticals, critical.getAction().getText());
		assertEquals(warnings, warning.getAction().getText());

		// The view is closed first, so only the click can reopen it.
		UI.page().hideView(UI.page().findView(UI.ALARMS_VIEW));
		warning.getWidget().notifyListeners(SWT.Selection, null);
		assertNotNull(UI.page().findView(UI.ALARMS_VIEW));
	}

	/** Without bad alarms the first item says all is well, or hides for warnings; without warnings the second hides. */
	@Test
	public void criticalItemHidesForWarningsOnlyAndWarningItemAtZero() throws Exception {
		ActionContributionItem critical = item(CriticalAndOkAction.class), warning = item(WarningAction.class);
		Collection<Alert> all = UI.service(IAlarmService.class).getAllAlerts();
		try {
			// Removing every alarm but the warnings hides the critical item and keeps the warning
			// item.
			tell(all, a -> a.getSeverity() != Severity.WARN, false);
			assertFalse(critical.isVisible());
			assertTrue(warning.isVisible());
			// Removing the warnings too leaves no alarms: the critical item says "All OK" and the
			// warning item hides.
			tell(all, a -> a.getSeverity() == Severity.WARN, false);
			assertEquals("All OK", critical.getAction().getText());
			assertTrue(critical.isVisible());
			assertFalse(warning.isVisible());
		} finally {
			// Adds every alarm back to both listeners, whatever the steps before did.
			tell(all, a -> true, true);
		}
	}

	/** Tells the items' listeners that the alarms were added or removed, as the server does. */
	private static void tell(Collection<Alert> alerts, Predicate<Alert> which, boolean added) throws Exception {
		for (ActionContributionItem item : new ActionContributionItem[] { item(CriticalAndOkAction.class), item(WarningAction.class) }) {
			// The listener sits in a private field of each action and is read by reflection.
			IAlarmListener listener = UI.field(item.getAction(), "alarmListListener");
			// Each matching alarm goes to alarmAdded or alarmRemoved, chosen once by the flag.
			alerts.stream().filter(which).forEach(added ? listener::alarmAdded : listener::alarmRemoved);
		}
	}

	/** The device views overlay each device's severity or maintenance, and each group's, on the icons. */
	@Test
	public void deviceAndGroupIconsCarryTheSeverityOrMaintenance() throws Exception {
		IDeviceService devices = UI.service(IDeviceService.class);
		// The plain element image. ups1 and pod2 must get a different one, while server keeps this
		// one.
		Image device = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		assertNotSame(device, image(UI.ALL_DEVICES_VIEW, devices.getDevice("ups1")));
		assertNotSame(device, image(UI.ALL_DEVICES_VIEW, devices.getDevice("pod2")));
		assertSame(device, image(UI.ALL_DEVICES_VIEW, devices.getDevice("server")));
		// The root group's icon must also differ from the plain folder image.
		assertNotSame(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER),
				image(UI.GROUPS_VIEW, UI.service(IDeviceGroupService.class).getRootGroup()));
	}

	private static Image image(String viewId, Object element) throws Exception {
		// The view's tree viewer is held in its private field named viewer.
		TreeViewer viewer = UI.field(UI.show(viewId), "viewer");
		return ((TreeItem) viewer.testFindItem(element)).getImage();
	}

	private static String alarm(String guid, String severity) {
		// One pipe-separated alarm line on t6ups, with the given guid and severity.
		return "alarm | guid=" + guid + " | device=t6ups | severity=" + severity + " | start=-1m | type=state | description=Test\n";
	}

	private static ActionContributionItem item(Class<?> type) {
		// The internal WorkbenchWindow gives access to the status line manager. The first item
		// whose action is of the given type wins, or null if none matches.
		for (IContributionItem item : ((WorkbenchWindow) UI.page().getWorkbenchWindow()).getActionBars().getStatusLineManager().getItems()) {
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return (ActionContributionItem) item;
			}
		}
		return null;
	}
}
