/*
 * Column definition that carries an older column id, returned through ILegacyColumn, alongside the
 * id, title, width and label provider passed to ColumnInfo.
 */
package com.obmenix.isxc.alarm.ui.columns;

import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ILegacyColumn;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class AlarmColumn extends ColumnInfo implements ILegacyColumn {

    private final String oldId;

    public AlarmColumn(String columnId, String oldId, String title, int width, ColumnLabelProvider labelProvider) {
        super(columnId, title, width, labelProvider, null);

        this.oldId = oldId;
    }

    @Override
    public String getOldColumnId() {
        return oldId;
    }
}
