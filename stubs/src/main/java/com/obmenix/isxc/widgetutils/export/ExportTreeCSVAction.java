/* Stand-in for the client's widget library: exports a tree's rows as comma-separated values. */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TreeViewer;

public class ExportTreeCSVAction extends ExportTreeAction {
	public ExportTreeCSVAction(TreeViewer viewer, IViewerExportProvider provider) {
		super("Export to CSV...", viewer, provider, "csv", ",");
	}

	/** Quoted, with quotes doubled, when it holds a comma, a quote or a line break. */
	@Override
	String field(String text) {
		if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
			return '"' + text.replace("\"", "\"\"") + '"';
		}
		return text;
	}
}
