/* Tests of the alarm history view: show history, dates, filter and sort, paging, export, properties, acknowledgments. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.views.HistoricalAlarmsView;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeTxtAction;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;
import com.obmenix.isxc.widgetutils.paging.PageNumberContributionItem;
import com.obmenix.isxc.widgetutils.paging.PreviousPageAction;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

/**
 * Adds its own alarms to door2 once for the class and removes them afterwards; closeView runs
 * after every test, so each test opens the history view anew.
 */
public class HistoricalAlarmsViewTest {
	/**
	 * The added alarms go right after this line, and removal replaces MARK plus the added text
	 * with MARK alone, so added must not change between the two.
	 */
	private static final String MARK = "# Resolved alarms, within the last day";
	private static String added = "";

	/** door2 gets 600 INFO alarms 1 h to 6 h back (500 "pageA", 100 "pageB") and b0-b3 around the midnights of 3 days ago. */
	@BeforeClass
	public static void addAlarms() throws Exception {
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 600; i++) {
			// Alarm i starts 3600 + 30·i seconds back and is resolved 10 seconds later: p000
			// starts 1 h back and p599 at 3600 + 17970 = 21570 s, just under 6 h.
			int start = 3600 + 30 * i;
			lines.append(String.format("%nalarm | guid=p%03d | device=door2 | severity=INFO | start=-%ds | resolved=-%ds | description=%s %03d",
					i, start, start - 10, i < 500 ? "pageA" : "pageB", i));
		}
		long now = System.currentTimeMillis();
		long from = midnight(-3).getTimeInMillis(), to = midnight(-2).getTimeInMillis();
		// b0 and b1 start one minute before and after midnight three days ago, b2 and b3 one
		// minute before and after the following midnight, so only b1 and b2 fall within that day.
		long[] starts = { from - 60000, from + 60000, to - 60000, to + 60000 };
		for (int i = 0; i < 4; i++) {
			// The start offsets are turned into whole seconds before now; each of these is
			// resolved 1 second back.
			lines.append("\nalarm | guid=b" + i + " | device=door2 | severity=WARN | start=-" + (now - starts[i]) / 1000 + "s | resolved=-1s");
		}
		added = lines.toString();
		UI.editData(MARK, MARK + added);
	}

	@AfterClass
	public static void removeAlarms() throws Exception {
		UI.editData(MARK + added, MARK);
	}

	@After
	public void closeView() {
		IViewPart view = UI.page().findView(UI.HISTORY_VIEW);
		if (view != null) {
			UI.page().hideView(view);
		}
	}

	@Test
	public void showHistoryOpensOnSelectionAndFollowsIt() throws Exception {
		// Called first so the command opens the view fresh rather than reusing one left open.
		closeView();
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("bot1"));
		// The part name shows the device's name for one device, "group <name>" for a group and
		// "multiple" for several devices.
		assertEquals("Alarm History: Server Room Bot", view.getPartName());
		List<String> guids = guids(UI.rows(UI.viewer(view)));
		assertTrue(guids.containsAll(List.of("a01", "a02", "a05", "r01", "r02", "r03", "r10")));
		assertFalse(guids.contains("r12"));
		IDeviceGroupService groups = UI.service(IDeviceGroupService.class);
		DeviceGroup warehouse = groups.getChildGroups(groups.getRootGroup()).stream()
				.filter(g -> g.getId().equals("warehouse")).findFirst().get();
		show(UI.GROUPS_VIEW, warehouse);
		assertEquals("Alarm History: group Warehouse", view.getPartName());
		assertEquals(Set.of("bot2", "door2", "pod2"), devices(view.getData()));
		UI.show(UI.ALARMS_VIEW);
		// Bringing the alarms view forward hides the history view; running the command again makes
		// it visible.
		assertFalse(UI.page().isPartVisible(view));
		show(UI.ALL_DEVICES_VIEW, device("cam1"), device("ups1"));
		assertEquals("Alarm History: multiple", view.getPartName());
		assertEquals(Set.of("cam1", "ups1"), devices(view.getData()));
		assertTrue(UI.page().isPartVisible(view));
	}

	/** The command is offered on devices and groups (as above), not on a sensor, whose history the view cannot show. */
	@Test
	public void showHistoryEnabledOnDevicesOnly() throws Exception {
		Command command = UI.service(ICommandService.class).getCommand("com.obmenix.isxc.alarm.ui.showAlarmHistory");
		UI.select(UI.ALL_DEVICES_VIEW, UI.service(ISensorService.class).getSensors("pod1").get(0));
		assertFalse(command.isEnabled());
		UI.select(UI.ALL_DEVICES_VIEW, device("pod1"));
		assertTrue(command.isEnabled());
	}

	@Test
	public void searchFromMidnightToEndOfDay() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("door2"));
		DateTime from = UI.field(view, "fromDateTime"), to = UI.field(view, "toDateTime");
		Button search = UI.field(view, "searchButton");
		// The fields open on yesterday's midnight and today's midnight.
		assertEquals(midnight(-1).getTime(), day(from));
		assertEquals(midnight(0).getTime(), day(to));
		// 602 rows are the 600 added alarms plus a09 and r06, which filterThenSortTheWholeResult
		// finds at the end after its sort.
		assertEquals(602, view.getData().size());
		pick(from, midnight(-3));
		// From and to on the same day cover that whole day, so only b1 and b2 match, newest first.
		pick(to, midnight(-3));
		click(search);
		assertEquals(List.of("b2", "b1"), guids(UI.rows(UI.viewer(view))));
		pick(from, midnight(-2));
		// A from date after the to date raises the invalid date dialog and leaves the previous
		// rows in place.
		UI.withDialog(() -> click(search), shell -> {
			assertEquals(Messages.alertInvalidDateSelectionTitle, shell.getText());
			shell.close();
		});
		assertEquals(List.of("b2", "b1"), guids(UI.rows(UI.viewer(view))));
	}

	/** A day picked in the calendar lands whole in the date field, also from the 31st into a shorter month. */
	@Test
	public void calendarPicksIntoShorterMonth() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("srvbot"));
		DateTime from = UI.field(view, "fromDateTime");
		// Starting from the 31st checks that picking the 15th of a 30-day month is taken whole,
		// not altered by the earlier day.
		from.setDate(2026, Calendar.OCTOBER, 31);
		Calendar november = new GregorianCalendar(2026, Calendar.NOVEMBER, 15);
		pick(from, november);
		assertEquals(november.getTime(), day(from));
	}

	@Test
	public void filterThenSortTheWholeResult() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("door2"));
		TreeViewer viewer = UI.viewer(view);
		List<Alert> all = alerts(view.getData());
		assertEquals(newestFirst(all), all);
		// The viewer shows only the first 500 rows of the newest-first data.
		assertEquals(all.subList(0, 500), UI.rows(viewer));
		click(viewer.getTree().getColumn(6));
		all = alerts(view.getData());
		// A click on column 6 sorts all 602 rows, not just the shown page; a09 and r06 end up
		// last.
		assertEquals(List.of("a09", "r06"), guids(all.subList(600, 602)));
		assertEquals(all.subList(0, 500), UI.rows(viewer));
		StyledText filter = UI.field(view, "filterText");
		filter.setFocus();
		filter.setText("PAGEB");
		Event enter = new Event();
		enter.character = SWT.CR;
		// The filter text is upper case, so matching ignores case; the Enter key event sends the
		// filter, leaving the 100 pageB rows on one page.
		filter.notifyListeners(SWT.KeyDown, enter);
		assertEquals(100, view.getData().size());
		click(viewer.getTree().getColumn(0));
		all = alerts(view.getData());
		// A click on column 0 brings back the newest-first order.
		assertEquals(newestFirst(all), all);
		assertEquals(all, UI.rows(viewer));
	}

	@Test
	public void pagesOf500Rows() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("door2"));
		TreeViewer viewer = UI.viewer(view);
		List<?> all = new ArrayList<>(view.getData());
		Label label = UI.field(item(view, PageNumberContributionItem.class), "label");
		// 602 rows make two pages of 500: page 2 holds rows 500 to 601, 102 rows.
		UI.waitFor("page 1 of 2", () -> label.getText().equals("Page 1 of 2"));
		item(view, NextPageAction.class).run();
		UI.waitFor("page 2", () -> label.getText().equals("Page 2 of 2"));
		assertEquals(all.subList(500, 602), UI.rows(viewer));
		item(view, PreviousPageAction.class).run();
		UI.waitFor("page 1", () -> label.getText().equals("Page 1 of 2"));
		((StyledText) UI.field(view, "filterText")).setText("pageA");
		// pageA matches exactly 500 rows, which fit one page.
		UI.waitFor("one page", () -> label.getText().equals("Page 1 of 1"));
		assertEquals(500, UI.rows(viewer).size());
	}

	@Test
	public void exportWritesEveryFilteredRow() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("door2"));
		IContributionItem[] exports = item(view, ExportMenuAction.class).getMenuManager().getItems();
		File file = File.createTempFile("history", ".csv");
		file.deleteOnExit();
		((ExportTreeCSVAction) ((ActionContributionItem) exports[0]).getAction()).export(file.getPath());
		List<String> lines = Files.readAllLines(file.toPath());
		// 603 lines are one header plus all 602 rows, though the viewer shows only 500; the pageB
		// 599 row carries the device name "Dock Door Sensor".
		assertEquals(603, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("Start Time,Resolved Time,Status,Description,"));
		assertTrue(lines.stream().anyMatch(l -> l.contains(",pageB 599,") && l.contains(",Dock Door Sensor,")));
		((StyledText) UI.field(view, "filterText")).setText("pageB");
		UI.waitFor("the filter", () -> view.getData().size() == 100);
		((ExportTreeTxtAction) ((ActionContributionItem) exports[1]).getAction()).export(file.getPath());
		lines = Files.readAllLines(file.toPath());
		// With the filter, 101 lines are the header plus the 100 pageB rows, with pageB 599 last.
		assertEquals(101, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("Start Time\tResolved Time\t"));
		assertTrue(lines.get(100), lines.get(100).contains("\tpageB 599\t"));
	}

	@Test
	public void propertiesAndSelectDevices() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("cam1"), device("ups1"));
		TreeViewer viewer = UI.viewer(view);
		// The device view's selection is moved to bot2 before the check, so Select Device must
		// change it.
		UI.select(UI.ALL_DEVICES_VIEW, device("bot2"));
		UI.page().activate(view);
		viewer.setSelection(new StructuredSelection(find(view, "r02")));
		Event doubleClick = new Event();
		doubleClick.item = viewer.getTree().getSelection()[0];
		// A double-click and the Properties menu item both open the alarm details dialog.
		UI.withDialog(() -> viewer.getTree().notifyListeners(SWT.DefaultSelection, doubleClick), HistoricalAlarmsViewTest::closeDetails);
		Menu menu = viewer.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		UI.withDialog(() -> click(menuItem(menu, "Properties")), HistoricalAlarmsViewTest::closeDetails);
		menu.notifyListeners(SWT.Hide, new Event());
		viewer.setSelection(new StructuredSelection(find(view, "r04")));
		menu.notifyListeners(SWT.Show, new Event());
		click(menuItem(menu, Messages.selectDeviceMenu));
		menu.notifyListeners(SWT.Hide, new Event());
		IViewPart all = UI.page().findView(UI.ALL_DEVICES_VIEW);
		// r04 belongs to ups1, so Select Device sets the device view to ups1.
		assertEquals(List.of(device("ups1")), ((IStructuredSelection) all.getSite().getSelectionProvider().getSelection()).toList());
	}

	@Test
	public void acknowledgmentReloadsHistory() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("srvbot"));
		TreeViewer viewer = UI.viewer(view);
		Object input = viewer.getInput();
		Alert a14 = find(view, "a14");
		int comments = a14.getCommentCount();
		assertTrue(UI.service(IAlarmService.class).setAcknowledgmentStatus(List.of(a14), null, "Logs moved, checked by t7."));
		// The reload is seen as a new input object on the viewer, not as changed content.
		UI.waitFor("the reload", () -> viewer.getInput() != input);
		TreeItem item = Arrays.stream(viewer.getTree().getItems()).filter(i -> i.getData().equals(a14)).findFirst().get();
		// Column 4 shows the comment count, one higher after the acknowledgment's comment.
		assertEquals(String.valueOf(comments + 1), item.getText(4));
	}

	/** A reload for an acknowledgment that comes while a search waits on the server leaves one result, not both mixed. */
	@Test
	public void acknowledgmentDuringSearchKeepsOneResult() throws Exception {
		HistoricalAlarmsView view = show(UI.ALL_DEVICES_VIEW, device("cam1"));
		List<String> shown = guids(view.getData());
		Object server = UI.service(IAlarmService.class);
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread(() -> {
			// The thread holds the service object's monitor until release is counted down, or for
			// at most 5 seconds, so code synchronizing on the service waits meanwhile.
			synchronized (server) {
				held.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		// Waits until the thread really holds the monitor before the search starts.
		held.await();
		// the search's query waits on the server; meanwhile an acknowledgment reloads the view, then the server goes on
		Display.getCurrent().asyncExec(() -> {
			view.acknowledgmentCreated(null);
			// The release is queued from inside the reload runnable, so the monitor is let go only
			// after the reload was requested.
			Display.getCurrent().asyncExec(release::countDown);
		});
		click(UI.field(view, "searchButton"));
		// The same device and dates are searched, so the guids must equal the ones shown before,
		// with no rows doubled.
		assertEquals(shown, guids(view.getData()));
	}

	private static HistoricalAlarmsView show(String deviceViewId, Object... elements) throws Exception {
		UI.select(deviceViewId, elements);
		// The command takes the id of the view whose selection it uses as its parameter.
		ParameterizedCommand command = ParameterizedCommand.generateCommand(
				UI.service(ICommandService.class).getCommand("com.obmenix.isxc.alarm.ui.showAlarmHistory"),
				Map.of("com.obmenix.isxc.alarm.ui.viewId", deviceViewId));
		UI.service(IHandlerService.class).executeCommand(command, null);
		UI.spin(200);
		// The cast gives null when the command opened no history view.
		return (HistoricalAlarmsView) UI.page().findView(UI.HISTORY_VIEW);
	}

	private static Device device(String id) {
		return UI.service(IDeviceService.class).getDevice(id);
	}

	@SuppressWarnings("unchecked")
	private static List<Alert> alerts(Collection<?> data) {
		// Copies into a new list so sorting or sublisting does not touch the view's own
		// collection.
		return new ArrayList<>((Collection<Alert>) data);
	}

	private static Alert find(HistoricalAlarmsView view, String guid) {
		return alerts(view.getData()).stream().filter(a -> a.getGuid().equals(guid)).findFirst().get();
	}

	private static List<String> guids(Collection<?> alerts) {
		return alerts.stream().map(a -> ((Alert) a).getGuid()).collect(Collectors.toList());
	}

	private static Set<String> devices(Collection<?> alerts) {
		// A set, so order and repeats are dropped.
		return alerts.stream().map(a -> ((Alert) a).getDeviceId()).collect(Collectors.toSet());
	}

	private static List<Alert> newestFirst(List<Alert> alerts) {
		// A stable sort on start time, newest first; alarms with equal starts keep their order.
		return alerts.stream().sorted(Comparator.comparingLong(Alert::getStartTimeInMillis).reversed()).collect(Collectors.toList());
	}

	/** Local midnight, days from today. */
	private static Calendar midnight(int days) {
		Calendar day = Calendar.getInstance();
		// Adding to the day of the month rolls into other months, so on 1 March, -1 gives the last
		// day of February.
		day.add(Calendar.DAY_OF_MONTH, days);
		// Built from year, month and day alone, so the time of day is zero.
		return new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private static Date day(DateTime field) {
		// DateTime months count from 0 like Calendar's, so they pass straight through; any time of
		// day is dropped.
		return new GregorianCalendar(field.getYear(), field.getMonth(), field.getDay()).getTime();
	}

	/** Picks the day in the calendar dialog of the button next to the date field. */
	private static void pick(DateTime field, Calendar day) {
		List<Control> siblings = Arrays.asList(field.getParent().getChildren());
		// The calendar button must be the child right after the field; otherwise the cast or the
		// index fails.
		Button button = (Button) siblings.get(siblings.indexOf(field) + 1);
		UI.withDialog(() -> click(button), shell -> {
			// Sets the dialog's first DateTime and presses OK.
			UI.find(shell, DateTime.class, c -> true).setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			click(UI.find(shell, Button.class, b -> b.getText().equals(IDialogConstants.OK_LABEL)));
		});
	}

	private static void click(Widget widget) {
		// Sends a bare Selection event; no state of the widget is changed first.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The view's tool bar item of the type, or the action of that type it holds. */
	@SuppressWarnings("unchecked")
	private static <T> T item(HistoricalAlarmsView view, Class<T> type) {
		// Actions are unwrapped from their contribution items so both kinds can be matched; get()
		// throws when nothing matches.
		return (T) Arrays.stream(view.getViewSite().getActionBars().getToolBarManager().getItems())
				.map(i -> i instanceof ActionContributionItem ? ((ActionContributionItem) i).getAction() : i)
				.filter(type::isInstance).findFirst().get();
	}

	private static MenuItem menuItem(Menu menu, String text) {
		// Strips the "&" mnemonic markers before comparing with the plain text.
		return Arrays.stream(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(text)).findFirst().get();
	}

	private static void closeDetails(Shell shell) {
		// Used by both the double-click and the Properties menu to check the dialog's title and
		// close it.
		assertEquals(Messages.alarmDetailsPropertyPageHeader, shell.getText());
		shell.close();
	}
}
