/* Stand-in for the client's widget library: the definition of one tree column. */
package com.obmenix.isxc.widgetutils.views.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ColumnInfo {
	private final String id;
	private final String title;
	private final int width;
	private final ColumnLabelProvider labelProvider;
	private final String toolTip;

	/** toolTip may be null for none; width is in pixels. */
	public ColumnInfo(String id, String title, int width, ColumnLabelProvider labelProvider, String toolTip) {
		this.id = id;
		this.title = title;
		this.width = width;
		this.labelProvider = labelProvider;
		this.toolTip = toolTip;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public ColumnLabelProvider getLabelProvider() {
		return labelProvider;
	}

	public String getToolTip() {
		return toolTip;
	}
}
