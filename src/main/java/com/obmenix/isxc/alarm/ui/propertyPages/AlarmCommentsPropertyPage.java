/*
 * Shows one alarm's history in a scrolling form and, for users with device configuration
 * permission, a box for adding comments. The history has an occurred stamp, the alarm's comments
 * and state changes in time order, and a resolved stamp. createContents reads the alarm from the
 * page element, checks the permission and loads details and acknowledgments into the comments map.
 * It then builds the status line and calls makeCommentArea. The page also listens to the alarm
 * service. Callbacks for this alarm update the map or the cached times on the UI thread, rebuild
 * the whole history and scroll to its end. Adding or deleting a comment only calls the service, so
 * the history changes only when the service reports back through those callbacks.
 */
package com.obmenix.isxc.alarm.ui.propertyPages;

import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.widgetutils.ColorPalette;
import com.obmenix.isxc.widgetutils.ScrollManager;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentState;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.obmenix.varlib.model.usergroup.IUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.internal.WorkbenchImages;

/**
 * Property Page for attaching comments to a specific alarm.
 *
 */
public class AlarmCommentsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, IAlarmListener, IAlarmAcknowledgmentListener {

	/**
	 * The service for managing alarms.
	 */
	private final IAlarmService alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
	/**
	 * The service for accessing devices.
	 */
	private final IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
	/**
	 * The service for managing permissions.
	 */
	private final IPermissionsService permissionsService = PlatformUI.getWorkbench().getService(
			IPermissionsService.class);

	/**
	 * Whether the user may alter comments / state.
	 */
	private boolean hasDeviceAdmin;

	/**
	 * Separator between a name or label and its formatted time, in comment headings and
	 * timestamps.
	 */
	private static final String DASH = " - "; //$NON-NLS-1$

	/**
	 * The alarm for which to show details.
	 */
	private Alert alarm;
	/**
	 * The alarm's comments and state changes.
	 */
	private final HashMap<Integer, AlarmAcknowledgment<?>> comments = new HashMap<Integer, AlarmAcknowledgment<?>>();

	/**
	 * The forms toolkit used to construct the comments page.
	 */
	private FormToolkit toolkit;
	/**
	 * The scrolled form used to make the comments area scrollable.
	 */
	private ScrolledForm form;

	/**
	 * The main content for the page.
	 */
	private Composite contents;
	/**
	 * The time the alarm was created.
	 */
	private Long startTime;
	/**
	 * The time the alarm was resolved.
	 */
	private Long resolveTime;
	/**
	 * A reference to the last control added to the scrolled form, which is used to scroll down to entered commments
	 * after they are entered.
	 */
	private Control lastAddedCommentControl;
	/**
	 * The grey color appropriate for the current system theme.
	 */
	private final Color greyColor;


	/**
	 * Default constructor.
	 */
	public AlarmCommentsPropertyPage() {
		// Comments go to the service as soon as they are added or deleted, so there is nothing for
		// Apply or Restore Defaults to act on.
		noDefaultAndApplyButton();

		// The placeholder grey is a blend of the list background and foreground colors, passing 50
		// as the palette's blend argument.
		final RGB backgroundRGB = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		final RGB foregroundRGB = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB();

		this.greyColor = ColorPalette.getInstance().getBlendedColor(backgroundRGB, foregroundRGB, 50);
	}

	@Override
	public void dispose() {
		super.dispose();

		// Unregistering stops service callbacks from rebuilding a form whose widgets are gone.
		this.alarmService.removeAlarmListener(this);
		this.alarmService.removeAcknowledgmentEventListener(this);

		this.greyColor.dispose();
	}

	@Override
	protected Control createContents(final Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alarm.ui.AlarmCommentsPropertyPageContextId"); //$NON-NLS-1$

		// The element must adapt to Alert, because the device lookup and permission check below
		// use the alarm straight away.
		this.alarm = getElement().getAdapter(Alert.class);

		// The permission check gets a one-device collection (the alarm's device) and the bot
		// configuration permission. Its result gates the sash, the comment box, the Add button
		// and, for one's own comments, the delete links.
		final Collection<Device> devicesForAccess = new ArrayList<Device>();

		devicesForAccess.add(this.deviceService.getDevice(this.alarm.getDeviceId()));

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("permParam", Permission.PERM_BOT_CONFIG.toString()); //$NON-NLS-1$
		params.put("selectedObject", devicesForAccess); //$NON-NLS-1$

		this.hasDeviceAdmin = this.permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params); //$NON-NLS-1$

