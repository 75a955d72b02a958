/* Stand-in for the client's widget library: writes a tree's column texts for the export provider's rows to a chosen file. */
package com.obmenix.isxc.widgetutils.export;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TreeColumn;

abstract class ExportTreeAction extends Action {
	private final TreeViewer viewer;
	private final IViewerExportProvider provider;
	private final String extension;
	private final String separator;

	ExportTreeAction(String text, TreeViewer viewer, IViewerExportProvider provider, String extension, String separator) {
		super(text);
		this.viewer = viewer;
		this.provider = provider;
		this.extension = extension;
		this.separator = separator;
	}

	/** The text as written in one field. */
	abstract String field(String text);

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(viewer.getControl().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*." + extension, "*.*" });
		dialog.setOverwrite(true);
		if (provider.getDefaultFileName() != null) {
			dialog.setFileName(provider.getDefaultFileName());
		}
		String path = dialog.open();
		if (path != null) {
			try {
				export(path);
			} catch (IOException e) {
				MessageDialog.openError(viewer.getControl().getShell(), getText(), e.getMessage());
			}
		}
	}

	/** Writes a header of the column titles, then one line per element of provider.getData(), in UTF-8. */
	public void export(String path) throws IOException {
		TreeColumn[] columns = viewer.getTree().getColumns();
		try (Writer out = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
			String[] titles = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				titles[i] = columns[i].getText();
			}
			writeLine(out, titles);
			for (Object element : provider.getData()) {
				String[] texts = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					CellLabelProvider labelProvider = viewer.getLabelProvider(i);
					texts[i] = labelProvider instanceof ILabelProvider ? ((ILabelProvider) labelProvider).getText(element) : null;
				}
				writeLine(out, texts);
			}
		}
	}

	private void writeLine(Writer out, String[] texts) throws IOException {
		for (int i = 0; i < texts.length; i++) {
			if (i > 0) {
				out.write(separator);
			}
			out.write(field(texts[i] == null ? "" : texts[i]));
		}
		out.write(System.lineSeparator());
	}
}
