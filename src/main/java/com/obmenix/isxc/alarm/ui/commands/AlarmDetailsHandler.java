/*
 * Runs the alarm properties action against the current selection of the alarms view on the active
 * page.
 */
package com.obmenix.isxc.alarm.ui.commands;

import com.obmenix.isxc.alarm.ui.views.AlarmsView;
import com.obmenix.isxc.alarm.ui.views.actions.AlarmPropertiesAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

public class AlarmDetailsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The view is only looked up, never opened, by this handler.
		AlarmsView view = (AlarmsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.alarm.ui.views.alarmsview");
		if (view.getViewSite().getSelectionProvider().getSelection() != null) {
			// The action gets the view's own site and selection provider, so it works on that
			// view's selection.
			new AlarmPropertiesAction(view.getViewSite(), view.getViewSite().getSelectionProvider()).run();
		}
		return null;
	}

}
