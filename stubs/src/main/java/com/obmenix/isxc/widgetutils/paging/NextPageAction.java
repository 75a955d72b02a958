/* Stand-in for the client's widget library: moves a paged report to the next page. */
package com.obmenix.isxc.widgetutils.paging;

public class NextPageAction extends PageAction {
	public NextPageAction(ReportPageObservable pages) {
		super("Next page", pages);
	}

	@Override
	long targetPage() {
		return pages.getPage() + 1;
	}
}
