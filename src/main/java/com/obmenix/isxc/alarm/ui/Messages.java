/*
 * Binds each public static String field to the key of the same name in the properties bundle when
 * the class first loads, so every field holds its text before any code reads it. The match is by
 * exact field name, so renaming a field or a key without the other shows up only at run time.
 */
package com.obmenix.isxc.alarm.ui;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's texts, read from messages.properties beside this class.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS also looks for locale variants of it.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.alarm.ui.messages"; //$NON-NLS-1$

	public static String AlarmDetailsDescriptionTitle;
	public static String AlarmsViewRecActionHeading;
	public static String AlarmsViewUserDescHeading;
	/**
	 * Title of AcknowledgmentDialog's shell.
	 */
	public static String acknowledgeAlarmsTitle;
	public static String active;
	public static String activeInactiveColumnLabel;
	public static String addCommentButtonLabel;
	public static String addCommentHereText;
	public static String alarmCommentColumnLabel;
	public static String alarmDescriptionColumnLabel;
	public static String alarmDetailsPropertyPageHeader;
	public static String alarmDetailsSectionHeader;
	public static String alarmHashClipColumnLabel;
	public static String alarmHiddenLabel;
	public static String alarmHistoryDeviceTitle;
	public static String alarmHistoryGroupTitle;
	public static String alarmHistoryMultipleTitle;
	public static String alarmOccurredText;
	public static String alarmResolvedText;
	public static String alarmResolvedTimeColumnLabel;
	public static String alarmSensorColumnLabel;
	public static String alarmStartTimeColumnLabel;
	public static String alarmSuppressionColumnLabel;
	public static String alarmTypeColumnLabel;
	public static String alarmTypeLabel;
	public static String alarmUnhiddenLabel;
	public static String alertInvalidDateSelectionEndBeforeStartMessage;
	public static String alertInvalidDateSelectionTitle;
	public static String allAlarmItemsShown;
	public static String and;
	public static String clickAlarmStatusTooltip;
	/**
	 * AcknowledgmentDialog shows this title together with commentLimitPropertyPageMessage when the
	 * service refuses a call; the tests expect the title to read "Comment Limit Reached".
	 */
	public static String commentLimitExceededTitle;
	public static String commentLimitPropertyPageMessage;
	public static String critical;
	public static String deleteCommentLabel;
	public static String deleteCommentMessage;
	public static String deviceIpColumnLabel;
	public static String deviceLabel;
	public static String deviceLabelColumnLabel;
	public static String deviceLocationColumnLabel;
	public static String error;
	public static String exportAlarmHistoryLabel;
	public static String failure;
	public static String genericErrorMessage;
	/**
	 * The tests find the dialog's radios by these label texts, such as "Hide the alarms", so
	 * changing a value breaks them.
	 */
	public static String hideAlarmsLabel;
	public static String locationLabel;
	public static String manualResolveMessage;
	public static String noAlarmCommentsText;
	public static String noAlarmsLabel;
	public static String normal;
	public static String notAddressable;
	public static String notResolved;
	public static String notificationSuppressedLabel;
	public static String notificationUnsuppressedLabel;
	/**
	 * Label above AcknowledgmentDialog's comment box. The box's text is passed with every status
	 * call, even when it is empty.
	 */
	public static String optionalCommentLabel;
	public static String parentIpColumnLabel;
	public static String recommendedActionLabel;
	public static String recommendedActionSplitter;
	public static String resolveAlarmLabel;
	public static String resolveBy;
	public static String resolveComment;
	public static String resolved;
	public static String resolvedTimeLabel;
	public static String retrievingClipMessage;
	public static String scwsAcknowledgedLabel;
	public static String scwsUnacknowledgedLabel;
	public static String search;
	public static String searchFromDate;
	public static String searchToDate;
	public static String selectAlarmMessage;
	public static String selectDeviceMenu;
	public static String selectDevicesMenu;
	public static String sensor;
	public static String severityColumnLabel;
	public static String showHideDetailsLabel;
	public static String startTimeLabel;
	public static String suppressNotificationsLabel;
	public static String thresholdName;
	public static String unhideAlarmsLabel;
	public static String unsuppressNotificationsLabel;
	public static String userDesc;
	public static String userUrl;
	public static String warning;

	static {
		// Runs once, on the first use of the class.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances; the class only carries the static fields.
	 */
	private Messages() {
	}
}
