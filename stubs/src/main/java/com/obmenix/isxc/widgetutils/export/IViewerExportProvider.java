/* Stand-in for the client's widget library: supplies the rows and the suggested file name of a viewer export. */
package com.obmenix.isxc.widgetutils.export;

import java.util.Collection;

public interface IViewerExportProvider {
	/** The elements to export, one row each. */
	Collection<?> getData();

	/** The file name offered in the save dialog, or null for none. */
	String getDefaultFileName();
}
