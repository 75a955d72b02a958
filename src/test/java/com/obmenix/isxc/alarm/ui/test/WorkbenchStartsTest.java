/* Smoke test of the harness: the workbench window is open and shows the alarms view. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertNotNull;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class WorkbenchStartsTest {
	@Test
	public void alarmsViewIsShown() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assertNotNull(window);
		assertNotNull(window.getActivePage().findView("com.obmenix.isxc.alarm.ui.views.alarmsview"));
	}
}
