/*
 * Builds the thirteen columns of the alarm history tree viewer and the comparators used to sort
 * them. createColumns fills a static map from each column's localized title to its comparator. It
 * then lists the columns with their ids, widths and label providers and hands them to a new
 * instance keyed by a fixed configuration name. getComparator later looks up sorting by column
 * title in that map. Because the map is static, each call to createColumns replaces it for every
 * instance.
 */
package com.obmenix.isxc.alarm.ui.columns;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmClipPresentComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmCommentComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmDescriptionComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmIpAddressComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmLabelComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmLocationComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmParentIpAddressComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmResolvedTimeComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmSensorComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmSeverityComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmStartTimeComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmStatusComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmTypeComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlertInvertableComparator;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmClipPresentLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmCommentLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDescriptionLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceLabelLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceLocationLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmParentIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmResolvedTimeLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmSensorLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmSeverityLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmStartTimeLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmStatusLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmTypeLabelProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;

public class AlarmHistoryColumnsInfo extends ColumnsInfo {

    /**
     * Passed to the ColumnsInfo constructor as the column order key; it differs from the alarms
     * view's key, so the two views keep separate configurations.
     */
    private static final String COLUMN_CONFIGURATION_KEY = "AlarmHistoryView_Column_Configurataion"; //$NON-NLS-1$
    /**
     * Maps column title to comparator. It is null until createColumns runs, so calling
     * getComparator before then throws a NullPointerException.
     */
    private static Map<String, AlertInvertableComparator> comparatorMap;

    /**
     * Accepts any ColumnViewer, while the factory below always supplies a TreeViewer.
     */
    public AlarmHistoryColumnsInfo(ColumnViewer viewer, String columnOrderKey) {
        super(viewer, columnOrderKey);
    }

    /**
     * Needs a running workbench, because the device label provider fetches its service from
     * PlatformUI.
     */
    public static AlarmHistoryColumnsInfo createColumns(TreeViewer viewer, IDeviceService deviceService) {

        // Keys are the displayed titles, not the column ids, so two columns whose titles had the
        // same text would share one entry.
        comparatorMap = new HashMap<String, AlertInvertableComparator>();
        comparatorMap.put(Messages.alarmStartTimeColumnLabel, new AlarmStartTimeComparator());
        comparatorMap.put(Messages.alarmResolvedTimeColumnLabel, new AlarmResolvedTimeComparator());
        comparatorMap.put(Messages.activeInactiveColumnLabel, new AlarmStatusComparator());
        comparatorMap.put(Messages.alarmDescriptionColumnLabel, new AlarmDescriptionComparator());
        comparatorMap.put(Messages.alarmCommentColumnLabel, new AlarmCommentComparator());
        comparatorMap.put(Messages.alarmHashClipColumnLabel, new AlarmClipPresentComparator());
        comparatorMap.put(Messages.severityColumnLabel, new AlarmSeverityComparator());
        comparatorMap.put(Messages.deviceIpColumnLabel, new AlarmIpAddressComparator());
        comparatorMap.put(Messages.alarmTypeColumnLabel, new AlarmTypeComparator());
        comparatorMap.put(Messages.deviceLocationColumnLabel, new AlarmLocationComparator());
        comparatorMap.put(Messages.parentIpColumnLabel, new AlarmParentIpAddressComparator());
        comparatorMap.put(Messages.alarmSensorColumnLabel, new AlarmSensorComparator());
        comparatorMap.put(Messages.deviceLabelColumnLabel, new AlarmLabelComparator());

        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        columns.add(new ColumnInfo("alarmStartTimeColumnLabel",
            Messages.alarmStartTimeColumnLabel,
            150,
            new AlarmStartTimeLabelProvider(viewer),
            null));
        columns.add(new ColumnInfo("alarmResolvedTimeColumnLabel",
            Messages.alarmResolvedTimeColumnLabel,
            150,
            new AlarmResolvedTimeLabelProvider(viewer),
            null));

        columns.add(new ColumnInfo("activeInactiveColumnLabel",
            Messages.activeInactiveColumnLabel,
            70,
            new AlarmStatusLabelProvider(viewer),
            null));

        columns.add(new ColumnInfo("alarmDescriptionColumnLabel",
            Messages.alarmDescriptionColumnLabel,
            300,
            new AlarmDescriptionLabelProvider(viewer),
            null));

        // The id commentColumn matches the comment column id in the alarms view instead of
        // following the label-name pattern used by its neighbours here.
        columns.add(new ColumnInfo("commentColumn", Messages.alarmCommentColumnLabel, 50,
            new AlarmCommentLabelProvider(viewer), null));

        columns.add(new ColumnInfo("alarmHashClipColumnLabel",
            Messages.alarmHashClipColumnLabel,
            60,
            new AlarmClipPresentLabelProvider(viewer),
            null));

        columns.add(new ColumnInfo("severityColumnLabel",
            Messages.severityColumnLabel,
            120,
            new AlarmSeverityLabelProvider(viewer),
            null));

        // Device-based providers receive the deviceService argument; the device label column below
        // fetches IDeviceService from the workbench instead.
        columns.add(new ColumnInfo("deviceIpColumnLabel",
            Messages.deviceIpColumnLabel,
            200,
            new AlarmDeviceIpLabelProvider(viewer, deviceService),
            null));

        columns.add(new ColumnInfo("alarmTypeColumnLabel",
            Messages.alarmTypeColumnLabel,
            150,
            new AlarmTypeLabelProvider(viewer),
            null));

        columns.add(new ColumnInfo("deviceLocationColumnLabel",
            Messages.deviceLocationColumnLabel,
            150,
            new AlarmDeviceLocationLabelProvider(viewer, deviceService),
            null));

        // The id deviceLabelColumn is shared with the alarms view's label column.
        columns.add(new ColumnInfo("deviceLabelColumn",
            Messages.deviceLabelColumnLabel,
            150,
            new AlarmDeviceLabelLabelProvider(viewer,
                PlatformUI.getWorkbench().getService(IDeviceService.class)),
            null));

        columns.add(new ColumnInfo("parentIpColumnLabel",
            Messages.parentIpColumnLabel,
            200,
            new AlarmParentIpLabelProvider(viewer, deviceService),
            null));

        columns.add(new ColumnInfo("alarmSensorColumnLabel",
            Messages.alarmSensorColumnLabel,
            200,
            new AlarmSensorLabelProvider(viewer),
            null));

        // The base class's createColumns receives the full list before the instance is returned to
        // the caller.
        AlarmHistoryColumnsInfo result = new AlarmHistoryColumnsInfo(viewer, COLUMN_CONFIGURATION_KEY);
        result.createColumns(columns);
        return result;
    }

    @Override
    public AlertInvertableComparator getComparator(String columnTitle) {
        // A title with no entry yields null.
        return comparatorMap.get(columnTitle);
    }
}
