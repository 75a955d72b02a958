/* Stand-in for the client's widget library: keeps the rows whose column texts contain the filter text, ignoring case. */
package com.obmenix.isxc.widgetutils.views;

import java.util.Locale;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TreeViewFilter extends ViewerFilter {
	private String filterText;
	private final int[] columns;
	private final TreeViewer viewer;

	/** columns: the indexes of the columns searched, null for all columns. */
	public TreeViewFilter(String filterText, int[] columns, TreeViewer viewer) {
		this.columns = columns;
		this.viewer = viewer;
		setFilterText(filterText);
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText.toLowerCase(Locale.ROOT);
	}

	/** True when the text is empty or a searched column's label text contains it. */
	public boolean select(Object element) {
		if (filterText.isEmpty()) {
			return true;
		}
		int count = columns == null ? viewer.getTree().getColumnCount() : columns.length;
		for (int i = 0; i < count; i++) {
			CellLabelProvider provider = viewer.getLabelProvider(columns == null ? i : columns[i]);
			if (provider instanceof ILabelProvider) {
				String text = ((ILabelProvider) provider).getText(element);
				if (text != null && text.toLowerCase(Locale.ROOT).contains(filterText)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return select(element);
	}
}