		// Replaces the adapted alarm with its detailed form. The start and resolve times are
		// cached for makeCommentArea, and alarmUpdated refreshes the same three fields.
		this.alarm = this.alarmService.getAlarmWithDetails(this.alarm);
		this.startTime = this.alarm.getStartTimeInMillis();
		this.resolveTime = this.alarm.getResolveTimeInMillis();

		// Both listeners are removed again in dispose.
		this.alarmService.addAlarmListener(this);
		this.alarmService.addAcknowledgmentEventListener(this);

		final Collection<AlarmAcknowledgment<?>> acks = this.alarmService.getAcknowledgments(this.alarm);

		// The map is keyed by acknowledgment id, so an id seen twice keeps its last entry. Delete
		// links and the deleted callback look entries up by this key.
		for(final AlarmAcknowledgment<?> ack : acks) {
			this.comments.put(ack.getAcknowledgmentId(), ack);
		}

		// One-column grid: status line on top, then the history/entry area, then the Add button
		// when permitted.
		this.contents = new Composite(parent, SWT.NONE);
		this.contents.setLayout(new GridLayout(1, false));


		makeStatusLine(this.contents, 1);

		Composite sash = null;
		// With permission, a vertical SashForm splits the history from the entry box (weights
		// 80/20 are set at the end). Without it, a plain composite holds only the history.
		if(this.hasDeviceAdmin) {
			sash = new SashForm(this.contents, SWT.VERTICAL | SWT.SMOOTH);
		} else {
			sash = new Composite(this.contents, SWT.NONE);
		}
		GridLayout sashLayout = new GridLayout(1, false);
		sashLayout.marginHeight = 0;
		sashLayout.marginWidth = 0;
		sash.setLayout(sashLayout);
		GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A small height hint keeps the preferred height low, so the area takes its size from the
		// free space rather than from the number of comments.
		sashData.heightHint = 50;
		sash.setLayoutData(sashData);

		Composite formComp = new Composite(sash, SWT.BORDER);
		GridLayout formLayout = new GridLayout(1, false);
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 0;
		formComp.setLayout(formLayout);
		GridData formCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
		formCompData.heightHint = 50;
		formComp.setLayoutData(formCompData);

