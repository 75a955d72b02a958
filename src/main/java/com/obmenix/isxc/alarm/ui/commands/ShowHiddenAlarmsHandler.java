/*
 * Passes the pressed state of the triggering tool item to the alarms view, which shows or hides
 * hidden alarms accordingly.
 */
package com.obmenix.isxc.alarm.ui.commands;

import com.obmenix.isxc.alarm.ui.views.AlarmsView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public class ShowHiddenAlarmsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The trigger must be an SWT Event whose widget is a ToolItem; for a toggle item, pressed
		// gives true and released gives false.
		boolean status = ((ToolItem) ((Event) event.getTrigger()).widget).getSelection();
		AlarmsView view = (AlarmsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.alarm.ui.views.alarmsview");
		view.showHiddenAlarms(status);

		return null;
	}

}
