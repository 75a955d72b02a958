/* Stand-in for the client's widget library: moves a paged report to the previous page. */
package com.obmenix.isxc.widgetutils.paging;

public class PreviousPageAction extends PageAction {
	public PreviousPageAction(ReportPageObservable pages) {
		super("Previous page", pages);
	}

	@Override
	long targetPage() {
		return pages.getPage() - 1;
	}
}
