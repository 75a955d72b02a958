/* Stand-in for the client's widget library: a filter field over a tree and a label counting the rows shown. */
package com.obmenix.isxc.widgetutils.views;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CustomViewerFilterBar extends Composite {
	private final StyledText filterText;
	private final Label countLabel;
	private String labelFormat = "{0} of {1}";
	private BaseCountableTreeContentProvider contentProvider;
	private TreeViewFilter filter;
	private TreeViewer viewer;

	public CustomViewerFilterBar(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		filterText = new StyledText(this, SWT.SINGLE | SWT.BORDER);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		countLabel = new Label(this, SWT.NONE);
		countLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		filterText.addModifyListener(e -> {
			if (filter != null) {
				filter.setFilterText(filterText.getText().trim());
			}
			if (viewer != null) {
				viewer.refresh();
			}
		});
	}

	public StyledText getFilterText() {
		return filterText;
	}

	/** A MessageFormat pattern: {0} is the number of rows shown, {1} the number of all rows. Default "{0} of {1}". */
	public void setLabelFormat(String labelFormat) {
		this.labelFormat = labelFormat;
		updateLabel();
	}

	public void setContentProvider(BaseCountableTreeContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		contentProvider.setFilterBar(this);
		contentProvider.setFilter(filter);
		updateLabel();
	}

	public BaseCountableTreeContentProvider getContentProvider() {
		return contentProvider;
	}

	/** The filter given the field's text; the content provider applies it in dataChanged(). */
	public void setFilter(TreeViewFilter filter) {
		this.filter = filter;
		filter.setFilterText(filterText.getText().trim());
		if (contentProvider != null) {
			contentProvider.setFilter(filter);
		}
	}

	/** The viewer refreshed when the text changes. */
	public void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/** Sets data on the filter field, e.g. a name for UI tests. */
	public void setFilterData(String key, Object value) {
		filterText.setData(key, value);
	}

	void updateLabel() {
		if (contentProvider != null && !countLabel.isDisposed()) {
			countLabel.setText(MessageFormat.format(labelFormat, contentProvider.filteredInput.size(), contentProvider.input.size()));
			layout();
		}
	}
}
