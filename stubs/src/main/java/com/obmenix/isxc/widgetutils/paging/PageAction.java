/* Stand-in for the client's widget library: base of the actions that move a paged report to another page. */
package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;

@SuppressWarnings("deprecation")
abstract class PageAction extends Action implements Observer {
	protected final ReportPageObservable pages;

	PageAction(String text, ReportPageObservable pages) {
		super(text);
		setToolTipText(text);
		this.pages = pages;
		pages.addObserver(this);
		update(pages, null);
	}

	/** The page this action moves to. */
	abstract long targetPage();

	@Override
	public void run() {
		pages.setPage(targetPage());
	}

	/** Enabled only when the target is an existing page other than the current one. */
	@Override
	public void update(Observable observable, Object arg) {
		long target = targetPage();
		setEnabled(target >= 1 && target <= pages.getTotalPages() && target != pages.getPage());
	}
}
