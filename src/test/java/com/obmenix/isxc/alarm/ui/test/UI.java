/* Test helpers: the workbench, its services and views, and waiting on the UI thread the tests run on. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.ui.views.DeviceTreeView;

final class UI {
	/**
	 * These ids must match the ones the perspective lays out. The alarms view and both device
	 * views open with the window, but the history view is only a placeholder, so it exists only
	 * after show.
	 */
	static final String ALARMS_VIEW = "com.obmenix.isxc.alarm.ui.views.alarmsview";
	static final String HISTORY_VIEW = "com.obmenix.isxc.alarm.ui.historicalalarmsview";
	static final String ALL_DEVICES_VIEW = "com.obmenix.isxc.device.ui.views.alldevicesview";
	static final String GROUPS_VIEW = "com.obmenix.isxc.device.ui.views.devicegroupview";

	private UI() {
	}

	static IWorkbenchPage page() {
		// Every helper assumes the UI thread and an open window; off that thread
		// getActiveWorkbenchWindow gives null.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static <T> T service(Class<T> type) {
		return PlatformUI.getWorkbench().getService(type);
	}

	static IViewPart show(String viewId) throws PartInitException {
		return page().showView(viewId);
	}

	/** Selects the elements in a device view as a user would, with that view active. */
	static void select(String deviceViewId, Object... elements) throws PartInitException {
		DeviceTreeView view = (DeviceTreeView) show(deviceViewId);
		// Activating the view first and then calling selectionChanged directly stands in for a
		// click; the short spin lets the views handle the events that the selection set off.
		page().activate(view);
		view.selectionChanged(null, new StructuredSelection(elements));
		spin(300);
	}

	/** The view's tree viewer, as the alarm views hand it out. */
	static TreeViewer viewer(IViewPart view) {
		return view.getAdapter(TreeViewer.class);
	}

	/** The elements of the tree's rows, top to bottom. */
	static List<Object> rows(TreeViewer viewer) {
		List<Object> rows = new ArrayList<>();
		for (TreeItem item : viewer.getTree().getItems()) {
			rows.add(item.getData());
		}
		return rows;
	}

	/** Runs the event loop until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each pass, so one that already holds returns at once.
		// After 10 s, fail throws an AssertionError, which ends the loop.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			spinOnce();
		}
	}

	/** Runs the event loop for a while. */
	static void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			spinOnce();
		}
	}

	private static void spinOnce() {
		// readAndDispatch gives false when no event is waiting, and the 10 ms sleep then keeps the
		// loop from spinning hot; Display.getCurrent is null off the UI thread.
		if (!Display.getCurrent().readAndDispatch()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Reads a private field of the plug-in's code, for widgets a user sees but the code keeps private. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// Walks from the runtime class up to Object, so the first class that declares the name
		// wins and a subclass field hides a same-named one above it. A wrong T fails only where
		// the caller uses the value.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The first control of the type below the parent that the check accepts, or null. */
	static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> check) {
		// Searches depth first in child order, and a matching composite is returned before its own
		// children are searched.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && check.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type, check);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the opener, which opens a modal dialog, and hands the dialog's shell to the user once it is
	 * up; the user must close it.
	 */
	static void withDialog(Runnable opener, Consumer<Shell> user) {
		Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// A one-slot array, so the anonymous timer can hand a failure back.
		Throwable[] failure = new Throwable[1];
		// The timer must be set before opener runs, since opener blocks in the dialog's event loop
		// and the timer fires inside that loop. It first looks after 500 ms, then every 100 ms,
		// until an active shell other than the main one appears.
		Display.getCurrent().timerExec(500, new Runnable() {
			public void run() {
				Shell dialog = Display.getCurrent().getActiveShell();
				if (dialog == null || dialog == main) {
					Display.getCurrent().timerExec(100, this);
					return;
				}
				try {
					user.accept(dialog);
				} catch (Throwable e) {
					// Closing the dialog on failure lets opener return so the failure can be
					// rethrown: Errors such as AssertionError as they are, anything else wrapped
					// in an AssertionError.
					failure[0] = e;
					dialog.close();
				}
			}
		});
		opener.run();
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		} else if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Replaces text in the server's data file the way an editor saves, and waits for the server to read it. */
	static void editData(String from, String to) throws Exception {
		Path data = Paths.get(System.getProperty("alarm.data"));
		String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		if (!text.contains(from)) {
			fail("data file lacks " + from);
		}
		// The temporary file sits beside the data file, so the atomic move is a rename on one file
		// system and a reader never sees a half-written file.
		Path temporary = data.resolveSibling("alarms.tmp");
		Files.write(temporary, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
		Files.move(temporary, data, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
		spin(2500);
	}
}
