/* Tests of the alarm properties dialog: its pages, manual resolve, the comment timeline and the clip page. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.ScrolledFormText;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.junit.After;
import org.junit.Test;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.clips.AlertCacheLoader;
import com.obmenix.isxc.alarm.ui.propertyPages.AlarmCommentsPropertyPage;
import com.obmenix.isxc.alarm.ui.propertyPages.AlarmPropertyPage;
import com.obmenix.isxc.alarm.ui.views.actions.AlarmPropertiesAction;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.usergroup.IUser;

/**
 * The no-properties test reads WorkbenchMessages, an internal workbench class.
 */
@SuppressWarnings("restriction")
public class AlarmPropertiesTest {
	/**
	 * JFace's OK label, the text of the buttons that confirm the message dialogs and the resolve
	 * dialog.
	 */
	private static final String OK = IDialogConstants.OK_LABEL;
	private final IAlarmService alarms = UI.service(IAlarmService.class);
	/**
	 * The user logged in at construction, put back after each test because one test swaps in an
	 * administrator.
	 */
	private final IUser user = ServerConnectionData.getInstance().getUser();
	/**
	 * The dialog that open() built last; it is closed after each test.
	 */
	private PreferenceDialog dialog;
	private Object context;
	/**
	 * Both are set only by recordResolveHosts; while they are set, restore puts the real service
	 * back into the context under its interface name.
	 */
	private Method set;

	@After
	public void restore() throws Exception {
		if (dialog != null) {
			dialog.close();
		}
		if (set != null) {
			set.invoke(context, IAlarmService.class.getName(), alarms);
		}
		ServerConnectionData.getInstance().setUser(user);
	}

