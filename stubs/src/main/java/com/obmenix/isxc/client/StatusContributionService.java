/* Stand-in for the host application: keeps actions in the workbench window's status line, shown or hidden. */
package com.obmenix.isxc.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;

import com.obmenix.isxc.client.services.IStatusContributionService;

public class StatusContributionService implements IStatusContributionService {
	private final Map<IAction, ActionContributionItem> items = new LinkedHashMap<>();
	private IStatusLineManager statusLineManager;

	/* Called by the window once its status line exists; items asked for before then are added now. */
	public void setStatusLineManager(IStatusLineManager manager) {
		statusLineManager = manager;
		items.values().forEach(manager::add);
		manager.update(true);
	}

	@Override
	public void showActionContribution(IAction action) {
		item(action).setVisible(true);
		update(true);
	}

	@Override
	public void hideActionContribution(IAction action) {
		item(action).setVisible(false);
		update(true);
	}

	@Override
	public void update(boolean force) {
		if (statusLineManager != null) {
			statusLineManager.update(force);
		}
	}

	private ActionContributionItem item(IAction action) {
		return items.computeIfAbsent(action, a -> {
			ActionContributionItem item = new ActionContributionItem(a);
			item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			if (statusLineManager != null) {
				statusLineManager.add(item);
			}
			return item;
		});
	}
}