		// The toolkit is disposed together with the contents by the dispose listener below.
		this.toolkit = new FormToolkit(this.contents.getDisplay());
		this.form = this.toolkit.createScrolledForm(formComp);
		this.form.setBackground(this.contents.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		final TableWrapLayout bodyLayout = new TableWrapLayout();
		bodyLayout.numColumns = 1;
		this.form.getBody().setLayout(bodyLayout);
		GridData formData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A small width hint lets long timestamps and comments wrap instead of widening the page.
		formData.widthHint = 50;
		this.form.setLayoutData(formData);

		// Let the control under the cursor receive mouse wheel scrolling
		final Listener mouseWheelFilter = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The filter is added to the whole display, so it sees wheel events from every
				// window until the contents are disposed.
				ScrollManager.getInstance().registerScrollable(Display.getDefault().getCursorControl());
			}
		};
		Display.getDefault().addFilter(SWT.MouseWheel, mouseWheelFilter);
		// The filter and the toolkit serve this page only, so they go with its contents.
		this.contents.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				Display.getDefault().removeFilter(SWT.MouseWheel, mouseWheelFilter);
				AlarmCommentsPropertyPage.this.toolkit.dispose();
			}
		});

		// The history has to be built after the form exists, because addTimeStamp and addSpacer
		// write into its body.
		makeCommentArea();

		if(this.hasDeviceAdmin) {
			// The entry box sits in the sash's lower pane and accepts at most 1000 characters.
			final Text commentBox = new Text(sash, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			GridData commentBoxData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
			commentBox.setLayoutData(commentBoxData);
			commentBox.setTextLimit(1000);
			commentBox.addTraverseListener(new TraverseListener() {
				@Override
				public void keyTraversed(final TraverseEvent e) {
					// In a multi-line Text, Tab would otherwise be typed as a character. Setting
					// doit makes Tab and Shift+Tab move focus instead.
					if(e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						e.doit = true;
					}
				}
			});


			final Button addComment = new Button(this.contents, SWT.PUSH);
			addComment.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false));
			addComment.setText(Messages.addCommentButtonLabel);
			// Starts disabled because the box opens showing the placeholder text.
			addComment.setEnabled(false);

			commentBox.setForeground(this.greyColor);
			commentBox.setText(Messages.addCommentHereText);

			commentBox.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(final FocusEvent e) {
					// An empty box gets the grey placeholder back when it loses focus.
					if(commentBox.getText().isEmpty()) {
						commentBox.setForeground(AlarmCommentsPropertyPage.this.greyColor);
						commentBox.setText(Messages.addCommentHereText);
					}
				}

				@Override
				public void focusGained(final FocusEvent e) {
					// The box is cleared only when its text equals the placeholder exactly. Text
					// that a user typed to match the placeholder would be cleared the same way.
					if(commentBox.getText().equals(Messages.addCommentHereText)) {
						commentBox.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
						commentBox.setText(""); //$NON-NLS-1$
					}
				}
			});

			addComment.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Sends the text as it is. The new comment appears only when the service fires
					// acknowledgmentCreated.
					addComment(commentBox.getText());

					// Each setText fires the modify listener. The button is disabled after the
					// empty text and stays disabled once the placeholder is back.
					commentBox.setText(""); //$NON-NLS-1$
					commentBox.setForeground(AlarmCommentsPropertyPage.this.greyColor);
					commentBox.setText(Messages.addCommentHereText);
				}
			});

			commentBox.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(final ModifyEvent e) {
					// Keeps color and button state in line with the text. For example, typing "ok"
					// gives the normal color and enables Add, while clearing the box or restoring
					// the placeholder disables it.
					commentBox.setForeground(commentBox.getText().equals(Messages.addCommentHereText) ? AlarmCommentsPropertyPage.this.greyColor
							: PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
					addComment.setEnabled(!commentBox.getText().equals(Messages.addCommentHereText) && !commentBox.getText().isEmpty());
				}
			});
			((SashForm)sash).setWeights(new int[]{80, 20});

		}
		return this.contents;

	}

	/**
	 * Creates an area to hold a comment.
	 * @param parent
	 *            The parent control.
	 * @param comment
	 *            The acknowledgment containing the comment.
	 * @return the expandablecomposite holding the comment.
	 */
	private ExpandableComposite createCommentComposite(final Composite parent, final AlarmAcknowledgmentComment comment) {
		// The heading reads "username - date time" (short date, medium time), and the composite
		// starts expanded.
		ExpandableComposite expander = this.toolkit.createExpandableComposite(parent, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.EXPANDED);
		expander.setExpanded(true);
		expander.setText(comment.getUsername() + DASH + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(comment.getTime())));
		TableWrapData wrapData = new TableWrapData();
		wrapData.colspan = 1;
		wrapData.grabHorizontal = true;
		wrapData.grabVertical = true;
		expander.setLayoutData(wrapData);
		expander.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(final ExpansionEvent e) {
				// Reflowing after a toggle makes the scrolled body's height match the new expanded
				// or collapsed size.
				AlarmCommentsPropertyPage.this.form.reflow(true);
			}
		});

		// The comment body is read-only wrapped text, shown as the expander's client.
		Text commentText = new Text(expander, SWT.WRAP | SWT.READ_ONLY);
		commentText.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		commentText.setText(comment.getData());
		expander.setClient(commentText);
		this.toolkit.adapt(commentText, true, true);

		final IUser user = ServerConnectionData.getInstance().getUser();

		// Because && binds tighter than ||, this reads (own comment and permission) or admin. An
		// admin gets a delete link on every comment, while a permitted non-admin gets one only on
		// their own.
		if(comment.getUserId() == user.getUserId().intValue() && this.hasDeviceAdmin || user.isAdmin()) {
			ImageHyperlink removeLink = this.toolkit.createImageHyperlink(expander, SWT.NONE);
			removeLink.setImage(WorkbenchImages.getImage("IMG_LCL_CLOSE_VIEW_THIN")); //$NON-NLS-1$
			removeLink.setToolTipText(Messages.deleteCommentLabel);
			// The acknowledgment id is stored on the link, and the handler reads it back from the
			// event source to look up the current map entry.
			removeLink.setData("COMMENT", comment.getAcknowledgmentId()); //$NON-NLS-1$
			removeLink.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(final HyperlinkEvent e) {
					if(MessageDialog.openConfirm(getShell(), Messages.deleteCommentLabel, Messages.deleteCommentMessage)) {
						// If the entry is already gone or is not a comment, instanceof fails and
						// nothing is deleted. The widget is removed only when
						// acknowledgmentDeleted rebuilds the history.
						AlarmAcknowledgment<?> comment = AlarmCommentsPropertyPage.this.comments.get(((ImageHyperlink) e.getSource()).getData("COMMENT")); //$NON-NLS-1$
						if(comment instanceof AlarmAcknowledgmentComment) {
							AlarmAcknowledgmentComment realComment = (AlarmAcknowledgmentComment) comment;
							AlarmCommentsPropertyPage.this.alarmService.deleteComment(realComment, AlarmCommentsPropertyPage.this.alarm.getDeviceId());
						}
					}
				}

			});
			expander.setTextClient(removeLink);
		}

		// The trailing spacer also becomes lastAddedCommentControl.
		addSpacer();
		return expander;

	}


	/**
	 * Adds the timestamps and comments to the scrolled form which holds the comments area.
	 */
	private void makeCommentArea() {

		// Every rebuild disposes all body children and recreates the whole history from the map
		// and the cached times.
		for(Control c : this.form.getBody().getChildren()) {
			c.dispose();
		}

		addTimeStamp(this.startTime, Messages.alarmOccurredText);
		boolean resolveStampAdded = false;

		final List<AlarmAcknowledgment<?>> commentsList = new ArrayList<AlarmAcknowledgment<?>>();

		// Sorted by time, ascending. HashMap order is arbitrary and the sort is stable, so items
		// with equal times keep an arbitrary order.
		commentsList.addAll(this.comments.values());

		Collections.sort(commentsList, new Comparator<AlarmAcknowledgment<?>>() {

			@Override
			public int compare(final AlarmAcknowledgment<?> o1, final AlarmAcknowledgment<?> o2) {
				return Long.valueOf(o1.getTime()).compareTo(Long.valueOf(o2.getTime()));
			}
		});

		for(AlarmAcknowledgment<?> comment : commentsList) {
			// A resolveTime of 0 means the alarm is unresolved. Otherwise the resolved stamp goes
			// just before the first comment or state change newer than it. Example: start 1000,
			// comments at 1500 and 3000, resolve 2000 gives occurred, comment 1500, resolved,
			// comment 3000.
			if(this.resolveTime != 0 && comment.getTime() > this.resolveTime && !resolveStampAdded) {
				addTimeStamp(this.resolveTime, Messages.alarmResolvedText);
				resolveStampAdded = true;
			}
			// Only these two acknowledgment kinds are shown, and any other subtype is skipped.
			if(comment instanceof AlarmAcknowledgmentComment) {
				AlarmAcknowledgmentComment realComment = (AlarmAcknowledgmentComment) comment;
				createCommentComposite(this.form.getBody(), realComment);
			} else if(comment instanceof AlarmAcknowledgmentState) {
				AlarmAcknowledgmentState stateChange = (AlarmAcknowledgmentState) comment;
				StringBuilder stateString = new StringBuilder();

				// Example: hidden and acknowledgement both changed, notification unchanged. The
				// check on the and before the notification part fails, the one before the
				// acknowledgement part passes, so the text is "user - <hidden label> and
				// <acknowledged label>".
				stateString.append(stateChange.getUsername() + DASH);

				// State text reads "user - hidden change and notification change and acknowledgement
				// change", with " and " only between changes that happened.
				if(stateChange.hasAlarmHiddenChanged()) {
					stateString.append(stateChange.getData().isHidden() ? Messages.alarmHiddenLabel : Messages.alarmUnhiddenLabel);
				}
				if(stateChange.hasAlarmHiddenChanged() && stateChange.hasAlarmNotificationChanged()) {
					stateString.append(" " + Messages.and + " "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if(stateChange.hasAlarmNotificationChanged()) {
					stateString.append(stateChange.getData().isAlarmNotificationsSuppressed() ? Messages.notificationSuppressedLabel : Messages.notificationUnsuppressedLabel);
				}
				if((stateChange.hasAlarmHiddenChanged() || stateChange.hasAlarmNotificationChanged()) && stateChange.hasSCWSAcknowledgementChanged()) {
					stateString.append(" " + Messages.and + " "); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if(stateChange.hasSCWSAcknowledgementChanged()) {
					stateString.append(stateChange.getData().isScwsAcknowledged() ? Messages.scwsAcknowledgedLabel : Messages.scwsUnacknowledgedLabel);
				}

				// State changes appear as plain timestamps, not as expandable comments.
				addTimeStamp(stateChange.getTime(), stateString.toString());

			}
		}

		// If no item is newer than the resolve time, including when there are no items, the
		// resolved stamp goes last.
		if(this.resolveTime != 0 && !resolveStampAdded) {
			addTimeStamp(this.resolveTime, Messages.alarmResolvedText);
		}
		// The map also holds state changes, so this label appears only when there are neither
		// comments nor state changes.
		if(this.comments.isEmpty()) {
			Label noCommentsLabel = this.toolkit.createLabel(this.form.getBody(), Messages.noAlarmCommentsText);
			noCommentsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			TableWrapData wrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
			noCommentsLabel.setLayoutData(wrapData);
			addSpacer();
		}
	}


	/**
	 * Adds a timestamp (a label with a time and the details of what happened) to the scrolled form.
	 *
	 * @param time
	 *            The time of the event.
	 * @param timeStampLabel
	 *            The label to place on the timestamp.
	 */
	private void addTimeStamp(final Long time, final String timeStampLabel) {
		// Same date and time format as the comment headings. The Long is unboxed for the Date.
		String text = timeStampLabel + DASH + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(time));

		Label timeStamp = new Label(this.form.getBody(), SWT.WRAP);
		timeStamp.setText(text);
		// The foreground color is looked up from the palette by name, and the background matches
		// the form so the label blends in.
		timeStamp.setForeground(ColorPalette.getInstance().getColor("SCHNEIDER_MID_BLUE")); //$NON-NLS-1$
		timeStamp.setBackground(this.form.getBackground());
		TableWrapData wrapData = new TableWrapData(TableWrapData.FILL, TableWrapData.FILL, 1, 1);
		timeStamp.setLayoutData(wrapData);

		addSpacer();
	}

	/**
	 * Creates the status line.
	 *
	 * @param content
	 *            the parent to the status line.
	 * @param colspan
	 *            the number of columns this component occupies.
	 */
	private void makeStatusLine(final Composite content, final int colspan) {

		// Two-column row: severity icon in an 18-pixel-wide column, then the wrapped alarm
		// description.
		Composite statusComposite = new Composite(content, SWT.NONE);
		statusComposite.setBackground(content.getBackground());
		GridData gridData = new GridData(GridData.FILL, SWT.DEFAULT, true, false, colspan, 1);
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 0;
		statusComposite.setLayoutData(gridData);
		statusComposite.setLayout(new GridLayout(2, false));
		((GridLayout) statusComposite.getLayout()).marginHeight = 0;
		// Create the label for icon
		Label severityLabel = new Label(statusComposite, SWT.NONE);
		severityLabel.setBackground(content.getBackground());

		GridData statusGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		statusGridData.horizontalIndent = 0;
		statusGridData.verticalIndent = 0;
		statusGridData.widthHint = 18;
		severityLabel.setLayoutData(statusGridData);

		// The icon is chosen from the alarm's severity.
		final ImageDescriptor imageDescriptor = SeverityHelper.getImageDescriptor(this.alarm.getSeverity());
		// The image is released together with the label that shows it.
		final Image severityImage = new LocalResourceManager(JFaceResources.getResources(), severityLabel).createImage(imageDescriptor);
		severityLabel.setImage(severityImage);

		// Create the label for message
		Label descriptionLabel = new Label(statusComposite, SWT.WRAP);
		descriptionLabel.setBackground(content.getBackground());
		// The description text is built from the alarm by AlarmHelper.
		descriptionLabel.setText(AlarmHelper.getAlarmDescription(this.alarm));
		GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		descriptionData.horizontalIndent = 0;
		descriptionData.verticalIndent = 0;
		descriptionData.widthHint = 50;
		descriptionLabel.setLayoutData(descriptionData);

	}


	/**
	 * Adds a comment to the alarm.
	 *
	 * @param comment
	 *            the comment to add.
	 */
	private void addComment(final String comment) {

		// The alarm goes to the service in a one-element collection, with null as the second
		// argument and the text as the comment.
		final Collection<Alert> alerts = new ArrayList<Alert>();
		alerts.add(this.alarm);

		final boolean success = this.alarmService.setAcknowledgmentStatus(alerts, null, comment);

		// A false result shows the comment limit warning, and the typed text has already been
		// cleared by the caller.
		if(!success) {
			MessageDialog.openWarning(getShell(), Messages.commentLimitExceededTitle, Messages.commentLimitPropertyPageMessage);
		}

	}

	/**
	 * Adds a label which is empty space between other controls on the scrolled form.
	 */
	private void addSpacer() {
		Label spacer = new Label(this.form.getBody(), SWT.NONE);
		TableWrapData spacerData = new TableWrapData();
		// Gives 5 pixels of height between entries.
		spacerData.heightHint = 5;
		spacer.setLayoutData(spacerData);

		// The last spacer is always the final control in the body, so showControl on it scrolls to
		// the end of the history.
		this.lastAddedCommentControl = spacer;
	}

	@Override
	public void acknowledgmentCreated(final AlarmAcknowledgment<?> ack) {
		// Events for other alarms are ignored. syncExec runs the update on the UI thread and
		// blocks the calling thread until it finishes.
		if(ack.getAlertId().equals(this.alarm.getGuid())) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					// Adding under the same id replaces an earlier entry. The history is then
					// rebuilt, reflowed and scrolled to its end.
					AlarmCommentsPropertyPage.this.comments.put(ack.getAcknowledgmentId(), ack);
					makeCommentArea();
					AlarmCommentsPropertyPage.this.form.reflow(true);
					AlarmCommentsPropertyPage.this.form.showControl(AlarmCommentsPropertyPage.this.lastAddedCommentControl);
				}
			});
		}

	}

	@Override
	public void acknowledgmentDeleted(final AlarmAcknowledgment<?> ack) {
		// Removal by id mirrors the created callback, then the history is rebuilt and scrolled to
		// its end.
		if(ack.getAlertId().equals(this.alarm.getGuid())) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					AlarmCommentsPropertyPage.this.comments.remove(ack.getAcknowledgmentId());
					makeCommentArea();
					AlarmCommentsPropertyPage.this.form.reflow(true);
					AlarmCommentsPropertyPage.this.form.showControl(AlarmCommentsPropertyPage.this.lastAddedCommentControl);
				}
			});
		}

	}

	/**
	 * Only updates to this alarm matter to the page, so additions and removals of alarms are
	 * ignored.
	 */
	@Override
	public void alarmAdded(final Alert alert) {
	}

	@Override
	public void alarmRemoved(final Alert alert) {
	}

	@Override
	public void alarmUpdated(final Alert alert) {
		// The details and both times are fetched again, so an alarm that becomes resolved gains
		// its resolved stamp on the rebuild.
		if(alert.getGuid().equals(this.alarm.getGuid())) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					AlarmCommentsPropertyPage.this.alarm = AlarmCommentsPropertyPage.this.alarmService.getAlarmWithDetails(alert);
					AlarmCommentsPropertyPage.this.startTime = AlarmCommentsPropertyPage.this.alarm.getStartTimeInMillis();
					AlarmCommentsPropertyPage.this.resolveTime = AlarmCommentsPropertyPage.this.alarm.getResolveTimeInMillis();
					makeCommentArea();
					AlarmCommentsPropertyPage.this.form.reflow(true);
					AlarmCommentsPropertyPage.this.form.showControl(AlarmCommentsPropertyPage.this.lastAddedCommentControl);
				}
			});
		}
	}
}
