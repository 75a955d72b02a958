/* Stand-in for the client's widget library: creates a tree viewer's columns and gives each column title's comparator. */
package com.obmenix.isxc.widgetutils.views.columns;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;

import com.obmenix.isxc.widgetutils.comparators.InvertableComparator;

public abstract class ColumnsInfo {
	private final ColumnViewer viewer;
	private final List<ColumnInfo> columns = new ArrayList<>();

	/** The viewer must be a TreeViewer; columnOrderKey (the saved column configuration's name) is not used. */
	public ColumnsInfo(ColumnViewer viewer, String columnOrderKey) {
		this.viewer = viewer;
	}

	/** Adds one column per entry, in list order, with its title, width, tool tip and label provider. */
	public void createColumns(List<ColumnInfo> infos) {
		for (ColumnInfo info : infos) {
			TreeViewerColumn column = new TreeViewerColumn((TreeViewer) viewer, SWT.NONE);
			column.getColumn().setText(info.getTitle());
			column.getColumn().setWidth(info.getWidth());
			column.getColumn().setToolTipText(info.getToolTip());
			column.setLabelProvider(info.getLabelProvider());
			columns.add(info);
		}
	}

	/** The columns created so far, in order. */
	public List<ColumnInfo> getColumns() {
		return columns;
	}

	/** The comparator for the column with this title, or null. */
	public abstract InvertableComparator<?> getComparator(String columnTitle);
}
