/* Tests of the alarms view: the rows a device selection gives, sorting, filtering, details, live updates and actions. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.propertytesters.HiddenAlarmsShownPropertyTester;
import com.obmenix.isxc.alarm.ui.views.actions.ShowAlarmDetailsAction;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentStatus;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Every test drives the view by selecting elements in other views and checks its rows against the
 * alarm service; tests that change alarm data undo it in a finally block, so the next test starts
 * from the same alarms.
 */
public class AlarmsViewTest {
	/**
	 * JUnit makes a new instance for each test method, so these services are looked up again for
	 * every test.
	 */
	private final IAlarmService alarms = UI.service(IAlarmService.class);
	private final IDeviceService devices = UI.service(IDeviceService.class);
	private final IDeviceGroupService groups = UI.service(IDeviceGroupService.class);

	/**
	 * Looks the view up on every call rather than keeping it, so helpers still work after a test
	 * hides and reopens views; the checked PartInitException is rethrown unchecked so lambdas and
	 * helpers can call this.
	 */
	private TreeViewer viewer() {
		try {
			return UI.viewer(UI.show(UI.ALARMS_VIEW));
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Keeps the order of the rows as shown, so callers sort the result before comparing it with
	 * expected(), except where only one row is possible.
	 */
	private List<String> guids() {
		List<String> guids = new ArrayList<>();
		for (Object row : UI.rows(viewer())) {
			guids.add(((Alert) row).getGuid());
		}
		return guids;
	}

	/**
	 * Sorts the given list in place and returns that same list, so the argument itself is changed.
	 */
	private List<String> sorted(List<String> list) {
		Collections.sort(list);
		return list;
	}

	private void device(String id) throws Exception {
		UI.select(UI.ALL_DEVICES_VIEW, devices.getDevice(id));
	}

	/**
	 * Walks the group tree breadth-first: children are appended to the list while it is read by
	 * index, so they are visited in turn, and the loop ends once a pass adds nothing new; get()
	 * throws NoSuchElementException when no group has the id.
	 */
	private DeviceGroup group(String id) {
		List<DeviceGroup> all = new ArrayList<>(List.of(groups.getRootGroup()));
		for (int i = 0; i < all.size(); i++) {
			all.addAll(groups.getChildGroups(all.get(i)));
		}
		return all.stream().filter(g -> g.getId().equals(id)).findFirst().get();
	}

	private Alert alert(String device, String guid) {
		return alarms.getAlert(device, guid);
	}

	/**
	 * Sets or clears the hidden flag of door2's alarm a09, writing both other status flags as
	 * false; callers pair hide(true) with hide(false) in a finally block so a failing test does
	 * not leave a09 hidden.
	 */
	private void hide(boolean hidden) {
		alarms.setAcknowledgmentStatus(List.of(alert("door2", "a09")), new AlarmAcknowledgmentStatus(hidden, false, false), null);
	}

	/** The guids of the devices' active alarms that are not hidden. */
	private List<String> expected(String... deviceIds) {
		List<String> guids = new ArrayList<>();
		for (Alert alert : alarms.getAllAlerts()) {
			// An alarm counts only if its device is one of the ids and it is not hidden, matching
			// the rows the view is meant to drop; duplicate ids change nothing.
			if (List.of(deviceIds).contains(alert.getDeviceId()) && !alert.getAcknowledgmentStatus().isHidden()) {
				guids.add(alert.getGuid());
			}
		}
		return sorted(guids);
	}

	private List<String> descriptions() {
		List<String> texts = new ArrayList<>();
		// Reads only the top-level items and only column 2, the description column that
		// headerClickSortsAndSecondClickReverses sorts on.
		for (TreeItem item : viewer().getTree().getItems()) {
			texts.add(item.getText(2));
		}
		return texts;
	}

	/**
	 * Returns the first tool bar item that passes the check and fails the test with an
	 * AssertionError when none does.
	 */
	private ToolItem tool(Predicate<ToolItem> check) throws Exception {
		IViewPart view = UI.show(UI.ALARMS_VIEW);
		ToolBarManager bar = (ToolBarManager) view.getViewSite().getActionBars().getToolBarManager();
		for (ToolItem item : bar.getControl().getItems()) {
			if (check.test(item)) {
				return item;
			}
		}
		throw new AssertionError("no tool item");
	}

	private List<?> selection(String viewId) {
		// The view must be open: findView gives null otherwise and this throws a
		// NullPointerException.
		return ((IStructuredSelection) UI.page().findView(viewId).getSite().getSelectionProvider().getSelection()).toList();
	}

	/**
	 * The selected state is set before the event is sent, so a listener of a toggle item sees the
	 * state a real click would leave.
	 */
	private void click(ToolItem item, boolean selected) {
		item.setSelection(selected);
		Event event = new Event();
		event.widget = item;
		item.notifyListeners(SWT.Selection, event);
		UI.spin(300);
	}

	@Test
	public void selectionGivesItsDevicesShownActiveAlarms() throws Exception {
		device("pod1");
		assertEquals(expected("pod1"), sorted(guids()));
		device("bot1");
		// Selecting bot1 also lists the alarms of cam1, pod1 and ups1, the devices the test
		// expects under it.
		assertEquals(expected("bot1", "cam1", "pod1", "ups1"), sorted(guids()));
		UI.select(UI.GROUPS_VIEW, group("warehouse"));
		assertEquals(expected("bot2", "door2"), sorted(guids()));
		UI.select(UI.GROUPS_VIEW, group("root"));
		// The root group is expected to cover every device in the device map.
		assertEquals(expected(devices.getDeviceMap().keySet().toArray(new String[0])), sorted(guids()));
		// A sensor narrows the list to its own alarms; door2's first sensor has only a09, so no
		// sorting is needed.
		UI.select(UI.ALL_DEVICES_VIEW, UI.service(ISensorService.class).getSensors("door2").get(0));
		assertEquals(List.of("a09"), guids());
	}

	@Test
	public void headerClickSortsAndSecondClickReverses() throws Exception {
		UI.select(UI.GROUPS_VIEW, group("root"));
		TreeColumn description = viewer().getTree().getColumn(2);
		description.notifyListeners(SWT.Selection, new Event());
		// The expected order is the shown order re-sorted by lower-case text, descending, so the
		// first click must give a case-insensitive descending sort.
		List<String> down = descriptions(), expected = new ArrayList<>(down);
		expected.sort(Comparator.comparing((String text) -> text.toLowerCase()).reversed());
		assertEquals(expected, down);
		// With fewer than three rows the order checks could pass without any sorting at all.
		assertTrue(down.size() > 2);
		description.notifyListeners(SWT.Selection, new Event());
		// The second click must give exactly the first order reversed.
		Collections.reverse(down);
		assertEquals(down, descriptions());
	}

	@Test
	public void filterKeepsMatchingRowsAndCountsThem() throws Exception {
		UI.select(UI.GROUPS_VIEW, group("root"));
		int all = guids().size();
		CustomViewerFilterBar bar = UI.field(UI.show(UI.ALARMS_VIEW), "filterBar");
		// Takes the first Label inside the filter bar, the one showing the count.
		Label count = UI.find(bar, Label.class, l -> true);
		// Mixed case "DOCK door" still matches a09's "Dock door open..." description, so the
		// filter ignores case; the count reads "1 of N alarms shown", where N is the unfiltered
		// row count.
		bar.getFilterText().setText("DOCK door");
		assertEquals(List.of("a09"), guids());
		assertEquals("1 of " + all + " alarms shown", count.getText());
		bar.getFilterText().setText("");
		assertEquals(all + " of " + all + " alarms shown", count.getText());
	}

	@Test
	public void rowSelectionFillsDetailsAndToggleCollapsesThem() throws Exception {
		IViewPart view = UI.show(UI.ALARMS_VIEW);
		device("door2");
		Label description = UI.field(view, "alarmDescLabel");
		Label image = UI.field(view, "alarmImgLabel");
		viewer().setSelection(new StructuredSelection(alert("door2", "a09")));
		assertEquals("Dock door open for more than 10 minutes", description.getText());
		assertNotNull(image.getImage());
		// An empty selection puts back the prompt text and clears the image.
		viewer().setSelection(StructuredSelection.EMPTY);
		assertEquals("Select an alarm to see its details.", description.getText());
		assertNull(image.getImage());

		SashForm sash = UI.field(view, "sashForm");
		ToolItem toggle = tool(i -> i.getData() instanceof ActionContributionItem
				&& ((ActionContributionItem) i.getData()).getAction() instanceof ShowAlarmDetailsAction);
		// The weights are saved before the toggle so the test can check they come back unchanged.
		int[] weights = sash.getWeights();
		click(toggle, false);
		// Turning the details off gives the whole sash to the tree, {1000, 0}, and stores false in
		// ALARM_PREVIEW_ENABLED.
		assertArrayEquals(new int[] { 1000, 0 }, sash.getWeights());
		assertEquals("false", PlatformUI.getPreferenceStore().getString("ALARM_PREVIEW_ENABLED"));
		click(toggle, true);
		assertArrayEquals(weights, sash.getWeights());
		assertEquals("true", PlatformUI.getPreferenceStore().getString("ALARM_PREVIEW_ENABLED"));
		// Turning them back on restores the saved weights and stores them as "first,second", for
		// example "700,300".
		assertEquals(weights[0] + "," + weights[1], PlatformUI.getPreferenceStore().getString("ALARM_PREVIEW_WEIGHTS"));
	}

	@Test
	public void serverChangesReachTheRowsAndColumns() throws Exception {
		IViewPart view = UI.show(UI.ALARMS_VIEW);
		Label description = UI.field(view, "alarmDescLabel");
		// The escaped "\\n" puts a literal backslash-n into the data; the view shows only the text
		// before it, "Probe alarm", as the description.
		String lines = "alarm | guid=a90 | device=pod1 | severity=ERROR | start=-1m | type=probe | sensor=pod1_temp"
				+ " | description=Probe alarm\\nRecommended action: None.\n"
				+ "clip | alarm=a90 | camera=cam1 | time=-1m | frames=clips/a02/0.png\n"
				+ "state | alarm=a90 | time=-1m | user=operator | suppressed=yes\n";
		device("pod1");
		// The new lines are inserted just before the "# Resolved alarms" line, and the finally
		// block replaces them with nothing, so the data is restored even when an assertion fails.
		UI.editData("# Resolved alarms", lines + "# Resolved alarms");
		try {
			UI.waitFor("a90 added", () -> guids().contains("a90"));
			viewer().setSelection(new StructuredSelection(alert("pod1", "a90")));
			assertEquals("Probe alarm", description.getText());
			TreeItem row = viewer().getTree().getItem(guids().indexOf("a90"));
			StringBuilder texts = new StringBuilder();
			for (TreeColumn column : viewer().getTree().getColumns()) {
				texts.append(column.getText()).append('=').append(row.getText(viewer().getTree().indexOf(column))).append(';');
			}
			// The column texts are joined as "name=value;" in column order; Start Time is matched
			// with .+ because the start is relative to now.
			assertTrue(texts.toString(), texts.toString().matches("Clip=;Suppressed=;Description=Probe alarm;Comments=0;Severity=Error;"
					+ "Host Name=192.0.2.22;Type=probe;Location=Rack A3;Device=Rack Sensor Pod;Parent=Server Room Bot;"
					+ "Start Time=.+;Sensor=Rack Inlet Temperature;"));
			for (int column = 0; column < 3; column++) {
				assertNotNull(row.getImage(column));
			}
		} finally {
			UI.editData(lines, "");
		}
		UI.waitFor("a90 removed", () -> !guids().contains("a90"));
		// Once a90 is gone, the details fall back to the prompt, as with an empty selection.
		assertEquals("Select an alarm to see its details.", description.getText());

		device("door2");
		assertEquals(List.of("a09"), guids());
		hide(true);
		try {
			// Hiding a09 on the server must empty door2's list without any new selection.
			UI.waitFor("a09 hidden", () -> guids().isEmpty());
		} finally {
			hide(false);
		}
		UI.waitFor("a09 shown", () -> guids().equals(List.of("a09")));
	}

	@Test
	public void showHiddenToggleShowsHiddenAlarmsDimmed() throws Exception {
		device("door2");
		ToolItem toggle = tool(i -> "Show Hidden".equals(i.getText()));
		HiddenAlarmsShownPropertyTester tester = new HiddenAlarmsShownPropertyTester();
		hide(true);
		try {
			click(toggle, true);
			assertEquals(List.of("a09"), guids());
			// The property tester reports the toggle state and is checked with null arguments in
			// both states.
			assertTrue(tester.test(null, "hiddenAlarmsShown", null, null));
			TreeItem hidden = viewer().getTree().getItem(0);
			// A hidden row is drawn in italics in the description column and in a colour other
			// than the tree's own foreground.
			assertTrue((hidden.getFont(2).getFontData()[0].getStyle() & SWT.ITALIC) != 0);
			assertNotEquals(viewer().getTree().getForeground().getRGB(), hidden.getForeground(2).getRGB());
			click(toggle, false);
			assertEquals(List.of(), guids());
			assertFalse(tester.test(null, "hiddenAlarmsShown", null, null));
		} finally {
			// Turns the toggle off and unhides a09 even when an assertion above fails, so later
			// tests see a09 as a normal alarm.
			click(toggle, false);
			hide(false);
		}
	}

	@Test
	public void selectDeviceMenuPushesItToTheDeviceViews() throws Exception {
		UI.select(UI.GROUPS_VIEW, group("warehouse"));
		IViewPart view = UI.show(UI.ALARMS_VIEW);
		UI.page().activate(view);
		List<String> rows = guids();
		viewer().setSelection(new StructuredSelection(alert("door2", "a09")));
		Menu menu = viewer().getTree().getMenu();
		// The Show event is sent before the items are read so items built on showing are there;
		// the loop keeps the last "Select Device" item, and item stays null, failing with a
		// NullPointerException, when there is none.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem item = null;
		for (MenuItem candidate : menu.getItems()) {
			item = "Select Device".equals(candidate.getText()) ? candidate : item;
		}
		item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		UI.spin(300);
		assertEquals(List.of(devices.getDevice("door2")), selection(UI.ALL_DEVICES_VIEW));
		assertEquals(List.of(group("warehouse")), selection(UI.GROUPS_VIEW));
		// The device view now selects door2 and the group view keeps warehouse, yet the alarms
		// view keeps its warehouse rows.
		assertEquals(rows, guids());
	}

	@Test
	public void propertiesCommandOpensTheAlarmDialog() throws Exception {
		device("door2");
		IViewPart view = UI.show(UI.ALARMS_VIEW);
		UI.page().activate(view);
		viewer().setSelection(new StructuredSelection(viewer().getTree().getItem(0).getData()));
		// A one-element array lets the dialog lambda report back, since a lambda cannot assign a
		// local variable.
		boolean[] opened = new boolean[1];
		UI.withDialog(() -> {
			try {
				view.getSite().getService(IHandlerService.class).executeCommand("com.obmenix.isxc.alarm.ui.alarmProperties", null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, shell -> {
			opened[0] = "Alarm Details".equals(shell.getText())
					&& UI.find(shell, Label.class, l -> l.getText().equals("Dock door open for more than 10 minutes")) != null;
			shell.close();
		});
		assertTrue(opened[0]);
	}

	/** Opened with nothing selected, the view lists the root group's alarms and follows the server as that list does. */
	@Test
	public void viewOpenedWithoutSelectionFollowsTheServer() throws Exception {
		List<String> open = new ArrayList<>();
		// Every open view is hidden and its id kept, so the alarms view opens with no selection;
		// the finally block reopens them all.
		for (IViewReference reference : UI.page().getViewReferences()) {
			open.add(reference.getId());
			UI.page().hideView(reference);
		}
		try {
			UI.show(UI.ALARMS_VIEW);
			assertEquals(expected(devices.getDeviceMap().keySet().toArray(new String[0])), sorted(guids()));
			hide(true);
			UI.waitFor("a09 hidden", () -> !guids().contains("a09"));
		} finally {
			hide(false);
			for (String id : open) {
				UI.show(id);
			}
		}
		UI.waitFor("a09 shown", () -> guids().contains("a09"));
	}
}
