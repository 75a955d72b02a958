/* Stand-in for the client's widget library: moves a paged report to the last page. */
package com.obmenix.isxc.widgetutils.paging;

public class LastPageAction extends PageAction {
	public LastPageAction(ReportPageObservable pages) {
		super("Last page", pages);
	}

	@Override
	long targetPage() {
		return pages.getTotalPages();
	}
}
