/* Stand-in for the client's widget library: a comparator whose order SWT.UP (ascending) or SWT.DOWN (descending) picks. */
package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.swt.SWT;

public abstract class InvertableComparator<T> implements Comparator<T> {
	private static final Collator BASE = Collator.getInstance();

	/** Locale-aware text order; a null string sorts as "". */
	protected final Comparator<String> collator = (a, b) -> BASE.compare(a == null ? "" : a, b == null ? "" : b);

	private int direction = SWT.UP;

	public void setSortDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int compare(T a, T b) {
		int result = compareObjs(a, b);
		return direction == SWT.DOWN ? -result : result;
	}

	protected abstract int compareObjs(T a, T b);
}
