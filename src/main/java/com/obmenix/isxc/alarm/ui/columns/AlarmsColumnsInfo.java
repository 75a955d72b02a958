/*
 * Builds the twelve columns of the active alarms tree viewer and their sorting comparators.
 * createColumns refills a static title-to-comparator map with one entry per column, then lists the
 * columns and passes them to a new instance keyed by a fixed configuration name; getComparator
 * answers from that map. Seven columns are AlarmColumn instances that carry older ids 0 to 6
 * through ILegacyColumn. The suppression, comment, type, location and label columns are plain
 * ColumnInfo with no older id.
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
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmSensorComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmSeverityComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmStartTimeComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmSuppressionComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlarmTypeComparator;
import com.obmenix.isxc.alarm.ui.views.comparators.AlertInvertableComparator;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmClipPresentLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmCommentLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDescriptionLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceLabelLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceLocationLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmParentIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmSensorLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmSeverityLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmStartTimeLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmSuppressionLabelProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmTypeLabelProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.isxc.widgetutils.views.columns.ColumnsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;

public class AlarmsColumnsInfo extends ColumnsInfo {

    /**
     * Passed to the ColumnsInfo constructor as the key; it differs from the history view's key, so
     * each view keeps its own configuration.
     */
    private static final String COLUMN_CONFIGURATION_KEY = "AlarmsView_Column_Configurataion"; //$NON-NLS-1$
    /**
     * Static and replaced by each createColumns call; until the first call it is null, and
     * getComparator would throw.
     */
    private static Map<String, AlertInvertableComparator> comparatorMap;

    public AlarmsColumnsInfo(TreeViewer viewer, String key) {
        super(viewer, key);
    }

    /**
     * Unlike the history factory, this takes no device service. Every device-based provider
     * fetches IDeviceService from the workbench, so a running workbench is required.
     */
    public static AlarmsColumnsInfo createColumns(TreeViewer viewer) {

        // Each column below has one entry here under its title; a column whose title had no entry
        // would get null from getComparator.
        comparatorMap = new HashMap<String, AlertInvertableComparator>();

        comparatorMap.put(Messages.alarmDescriptionColumnLabel, new AlarmDescriptionComparator());
        comparatorMap.put(Messages.alarmSuppressionColumnLabel, new AlarmSuppressionComparator());
        comparatorMap.put(Messages.severityColumnLabel, new AlarmSeverityComparator());
        comparatorMap.put(Messages.alarmCommentColumnLabel, new AlarmCommentComparator());
        comparatorMap.put(Messages.deviceIpColumnLabel, new AlarmIpAddressComparator());
        comparatorMap.put(Messages.alarmTypeColumnLabel, new AlarmTypeComparator());
        comparatorMap.put(Messages.deviceLocationColumnLabel, new AlarmLocationComparator());
        comparatorMap.put(Messages.parentIpColumnLabel, new AlarmParentIpAddressComparator());
        comparatorMap.put(Messages.alarmStartTimeColumnLabel, new AlarmStartTimeComparator());
        comparatorMap.put(Messages.alarmSensorColumnLabel, new AlarmSensorComparator());
        comparatorMap.put(Messages.alarmHashClipColumnLabel, new AlarmClipPresentComparator());
        comparatorMap.put(Messages.deviceLabelColumnLabel, new AlarmLabelComparator());

        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

        // Older ids follow the order of the AlarmColumn entries: clip present 0, description 1,
        // severity 2, device IP 3, parent IP 4, start time 5, sensor 6.
        columns.add(new AlarmColumn(
            "clipPresentColumn",
            "0",
            Messages.alarmHashClipColumnLabel,
            50,
            new AlarmClipPresentLabelProvider(viewer)));

        // Plain ColumnInfo entries pass null as the fifth constructor argument, the same value
        // AlarmColumn passes to its super constructor.
        columns.add(new ColumnInfo(
            "suppressionColumn",
            Messages.alarmSuppressionColumnLabel,
            50,
            new AlarmSuppressionLabelProvider(viewer),
            null));

        // The widest column at 400, against 50 to 150 for the rest.
        columns.add(new AlarmColumn(
            "descriptionColumn",
            "1",
            Messages.alarmDescriptionColumnLabel,
            400,
            new AlarmDescriptionLabelProvider(viewer)));

        columns.add(new ColumnInfo("commentColumn",
            Messages.alarmCommentColumnLabel,
            50,
            new AlarmCommentLabelProvider(viewer), null));

        columns.add(new AlarmColumn(
            "severityColumn",
            "2",
            Messages.severityColumnLabel,
            100,
            new AlarmSeverityLabelProvider(viewer)));

        columns.add(new AlarmColumn(
            "deviceIPColumn",
            "3",
            Messages.deviceIpColumnLabel,
            150,
            new AlarmDeviceIpLabelProvider(viewer,
                PlatformUI.getWorkbench().getService(IDeviceService.class))));

        columns.add(new ColumnInfo(
            "alarmTypeColumn",
            Messages.alarmTypeColumnLabel,
            150,
            new AlarmTypeLabelProvider(viewer),
            null));

        columns.add(new ColumnInfo(
            "deviceLocationColumn",
            Messages.deviceLocationColumnLabel,
            150,
            new AlarmDeviceLocationLabelProvider(viewer,
                PlatformUI.getWorkbench().getService(IDeviceService.class)),
            null));

        columns.add(new ColumnInfo("deviceLabelColumn",
            Messages.deviceLabelColumnLabel,
            150,
            new AlarmDeviceLabelLabelProvider(viewer,
                PlatformUI.getWorkbench().getService(IDeviceService.class)),
            null));

        columns.add(new AlarmColumn(
            "parentIPColumn",
            "4",
            Messages.parentIpColumnLabel,
            150,
            new AlarmParentIpLabelProvider(viewer, PlatformUI.getWorkbench()
                .getService(IDeviceService.class))));

        // Start time comes after the device columns here, whereas the history view lists it first.
        columns.add(new AlarmColumn(
            "startTimeColumn",
            "5",
            Messages.alarmStartTimeColumnLabel,
            150,
            new AlarmStartTimeLabelProvider(viewer)));

        columns.add(new AlarmColumn(
            "sensorLabelColumn",
            "6",
            Messages.alarmSensorColumnLabel,
            100,
            new AlarmSensorLabelProvider(viewer)));

        // The base class's createColumns receives the full list before the instance is returned.
        AlarmsColumnsInfo result = new AlarmsColumnsInfo(viewer, COLUMN_CONFIGURATION_KEY);
        result.createColumns(columns);
        return result;
    }

    @Override
    public AlertInvertableComparator getComparator(String columnTitle) {
        // Lookup uses the title, so a call made with a column id such as descriptionColumn finds
        // nothing and returns null.
        return comparatorMap.get(columnTitle);
    }
}
