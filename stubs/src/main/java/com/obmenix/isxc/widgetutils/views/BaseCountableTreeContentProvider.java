/* Stand-in for the client's widget library: a flat tree content provider that keeps its rows, filters and sorts them, and counts both. */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public abstract class BaseCountableTreeContentProvider implements ITreeContentProvider {
	/** Every row; subclasses fill it. */
	protected List<Object> input = new ArrayList<>();
	/** The rows shown: input passed through the filter bar's filter, then sorted; set by dataChanged(). */
	protected List<Object> filteredInput = new ArrayList<>();

	private Comparator<?> comparator;
	private TreeViewFilter filter;
	private CustomViewerFilterBar filterBar;

	public void setComparator(Comparator<?> comparator) {
		this.comparator = comparator;
	}

	void setFilter(TreeViewFilter filter) {
		this.filter = filter;
	}

	void setFilterBar(CustomViewerFilterBar filterBar) {
		this.filterBar = filterBar;
	}

	/** Recomputes filteredInput from input and updates the filter bar's count label. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void dataChanged() {
		List<Object> result = new ArrayList<>();
		for (Object element : input) {
			if (filter == null || filter.select(element)) {
				result.add(element);
			}
		}
		if (comparator != null) {
			result.sort((Comparator) comparator);
		}
		filteredInput = result;
		if (filterBar != null) {
			filterBar.updateLabel();
		}
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}
}
