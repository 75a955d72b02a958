/* Stand-in for the client's widget library: moves a paged report to the first page. */
package com.obmenix.isxc.widgetutils.paging;

public class FirstPageAction extends PageAction {
	public FirstPageAction(ReportPageObservable pages) {
		super("First page", pages);
	}

	@Override
	long targetPage() {
		return 1;
	}
}
