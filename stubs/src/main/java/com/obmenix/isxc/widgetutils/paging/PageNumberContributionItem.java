/* Stand-in for the client's widget library: a tool bar item showing "Page X of Y" of a paged report. */
package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

@SuppressWarnings("deprecation")
public class PageNumberContributionItem extends ContributionItem implements Observer {
	private final ReportPageObservable pages;
	private ToolItem item;
	private Label label;

	public PageNumberContributionItem(ReportPageObservable pages) {
		this.pages = pages;
		pages.addObserver(this);
	}

	@Override
	public void fill(ToolBar parent, int index) {
		item = index >= 0 ? new ToolItem(parent, SWT.SEPARATOR, index) : new ToolItem(parent, SWT.SEPARATOR);
		label = new Label(parent, SWT.CENTER);
		item.setControl(label);
		showPage();
	}

	private void showPage() {
		if (label != null && !label.isDisposed()) {
			label.setText("Page " + pages.getPage() + " of " + pages.getTotalPages());
			item.setWidth(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 8);
		}
	}

	/** Observer notifications may come from any thread; the label is updated on the UI thread. */
	@Override
	public void update(Observable observable, Object arg) {
		Display.getDefault().asyncExec(this::showPage);
	}

	@Override
	public void dispose() {
		pages.deleteObserver(this);
	}
}
