/* Stand-in for the client's widget library: the current page and page count of a paged report; observers hear of changes. */
package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class ReportPageObservable extends Observable {
	private long page = 1;
	private long totalPages;

	public long getPage() {
		return page;
	}

	/** Pages count from 1. */
	public void setPage(long page) {
		if (this.page != page) {
			this.page = page;
			setChanged();
			notifyObservers();
		}
	}

	public long getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(long totalPages) {
		if (this.totalPages != totalPages) {
			this.totalPages = totalPages;
			setChanged();
			notifyObservers();
		}
	}
}
