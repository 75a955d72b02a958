/*
 * Shows one alarm's details in a property page and keeps its resolve fields current while the page
 * is open. createContents loads the detailed alarm and registers the page as an alarm listener. It
 * then builds a status line and a scrolled form of expanded sections, each holding a FormText
 * filled through setText. The fields alarm, form, resolvedBy, resolvedComment, timeResolvedText
 * and resolveButton are shared between that build and resolveAlarm, which alarmUpdated runs on the
 * UI thread for events about the displayed alarm. A resolve button, added only for manually
 * resolvable or manually resolved alarms, opens ResolveAlarmDialog, and dispose unregisters the
 * listener.
 */
package com.obmenix.isxc.alarm.ui.propertyPages;

import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class AlarmDetailsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, IAlarmListener
{
    private static final String EMPTY_STRING = "";

    /**
     * Suffixes that the description and recommended-action link listeners cut off an href before
     * opening it: an href ending in ")." loses two characters, and one ending only in ")" loses
     * one.
     */
    private static final String FIX_URL_STRING2 = ")";

    private static final String FIX_URL_STRING1 = ").";

    /**
     * Unit of the end padding that setText appends, and also the separator it searches for to find
     * the last word.
     */
    private static final String TEXT_END_PADDING_STRING = " ";

    /**
     * Root composite returned by createContents; the status line, the bordered form holder and the
     * optional resolve button are its children, in that order.
     */
    private Composite contents;

    /**
     * Starts as the adapted element, is replaced by the detailed copy from the alarm service, and
     * is replaced again by resolveAlarm on each matching update; alarmUpdated compares event GUIDs
     * against it.
     */
    private Alert alarm;

    /**
     * Holds all sections; it is reflowed after a section expands or collapses and after
     * resolveAlarm rewrites texts, so its scroll extent follows the new content size.
     */
    private ScrolledForm form;

    /**
     * Both services are looked up from the workbench when the page object is constructed, so the
     * workbench must be running by then.
     */
    private final IDeviceService deviceService =
        PlatformUI.getWorkbench().getService(IDeviceService.class);

    private final IAlarmService alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);

    /**
     * Created only when the alarm is manually resolvable or manually resolved at build time;
     * resolveAlarm writes to these two and to resolveButton under the same condition.
     */
    private FormText resolvedBy;

    private FormText resolvedComment;

    /**
     * Always created; it shows the resolve time or the not-resolved message, and resolveAlarm
     * updates it once the alarm reports resolved.
     */
    private FormText timeResolvedText;

    private Button resolveButton;

    //--------------------------------------------------

    /**
     * Creates the page without default and apply buttons.
     */
    public AlarmDetailsPropertyPage()
    {
        super();
        noDefaultAndApplyButton();
    }

    /**
     * @see org.eclipse.ui.dialogs.PropertyPage#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        // Pairs with the addAlarmListener call in createContents, so the service stops calling
        // alarmUpdated on this page.
        alarmService.removeAlarmListener(this);
    }

    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(final Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alarm.ui.AlarmPropertyPageContextId");
        alarm = getElement().getAdapter(Alert.class);
        // The adapted alert only identifies the alarm; every field below reads the detailed copy
        // the service returns, and makeStatusLine needs it before any widget is created.
        alarm = alarmService.getAlarmWithDetails(alarm);

        alarmService.addAlarmListener(this);
        contents = new Composite(parent, SWT.NONE);
        contents.setLayout(new GridLayout(1, false));
        contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        makeStatusLine(contents, 1);

        // Bordered holder for the scrolled form, with zero margins so the border sits on the
        // form's edge.
        final Composite formComp = new Composite(contents, SWT.BORDER);
        final GridLayout formLayout = new GridLayout(1, false);
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        formComp.setLayout(formLayout);
        final GridData formCompGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A preferred height of 50 keeps the page's requested size small however many sections
        // there are; fill and grab still give the holder all free space, and the scrolled form
        // scrolls the rest.
        formCompGridData.heightHint = 50;
        formComp.setLayoutData(formCompGridData);

        // The same toolkit is passed to every createExpandableComposite call, so all sections
        // share its colors and hyperlink group.
        final FormToolkit formtoolkit = new FormToolkit(formComp.getDisplay());
        form = formtoolkit.createScrolledForm(formComp);
        // The toolkit and its colors serve this form only, so they go with it.
        form.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(final DisposeEvent e)
            {
                formtoolkit.dispose();
            }
        });
        form.setFont(JFaceResources.getBannerFont());

        // A single column stacks the sections vertically and lets their text wrap to the body
        // width.
        final TableWrapLayout tableWrapLayout = new TableWrapLayout();
        tableWrapLayout.numColumns = 1;
        form.getBody().setLayout(tableWrapLayout);
        final GridData formGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Same idea as the holder's height hint, for width.
        formGridData.widthHint = 50;
        form.setLayoutData(formGridData);

        // Each section below follows the same pattern: create an expanded section with its
        // FormText, then fill it through setText, which turns null into an empty string.
        final FormText sensorText = createExpandableComposite(Messages.alarmSensorColumnLabel, form, formtoolkit);
        setText(sensorText, alarm.getSensorLabel(), false);

        final FormText typeText = createExpandableComposite(Messages.alarmTypeColumnLabel, form, formtoolkit);
        if ( alarm.getType() == null )
        {
            setText(typeText, EMPTY_STRING, false);
        }
        else
        {
            setText(typeText, alarm.getType(), false);
        }

        final FormText thresholdNameText = createExpandableComposite(Messages.thresholdName, form, formtoolkit);
        setText(thresholdNameText, (alarm.getAlarmName() != null) ? alarm.getAlarmName() : EMPTY_STRING, false);

        final FormText deviceHostnameText = createExpandableComposite(Messages.deviceIpColumnLabel, form, formtoolkit);
        final AlarmDeviceIpLabelProvider hostnameLabelProvider = new AlarmDeviceIpLabelProvider(null, deviceService);
        setText(deviceHostnameText, hostnameLabelProvider.getText(alarm), false);

        final String deviceId = alarm.getDeviceId();
        // The device is looked up by id in the service's map; an unknown id, a device without a
        // location, or a location without generic text all show an empty field.
        final Device device = deviceService.getDeviceMap().get(deviceId);
        final FormText locationText = createExpandableComposite(Messages.deviceLocationColumnLabel, form, formtoolkit);
        if ( (device == null) || (device.getLocation() == null)
            || (device.getLocation().getGenericLocation() == null) )
        {
            setText(locationText, EMPTY_STRING, false);
        }
        else if ( device != null )
        {
            setText(locationText, device.getLocation().getGenericLocation(), false);
        }

        final FormText timeOccuredText = createExpandableComposite(Messages.alarmStartTimeColumnLabel, form, formtoolkit);
        // One Calendar serves both time fields; formatting uses the default locale with a short
        // date and a medium time.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getStartTimeInMillis());
        setText(timeOccuredText, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
            .format(calendar.getTime()), false);

        timeResolvedText = createExpandableComposite(Messages.alarmResolvedTimeColumnLabel, form, formtoolkit);
        // An unresolved alarm shows the not-resolved message, which resolveAlarm replaces once an
        // update reports the alarm resolved.
        if ( alarm.isResolved() )
        {
            calendar.setTimeInMillis(alarm.getResolveTimeInMillis());
            setText(timeResolvedText, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(
                calendar.getTime()), false);
        }
        else
        {
            setText(timeResolvedText, Messages.notResolved, false);
        }

        // if manually resolvable, or resolved show details
        if ( alarm.isManuallyResolvable() || alarm.isManuallyResolved() )
        {
            resolvedBy = createExpandableComposite(Messages.resolveBy, form, formtoolkit);
            setText(resolvedBy, (alarm.getManualResolveUser() == null) ? EMPTY_STRING
                : alarm.getManualResolveUser(), false);
            resolvedComment = createExpandableComposite(Messages.resolveComment, form, formtoolkit);
            setText(resolvedComment, (alarm.getManualResolveNote() == null) ? EMPTY_STRING
                : alarm.getManualResolveNote(), false);
        }

        // Only the URL, description and recommended-action sections pass true for expandURLs, so
        // only their URLs become hyperlinks that these listeners open in a browser.
        final FormText customURLText = createExpandableComposite(Messages.userUrl, form, formtoolkit);
        customURLText.addHyperlinkListener(new HyperlinkAdapter()
        {
            @Override
            public void linkActivated(final HyperlinkEvent e)
            {
                // The user URL href is opened as given, without the suffix trimming the other two
                // sections apply.
                LaunchBrowserHelper.openBrowser(e.getHref().toString());
            }
        });
        final String hyperlink = alarm.getUserUrl();
        setText(customURLText, hyperlink, true);

        final FormText customDescText =
            createExpandableComposite(Messages.AlarmsViewUserDescHeading, form, formtoolkit);
        setText(customDescText, (alarm.getUserDescription() == null) ? EMPTY_STRING : alarm.getUserDescription(),
            true);
        customDescText.addHyperlinkListener(new HyperlinkAdapter()
        {
            @Override
            public void linkActivated(final HyperlinkEvent e)
            {
                String pageUrl = e.getHref().toString();
                // For example, a link typed in the text as (…/page). arrives with ")." at its end
                // and opens as …/page; an href without either suffix is opened unchanged.
                if ( pageUrl.endsWith(FIX_URL_STRING1) )
                {
                    pageUrl = pageUrl.substring(0, pageUrl.length() - 2);
                }
                else if ( pageUrl.endsWith(FIX_URL_STRING2) )
                {
                    pageUrl = pageUrl.substring(0, pageUrl.length() - 1);
                }
                LaunchBrowserHelper.openBrowser(pageUrl);
            }
        });

        final FormText recActionText =
            createExpandableComposite(Messages.AlarmsViewRecActionHeading, form, formtoolkit);
        // Same trimming as the description section's listener.
        recActionText.addHyperlinkListener(new HyperlinkAdapter()
        {
            @Override
            public void linkActivated(final HyperlinkEvent e)
            {
                String pageUrl = e.getHref().toString();
                if ( pageUrl.endsWith(FIX_URL_STRING1) )
                {
                    pageUrl = pageUrl.substring(0, pageUrl.length() - 2);
                }
                else if ( pageUrl.endsWith(FIX_URL_STRING2) )
                {
                    pageUrl = pageUrl.substring(0, pageUrl.length() - 1);
                }
                LaunchBrowserHelper.openBrowser(pageUrl);
            }
        });
        final String recAction = AlarmHelper.getAlarmRecommendedAction(alarm);

        setText(recActionText, recAction, true);
        if ( alarm != null )
        {
            if ( alarm.isManuallyResolvable() || alarm.isManuallyResolved() )
            {
                // Added to the root composite, so the button sits below the bordered form.
                createManualResolveButton(contents);
            }
        }
        return contents;
    }

    /**
     * Sets the given String on the given FormText with additional padding on the end. The padding is as many spaces as
     * the last word is long, or as the whole text if it contains no space.
     * 
     * @param text
     * @param value
     * @param expandURLs
     */
    private void setText(final FormText text, final String value, final boolean expandURLs)
    {
        // Null becomes empty, and empty text gets no padding.
        final String textToSet = (value == null) ? EMPTY_STRING : value;
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(textToSet);
        if ( textToSet.isEmpty() == false )
        {
            // For "disk full" the last space is at index 4 and substring(4) is " full", so five
            // spaces are appended; "offline" has no space, so seven are appended.
            final int spaceIndex = textToSet.lastIndexOf(TEXT_END_PADDING_STRING);
            final int paddingLength =
                (spaceIndex == -1) ? (textToSet.length()) : (textToSet.substring(spaceIndex).length());

            for ( int i = 0 ; i < paddingLength ; i++ )
            {
                stringBuilder.append(TEXT_END_PADDING_STRING);
            }
        }

        // parseTags is false, so the value is shown as plain text even if it looks like markup;
        // expandURLs decides whether URLs in it become hyperlinks.
        text.setText(stringBuilder.toString(), false, expandURLs);
    }

    /**
     * Reloads the alarm with its details and updates the resolve fields.
     * 
     * @param alert
     */
    private void resolveAlarm(final Alert alert)
    {
        // get the alarm with details
        alarm = alarmService.getAlarmWithDetails(alert);

        // update the manual resolve fields
        if ( (alarm.isManuallyResolvable()) || (alarm.isManuallyResolved()) )
        {
            setText(resolvedBy, (alarm.getManualResolveUser() == null) ? EMPTY_STRING
                : alarm.getManualResolveUser(), false);
            setText(resolvedComment, (alarm.getManualResolveNote() == null) ? EMPTY_STRING
                : alarm.getManualResolveNote(), false);
            // only a resolve ends the button; other updates of the alarm keep it as it is
            resolveButton.setEnabled(resolveButton.isEnabled() && alarm.isManuallyResolvable());
        }
        // update the resolved time; other changes of an active alarm leave it not resolved
        if ( alarm.isResolved() )
        {
            // Formatted like the start time, with a short date and a medium time in the default
            // locale.
            setText(timeResolvedText, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(
                new Date(alarm.getResolveTimeInMillis())), false);
        }

        // Recomputes the section sizes after the texts changed length.
        form.reflow(true);
    }

    /**
     * @param parent
     */
    private void createManualResolveButton(final Composite parent)
    {
        resolveButton = new Button(parent, SWT.NONE);
        resolveButton.setText(Messages.manualResolveMessage);
        resolveButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                // The dialog gets the page's current alarm object; after OK, it writes the note
                // and the user into that object and asks the service to resolve it.
                final ResolveAlarmDialog resolveAlarmDialog =
                    new ResolveAlarmDialog(AlarmDetailsPropertyPage.this.getShell(), alarm);
                resolveAlarmDialog.open();
            }
        });
        // Right and bottom alignment with horizontal grab pushes the button to the right edge
        // below the form.
        resolveButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));

        final Device dev = deviceService.getDevice(alarm.getDeviceId());
        final IPermissionsService permissionsService =
            PlatformUI.getWorkbench().getService(IPermissionsService.class);

        // The permission check receives the permission name and the alarm's device as the selected
        // object.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("permParam", "PERM_BOT_CONFIG");
        params.put("selectedObject", dev);
        final boolean hasPermission =
            permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);

        // Enabled only when the user holds the permission and the alarm can still be resolved by
        // hand, so an alarm that is already manually resolved shows a disabled button.
        resolveButton.setEnabled(hasPermission && alarm.isManuallyResolvable());
    }

    /**
     * Creates a status line that is displayed at the top of the composite.
     * 
     * @param content
     * @param colspan
     */
    private void makeStatusLine(final Composite content, final int colspan)
    {
        final Composite statusComposite = new Composite(content, SWT.NONE);

        // The composite and both labels copy the parent's background, so the line shows no colour
        // of its own.
        statusComposite.setBackground(content.getBackground());

        // The vertical alignment is SWT.DEFAULT, and the status line spans colspan columns of the
        // parent grid.
        GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, colspan, 1);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        statusComposite.setLayoutData(gridData);

        // Two columns, severity icon then description, with no vertical margin.
        statusComposite.setLayout(new GridLayout(2, false));
        ((GridLayout) statusComposite.getLayout()).marginHeight = 0;

        final Label severityLabel = new Label(statusComposite, SWT.NONE);
        severityLabel.setBackground(content.getBackground());

        gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        gridData.widthHint = 18;
        severityLabel.setLayoutData(gridData);
        final ImageDescriptor imageDescriptor = SeverityHelper.getImageDescriptor(alarm.getSeverity());
        // The image is released together with the label that shows it.
        final Image severityImage =
            new LocalResourceManager(JFaceResources.getResources(), severityLabel).createImage(imageDescriptor);
        severityLabel.setImage(severityImage);

        final Label descriptionLabel = new Label(statusComposite, SWT.WRAP);
        descriptionLabel.setBackground(content.getBackground());
        // The description label wraps, and its width hint of 50 lets it take the remaining width
        // instead of widening the page to the text's full length.
        descriptionLabel.setText(AlarmHelper.getAlarmDescription(alarm));

        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        gridData.widthHint = 50;
        descriptionLabel.setLayoutData(gridData);
    }

    /**
     * Creates one titled, initially expanded section with a twistie and an indented client, lays
     * it out to fill the body width, and returns the FormText that is its client for the caller to
     * fill. Each section reflows the whole form when it expands or collapses, so the scrolled area
     * follows the changed height.
     */
    private FormText createExpandableComposite(final String name, final ScrolledForm form, final FormToolkit formtoolkit)
    {
        final ExpandableComposite section =
            formtoolkit.createExpandableComposite(form.getBody(), ExpandableComposite.TWISTIE
                | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.EXPANDED);
        section.setText(name);

        TableWrapData tableData = new TableWrapData();
        tableData.colspan = 1;
        tableData.grabHorizontal = true;
        section.setLayoutData(tableData);

        final FormText formText = createFormText(section, true, formtoolkit);
        section.setClient(formText);
        final ExpansionAdapter expansionListener = new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                form.reflow(true);
            }
        };
        section.addExpansionListener(expansionListener);

        return formText;
    }

    /**
     * Builds a FormText adapted to the toolkit's colors and using the toolkit's hyperlink group
     * for link appearance. Whitespace is kept as given, so the trailing spaces from setText are
     * not collapsed, and the text takes its parent's context menu; trackFocus is passed through to
     * adapt.
     */
    public FormText createFormText(final Composite parent, final boolean trackFocus, final FormToolkit formtoolkit)
    {
        final FormText engine = new FormText(parent, SWT.NONE);
        engine.marginWidth = 1;
        engine.marginHeight = 0;
        engine.setHyperlinkSettings(formtoolkit.getHyperlinkGroup());
        formtoolkit.adapt(engine, trackFocus, true);
        engine.setWhitespaceNormalized(false);
        engine.setMenu(parent.getMenu());
        return engine;
    }

    // ------------------------------------------------------------------------------------
    // IAlarmListener methods.
    // ------------------------------------------------------------------------------------

    /**
     * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmAdded(com.obmenix.varlib.model.alert.Alert)
     */
    @Override
    public void alarmAdded(final Alert alert)
    {}

    /**
     * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmRemoved(com.obmenix.varlib.model.alert.Alert)
     */
    @Override
    public void alarmRemoved(final Alert alert)
    {}

    /**
     * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmUpdated(com.obmenix.varlib.model.alert.Alert)
     */
    @Override
    public void alarmUpdated(final Alert alert)
    {
        // check to see if this is the alarm we are displaying.
        if ( alert.getGuid().equals(alarm.getGuid()) )
        {
            // Events may arrive off the UI thread; syncExec runs resolveAlarm on the UI thread and
            // blocks the caller until it finishes. Added and removed events are ignored by this
            // page.
            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    resolveAlarm(alert);
                }
            });
        }
    }
    // ------------------------------------------------------------------------------------
    // End IAlarmListener methods.
    // ------------------------------------------------------------------------------------
}
