/* Stand-in for the host application: shows and hides actions in the workbench window's status line, a workbench service. */
package com.obmenix.isxc.client.services;

import org.eclipse.jface.action.IAction;

public interface IStatusContributionService {
	void showActionContribution(IAction action);

	void hideActionContribution(IAction action);

	void update(boolean force);
}
