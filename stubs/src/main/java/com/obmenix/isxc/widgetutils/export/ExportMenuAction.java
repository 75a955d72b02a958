/* Stand-in for the client's widget library: a drop-down tool bar button listing export actions. */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class ExportMenuAction extends Action implements IMenuCreator {
	private final MenuManager menuManager = new MenuManager();
	private IAction defaultAction;

	public ExportMenuAction(String text, String toolTip) {
		super(text, IAction.AS_DROP_DOWN_MENU);
		setToolTipText(toolTip);
		setMenuCreator(this);
	}

	/** Holds the drop-down's items. */
	public MenuManager getMenuManager() {
		return menuManager;
	}

	/** The action run when the button itself is pressed. */
	public void setDefaultAction(IAction defaultAction) {
		this.defaultAction = defaultAction;
	}

	@Override
	public void run() {
		if (defaultAction != null) {
			defaultAction.run();
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		return menuManager.createContextMenu(parent);
	}

	@Override
	public Menu getMenu(Menu parent) {
		Menu menu = new Menu(parent);
		for (IContributionItem item : menuManager.getItems()) {
			item.fill(menu, -1);
		}
		return menu;
	}

	@Override
	public void dispose() {
		menuManager.dispose();
	}
}