	/** Double-clicking an alarm in the alarms view opens its dialog on the comments page. */
	@Test
	public void opensFromAlarmsView() throws Exception {
		// Selecting bot1 fills the alarms view with its alarms, a01 among them.
		UI.select(UI.ALL_DEVICES_VIEW, UI.service(IDeviceService.class).getDevice("bot1"));
		TreeViewer viewer = UI.viewer(UI.show(UI.ALARMS_VIEW));
		Alert a01 = alarm("a01");
		UI.waitFor("a01 in the alarms view", () -> UI.rows(viewer).contains(a01));
		viewer.setSelection(new StructuredSelection(a01));
		// DefaultSelection is what a double-click or Enter sends. JFace keeps the window object in
		// its shell's data.
		UI.withDialog(() -> viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event()), shell -> {
			PreferenceDialog d = (PreferenceDialog) shell.getData();
			assertEquals("Alarm Details", shell.getText());
			// The dialog opens at 650 by 650 pixels.
			assertEquals(new Point(650, 650), shell.getSize());
			assertEquals(List.of("Alarm", "Comments", "Details"), Arrays.stream(d.getTreeViewer().getTree().getItems()).map(TreeItem::getText).toList());
			assertTrue(d.getSelectedPage() instanceof AlarmCommentsPropertyPage);
			assertEquals(a01, ((PropertyPage) d.getSelectedPage()).getElement().getAdapter(Alert.class));
			Button close = UI.find(shell, Button.class, b -> b.getText().equals(IDialogConstants.CLOSE_LABEL));
			// Close must be the only button in its row.
			assertEquals(List.of(close), all(close.getParent(), Button.class));
			click(close);
		});
	}

	/** An element with no property pages gets the no-properties message instead of a dialog. */
	@Test
	public void noPagesGiveAMessage() throws Exception {
		// With no pages, createDialog returns null and shows the workbench's message, which is
		// confirmed here with OK.
		UI.withDialog(() -> assertNull(action("no alarm").createDialog()), shell -> {
			assertEquals(WorkbenchMessages.PropertyDialog_messageTitle, shell.getText());
			press(shell, OK);
		});
	}

	/** The details page shows the alarm's fields, links and status line, and a resolved alarm's resolve. */
	@Test
	public void detailsPageShowsAlarm() throws Exception {
		// Values are read from each section's text model by heading and trimmed; the start time
		// uses the same format as format().
		PreferencePage page = open("a01", "Details");
		assertEquals(List.of("Room Temperature", "threshold", "Room too hot", "192.0.2.11", "Server room",
				format(alarm("a01").getStartTimeInMillis()), "Not resolved", "Check the cooling at https://example.com/cooling."),
				texts(page, "Sensor", "Type", "Threshold Name", "Host Name", "Location", "Start Time", "Resolved Time", "Recommended Action"));
		for (String linked : List.of("User URL", "User Description", "Recommended Action")) {
			// Each of these three sections holds exactly one hyperlink.
			assertEquals(linked, 1, model(page, linked, "getHyperlinkCount"));
		}
		// The status line is one label with the status text and one with an image.
		assertNotNull(UI.find((Composite) page.getControl(), Label.class, l -> l.getText().equals("Temperature too high")));
		assertNotNull(UI.find((Composite) page.getControl(), Label.class, l -> l.getImage() != null));
		// open() replaces dialog, so the first one is closed by hand.
		dialog.close();
		assertEquals(List.of(format(alarm("r02").getResolveTimeInMillis()), "operator", "Cleaner in the room, expected."),
				texts(open("r02", "Details"), "Resolved Time", "Resolved by:", "Resolve comment:"));
	}

	/** Resolving a02 on the details page goes through its device's bot; the page shows it, the alarms view drops it. */
	@Test
	public void resolvesOnDetailsPage() throws Exception {
		UI.select(UI.ALL_DEVICES_VIEW, UI.service(IDeviceService.class).getDevice("cam1"));
		TreeViewer viewer = UI.viewer(UI.show(UI.ALARMS_VIEW));
		PreferencePage page = open("a02", "Details");
		// The details page's private resolve button.
		Button resolve = UI.field(page, "resolveButton");
		// an update that does not resolve the alarm leaves the button enabled
		alarms.setAcknowledgmentStatus(List.of(alarm("a02")), null, "Checking the clip.");
		assertTrue(resolve.isEnabled());
		// The proxy goes in after the page is open, so a recorded host shows the resolve fetched
		// the service at click time.
		List<String> hosts = recordResolveHosts();
		resolve(resolve, "Seen on the clip.");
		Alert a02 = alarm("a02");
		// One resolve call, routed through a single host.
		assertEquals(List.of("192.0.2.11"), hosts);
		assertEquals(List.of(format(a02.getResolveTimeInMillis()), "operator", "Seen on the clip."), texts(page, "Resolved Time", "Resolved by:", "Resolve comment:"));
		assertFalse(resolve.isEnabled());
		// Resolved alarms drop out of getAllAlerts, and the view follows after a moment.
		assertFalse(alarms.getAllAlerts().contains(a02));
		UI.waitFor("a02 to leave the alarms view", () -> !UI.rows(viewer).contains(a02));
		// a comment added and deleted after the resolve does not bring it back
		PreferencePage comments = turn("Comments");
		UI.find((Composite) comments.getControl(), Text.class, t -> t.getText().equals("Add a comment here")).setText("Done.");
		click(UI.find((Composite) comments.getControl(), Button.class, b -> b.getText().equals("Add Comment")));
		deleteLastComment(comments);
		// Gives any late refresh time to bring a02 back before checking that it stays gone.
		UI.spin(300);
		assertFalse(UI.rows(viewer).contains(a02));
	}

	/** The alarm page follows the server: a03, of a configurable threshold, resolves through the server's bot. */
	@Test
	public void alarmPageFollowsResolve() throws Exception {
		// The alarm page keeps its widgets in a private details composite.
		Object details = UI.field(open("a03", "Alarm"), "detailsComposite");
		Text sensor = UI.field(details, "sensorLabel"), time = UI.field(details, "resolvedTime");
		Button resolve = UI.field(details, "resolveMe");
		assertEquals("Rack Inlet Temperature", sensor.getText());
		assertEquals("Not resolved", time.getText());
		List<String> hosts = recordResolveHosts();
		resolve(resolve, "Panels fitted.");
		assertEquals(List.of("192.0.2.10"), hosts);
		// Any time text other than "Not resolved" passes.
		assertNotEquals("Not resolved", time.getText());
		assertEquals("operator", ((Text) UI.field(details, "resolvedBy")).getText());
		// Resolving disables the page's own resolve button.
		assertFalse(resolve.isEnabled());
	}

	/** The alarm page shows markup characters of the server's texts as they are, and drops a device that is removed. */
	@Test
	public void alarmPageShowsTextsAsGiven() throws Exception {
		// A server device and an INFO alarm whose url, user description and description hold
		// quotes, ampersands, a tag-like text, a less-than sign and a backslash-n.
		String lines = "device | id=spare | bot=srvbot | label=Spare Server | type=server | host=192.0.2.9\n"
				+ "alarm | guid=x01 | device=spare | severity=INFO | start=-1h | url=https://example.com/backup?job=\"nightly\"&day=1"
				+ " | userDescription=Tapes & <b>disks | description=Backup late\\nRecommended action: Keep the tape load < 80 %.\n";
		UI.editData("# Resolved alarms, within", lines + "# Resolved alarms, within");
		try {
			Object details = UI.field(open("x01", "Alarm"), "detailsComposite");
			FormText url = UI.field(details, "url");
			// Each text must show those characters unchanged, and the url must still count as one
			// hyperlink. The actions text is only what follows the recommended-action marker.
			assertEquals(List.of("https://example.com/backup?job=\"nightly\"&day=1", "Tapes & <b>disks", "Keep the tape load < 80 %."),
					List.of(text(url), text(((ScrolledFormText) UI.field(details, "userDescription")).getFormText()),
							text(((ScrolledFormText) UI.field(details, "actions")).getFormText())));
			assertEquals(1, model(url, "getHyperlinkCount"));
			Text device = UI.field(details, "deviceName");
			assertEquals("Spare Server", device.getText());
		} finally {
			// Removing the lines also removes the spare device while the dialog is still open.
			UI.editData(lines, "");
		}
		// The open page cleared the device name once the device went.
		assertEquals("", ((Text) UI.field(UI.field(dialog.getSelectedPage(), "detailsComposite"), "deviceName")).getText());
	}

	/** An alarm page for an element that is no alarm stays empty and alarm events pass it by. */
	@Test
	public void alarmPageWithoutAlarm() throws Exception {
		Shell shell = new Shell();
		AlarmPropertyPage page = new AlarmPropertyPage();
		// An element that adapts to nothing, so the page has no alarm.
		page.setElement(new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		});
		try {
			page.createControl(shell);
			// An alarm update goes out while the page exists; the call must succeed and the page
			// must let it pass.
			assertTrue(alarms.setAcknowledgmentStatus(List.of(alarm("a12")), null, "Backup checked."));
		} finally {
			page.dispose();
			shell.dispose();
		}
	}

	/** A comment typed on a01's comments page joins the timeline and is deleted after a confirmation. */
	@Test
	public void addsAndDeletesComment() throws Exception {
		// Details is opened first, so the same dialog can later show its resolved time.
		PreferencePage details = open("a01", "Details"), page = turn("Comments");
		Text box = UI.find((Composite) page.getControl(), Text.class, t -> t.getText().equals("Add a comment here"));
		Button add = UI.find((Composite) page.getControl(), Button.class, b -> b.getText().equals("Add Comment"));
		// The button stays off while the box holds its hint text or nothing.
		assertFalse(add.isEnabled());
		box.setText("");
		assertFalse(add.isEnabled());
		box.setText("Fan ordered.");
		assertTrue(add.isEnabled());
		click(add);
		// Adding a comment resets the box to its hint text and turns the button off again.
		assertEquals("Add a comment here", box.getText());
		assertFalse(add.isEnabled());
		// The three entries before the new comment. The new entry, at index 3, ends in " x"
		// because it can be deleted.
		List<String> before = List.of("Alarm occurred", "Facilities informed. x", "Contractor booked, see https://example.com/tickets/4711");
		assertEquals("Fan ordered. x", timeline(page).get(3));
		// the update the comment brings leaves the active alarm not resolved on the details page
		assertEquals("Not resolved", texts(details, "Resolved Time").get(0));
		// Deleting the new comment brings the timeline back to the three entries.
		deleteLastComment(page);
		assertEquals(before, timeline(page));
	}

	/** a06 is at the server's comment limit: another comment is refused with a warning. */
	@Test
	public void refusesCommentPastLimit() throws Exception {
		PreferencePage page = open("a06", "Comments");
		// Taken before the refused add, to show that the add changed nothing.
		List<String> before = timeline(page);
		UI.find((Composite) page.getControl(), Text.class, t -> t.getText().equals("Add a comment here")).setText("One more.");
		Button add = UI.find((Composite) page.getControl(), Button.class, b -> b.getText().equals("Add Comment"));
		UI.withDialog(() -> click(add), shell -> {
			assertEquals("Comment Limit Reached", shell.getText());
			press(shell, OK);
		});
		// The refused comment never reaches the timeline.
		assertEquals(before, timeline(page));
	}

	/** Without the device permission (a08): list only, no resolving; an administrator may delete any comment. */
	@Test
	public void permissionBranches() throws Exception {
		PreferencePage page = open("a08", "Comments");
		assertEquals(List.of("Alarm occurred", "admin - Alarm hidden", "admin - notifications suppressed"), timeline(page));
		// There is no button anywhere on the page.
		assertEquals(List.of(), all(page.getControl(), Button.class));
		// The details page's resolve button is off as well.
		assertFalse(((Button) UI.field(turn("Details"), "resolveButton")).isEnabled());
		dialog.close();
		// An administrator user, which restore replaces again after the test.
		ServerConnectionData.getInstance().setUser(new IUser() {
			public Integer getUserId() {
				return 1;
			}

			public String getUsername() {
				return "admin";
			}

			public boolean isAdmin() {
				return true;
			}
		});
		// The administrator gets the delete mark on the third entry too, not just the second.
		assertEquals(List.of("Alarm occurred", "Facilities informed. x", "Contractor booked, see https://example.com/tickets/4711 x"),
				timeline(open("a01", "Comments")).subList(0, 3));
	}

	/** r02 was commented on, resolved, then hidden: the resolve stamp goes between comment and state change. */
	@Test
	public void timelineInTimeOrder() throws Exception {
		// Counts the wheel filters on the display before the dialog opens.
		int wheelFilters = wheelFilters();
		assertEquals(List.of("Alarm occurred", "Checked the clip: it was the cleaner. x", "Alarm resolved", "operator - Alarm hidden"),
				timeline(open("r02", "Comments")));
		// the page's mouse wheel filter leaves with it
		dialog.close();
		// Closing removes the filter the page added, so the count is back to where it started.
		assertEquals(wheelFilters, wheelFilters());
	}

	/** a07's clip page has one tab, named after its camera, with a player of the clip's four frames. */
	@Test
	public void clipPageShowsClip() throws Exception {
		// The clip page's tab folder.
		TabFolder tabs = UI.find((Composite) open("a07", "Clip").getControl(), TabFolder.class, t -> true);
		assertEquals(1, tabs.getItemCount());
		assertEquals("Loading Dock Camera", tabs.getItem(0).getText());
		assertEquals(4, UI.find(tabs, MoviePlayerWidget.class, w -> true).getFrameCount());
		// the loader ends on a range without frames, and hands the frames of a range over again
		AlertCacheLoader loader = UI.field(dialog.getSelectedPage(), "alertCacheLoader");
		Cache cache = new Cache();
		loader.setCache(cache);
		long start = alarm("a07").getClips().iterator().next().getTime();
		// A range from two seconds to one second before the first clip returns no frames.
		loader.getPictures(start - 2000, start - 1000, true);
		assertEquals(0, cache.getPictureTimes().length);
		loader.getPictures(start, start + 1500, true);
		// Four picture times, one for each of the player's frames.
		assertEquals(4, cache.getPictureTimes().length);
	}

	private Alert alarm(String guid) {
		// Searches every device's alarms over all time, resolved ones such as r02 included; get()
		// fails when the guid is not there.
		return alarms.getAlarmsByDate(UI.service(IDeviceService.class).getDeviceMap().keySet(), 0, Long.MAX_VALUE).stream()
				.filter(a -> a.getGuid().equals(guid)).findFirst().get();
	}

	/** The action on a selection provider that only tells the element as its selection. */
	private static AlarmPropertiesAction action(Object element) {
		// The proxy answers getSelection with the element and every other call with null, which is
		// enough for the action to find its element.
		return new AlarmPropertiesAction(() -> UI.page().getWorkbenchWindow().getShell(), (ISelectionProvider) Proxy.newProxyInstance(
				UI.class.getClassLoader(), new Class<?>[] { ISelectionProvider.class },
				(proxy, method, args) -> method.getName().equals("getSelection") ? new StructuredSelection(element) : null));
	}

	/** Builds the alarm's dialog as the action does, opens it without blocking and turns to the named page. */
	private PreferencePage open(String guid, String pageName) {
		dialog = action(alarm(guid)).createDialog();
		// Not blocking lets open return, so the test can drive the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return turn(pageName);
	}

	/**
	 * Selects the page whose tree item has the given name; an unknown name leaves the current page
	 * selected.
	 */
	private PreferencePage turn(String pageName) {
		for (TreeItem item : dialog.getTreeViewer().getTree().getItems()) {
			if (item.getText().equals(pageName)) {
				dialog.getTreeViewer().setSelection(new StructuredSelection(item.getData()));
			}
		}
		return (PreferencePage) dialog.getSelectedPage();
	}

	private static <T extends Control> List<T> all(Control parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The predicate adds every control of the type and answers false, so none counts as the
		// match and all of them are gathered in order.
		UI.find((Composite) parent, type, c -> !found.add(c));
		return found;
	}

	private static void click(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	private static void resolve(Button button, String note) {
		UI.withDialog(() -> click(button), shell -> {
			// The note goes into the resolve dialog's first text field.
			UI.find(shell, Text.class, t -> true).setText(note);
			press(shell, OK);
		});
	}

	/** Deletes the page's last comment with its delete link, confirming the question. */
	private static void deleteLastComment(PreferencePage page) {
		List<ExpandableComposite> comments = all(page.getControl(), ExpandableComposite.class);
		// The last comment's text client is its delete link. Enter on it asks for confirmation,
		// which is answered with OK.
		Control delete = comments.get(comments.size() - 1).getTextClient();
		Event enter = new Event();
		enter.character = SWT.CR;
		UI.withDialog(() -> delete.notifyListeners(SWT.KeyDown, enter), shell -> press(shell, OK));
	}

	private static void press(Shell shell, String label) {
		click(UI.find(shell, Button.class, b -> b.getText().equals(label)));
	}

	/** Calls the method on the text model of the details page's section with this heading. */
	private static Object model(PreferencePage page, String heading, String method) throws Exception {
		// The section is found by its heading, and its client is the FormText whose model is
		// queried.
		return model((FormText) UI.find((Composite) page.getControl(), ExpandableComposite.class, e -> e.getText().equals(heading)).getClient(), method);
	}

	/** Calls the method on the form text's model. */
	private static Object model(FormText text, String method) throws Exception {
		Object model = UI.field(text, "model");
		// The model is a private field of FormText, and the method is called by name through
		// reflection.
		return model.getClass().getMethod(method).invoke(model);
	}

	private static List<String> texts(PreferencePage page, String... headings) throws Exception {
		List<String> texts = new ArrayList<>();
		for (String heading : headings) {
			texts.add(((String) model(page, heading, "getAccessibleText")).trim());
		}
		return texts;
	}

	/** The text a form text shows. */
	private static String text(FormText text) throws Exception {
		return ((String) model(text, "getAccessibleText")).trim();
	}

	/** The number of mouse wheel filters on the display. */
	private static int wheelFilters() throws Exception {
		// The display's private filter table; its MouseWheel listeners are counted through
		// reflection.
		Object filters = UI.field(Display.getCurrent(), "filterTable");
		Method listeners = filters.getClass().getMethod("getListeners", int.class);
		listeners.setAccessible(true);
		return ((Listener[]) listeners.invoke(filters, SWT.MouseWheel)).length;
	}

	private static String format(long time) {
		// Short date and medium time, the format the pages are expected to show.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(time));
	}

	/** The comments page's entries top to bottom: stamps without their time, comments with " x" when deletable. */
	private static List<String> timeline(PreferencePage page) throws Exception {
		List<String> entries = new ArrayList<>();
		// Comments are expandable composites and stamps are labels; empty labels are skipped.
		for (Control c : ((ScrolledForm) UI.field(page, "form")).getBody().getChildren()) {
			if (c instanceof ExpandableComposite) {
				ExpandableComposite e = (ExpandableComposite) c;
				entries.add(((Text) e.getClient()).getText() + (e.getTextClient() == null ? "" : " x"));
			} else if (!((Label) c).getText().isEmpty()) {
				// Drops the last " - " and everything after it: "admin - Alarm hidden - T" becomes
				// "admin - Alarm hidden".
				entries.add(((Label) c).getText().replaceFirst(" - [^-]*$", ""));
			}
		}
		return entries;
	}

	/** Puts a recorder of the hosts alarms get resolved through in front of the workbench's alarm service. */
	private List<String> recordResolveHosts() throws Exception {
		// IEclipseContext is loaded through the workbench's class loader and used only by
		// reflection.
		context = UI.service(Class.forName("org.eclipse.e4.core.contexts.IEclipseContext", true, PlatformUI.class.getClassLoader()));
		set = context.getClass().getMethod("set", String.class, Object.class);
		List<String> hosts = new ArrayList<>();
		// The proxy records the host name of every resolveAlarm call and passes every call on to
		// the real service.
		set.invoke(context, IAlarmService.class.getName(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAlarmService.class }, (proxy, method, args) -> {
					if (method.getName().equals("resolveAlarm")) {
						hosts.add(((Host) args[1]).getName());
					}
					return method.invoke(alarms, args);
				}));
		return hosts;
	}
}
