/* Stand-in for the client's widget library: a column that also has an id from an older column configuration. */
package com.obmenix.isxc.widgetutils.views.columns;

public interface ILegacyColumn {
	String getOldColumnId();
}
