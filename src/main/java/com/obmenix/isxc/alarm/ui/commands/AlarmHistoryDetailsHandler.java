/*
 * Runs the alarm properties action for the active site when the historical alarms view on its page
 * reports a selection.
 */
package com.obmenix.isxc.alarm.ui.commands;

import com.obmenix.isxc.alarm.ui.views.actions.AlarmPropertiesAction;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class AlarmHistoryDetailsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (HandlerUtil.getActiveSite(event).getPage().getSelection("com.obmenix.isxc.alarm.ui.historicalalarmsview") != null) {
			// The check reads the historical view's selection, but the action receives the active
			// site's selection provider.
			new AlarmPropertiesAction(HandlerUtil.getActiveSite(event), HandlerUtil.getActiveSite(event).getSelectionProvider()).run();
		}

		return null;
	}

}
