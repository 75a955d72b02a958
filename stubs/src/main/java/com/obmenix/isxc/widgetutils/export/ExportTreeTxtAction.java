/* Stand-in for the client's widget library: exports a tree's rows as tab-separated text. */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.viewers.TreeViewer;

public class ExportTreeTxtAction extends ExportTreeAction {
	public ExportTreeTxtAction(TreeViewer viewer, IViewerExportProvider provider) {
		super("Export to text...", viewer, provider, "txt", "\t");
	}

	@Override
	String field(String text) {
		return text;
	}
}
