package com.obmenix.isxc.alarm.ui.commands;

import com.obmenix.isxc.alarm.ui.views.HistoricalAlarmsView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles the user command to show past and present alarms.
 */
public class ShowAlarmsHandler extends AbstractHandler {
	/**
	 * Command parameter naming the view whose selection is handed to the historical alarms view.
	 */
	private static final String ACTIVE_VIEW_PARAM = "com.obmenix.isxc.alarm.ui.viewId";

	/** @see AbstractHandler#execute(ExecutionEvent) */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With any other application context nothing happens and the command returns null.
		if (event.getApplicationContext() instanceof IEvaluationContext) {
			IWorkbenchSite site = HandlerUtil.getActiveSite(event);
			IWorkbenchPage page = site.getPage();
			String viewId = event.getParameter(ACTIVE_VIEW_PARAM);
			// The selection is read before the view lookup, so it reflects the source view rather
			// than the historical one.
			ISelection selection = page.getSelection(viewId);

			try {
				IViewPart view = page.findView("com.obmenix.isxc.alarm.ui.historicalalarmsview");
				// A newly opened view does not receive this selection; only an already open view
				// gets changeShowHistory.
				if (view == null) {
					// If the view does not exist, then create it
					page.showView("com.obmenix.isxc.alarm.ui.historicalalarmsview");
				} else {
					// If the view already exists, change the variables and bring it forward
					HistoricalAlarmsView alarmView = (HistoricalAlarmsView) view;
					alarmView.changeShowHistory(selection);
					page.bringToTop(view);
				}
			} catch (PartInitException e) {
				// Wrapped so the command framework reports the failure to open the view.
				throw new ExecutionException("Unable to open historical alarms view!", e);
			}
		}
		return null;
	}
}
