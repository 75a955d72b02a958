/*
 * Builds and refreshes an SWT panel that shows one alarm's severity, description, sensor, type,
 * threshold name, device, location and recommended action. With SHOW_EXTRA and an alarm, it also
 * shows rows for start and resolve times, manual resolution, and the user's URL and description.
 * The constructor lays out a scrolled three-column grid by calling the make methods in order, and
 * keeps the created controls in fields. updateAlarmDetails then fills those fields from an alarm:
 * it first fetches the alarm's details from the alarm service and looks up its device, and it
 * skips any field that was never created. Text placed into form markup goes through escapeMarkup,
 * and links open through the browser helper.
 */
package com.obmenix.isxc.alarm.ui.views;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.propertyPages.ResolveAlarmDialog;
import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * A composite with alarm and device details.
 */
public class AlarmDetailsComposite
extends Composite
{
    private static final String EMPTY_STRING = "";
    /**
     * What to strip off the end of a URL that ends in <code>")".</code>
     */
    private static final String FIX_URL_STRING2 = ")";
    /**
     * What to strip off the end of a URL that ends in <code>").".</code>
     */
    private static final String FIX_URL_STRING1 = ").";
    /**
     * The opening of an HTML tag for hyperlinks.
     */
    private static final String OPEN_LINK_TAGS = "<form><p><a href=\"";
    /**
     * The right-carrot.
     */
    private static final String RIGHT_CARROT = "\">";
    /**
     * The closing of an HTML tag for hyperlinks.
     */
    private static final String CLOSE_LINK_TAGS = "</a></p></form>";
    /**
     * Whether to display extra details such as times the alarm started, its
     * user-provided contributions and how it might be manually resolved.
     */
    public static final int SHOW_EXTRA = 1 << 1;
	/**
	 * Looked up once in the constructor and used both for the permission check's device and for
	 * device names on update.
	 */
	private IDeviceService deviceService;
	private IAlarmService alarmService;
    /**
     * One formatter, with the default pattern of the ICU SimpleDateFormat, serves both time
     * fields.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat();
    private Label description;
    private Text alertType;
    private Text deviceName;
    private Text location;
    private Text alarmName;
    private Text startTime;
    private Text resolvedTime;
    /**
     * Recommended action view; its setText escapes markup, turns newlines into breaks and expands
     * URLs.
     */
    private CustomScrolledFormText actions;
    private Label severity;
    /**
     * Owned by this composite: created in updateAlarmDetails, disposed there when replaced, and
     * disposed by the dispose listener at the end.
     */
    private Image severityImage;
    private Text sensorLabel;
    /**
     * Stays null unless the constructor built the resolve button.
     */
    private Button resolveMe;
    private FormText url;
    /**
     * Declared with the base type but holding the plain-text subclass, so its writes skip markup
     * parsing.
     */
    private CustomScrolledFormText userDescription;
    private Text resolvedBy;
    private Text resolvedComment;


	/**
     * Creates a small composite <code>AlarmDetailsComposite</code> with no alarm
     * which shows the select-alarm message and all the fields empty.
     *
     * @param parent
     *            the parent created in the view.
     * @param style
     *            the style.
     */
    public AlarmDetailsComposite(Composite parent, int style)
    {
        // Delegates with a null alarm, so only the base rows are built and the description shows
        // the select-alarm message. The extra rows are never created, even if SHOW_EXTRA is in
        // style.
        this(parent, null, style);
    }

    /**
     * Creates a small composite <code>AlarmDetailsComposite</code> for the
     * given alarm.
     *
     * @param parent
     *            the parent created in the view.
     * @param alarm
     *            the selected alarm to be displayed or <code>null</code> if no alarm should
     *            be selected.
     * @param style
     *            the style.
     */
    public AlarmDetailsComposite(Composite parent, Alert alarm, int style)
    {
        // The given style is not passed on: the superclass always gets SWT.NONE, and style is read
        // only for the SHOW_EXTRA bit.
        super(parent, SWT.NONE);
        // Both services are looked up once and kept. makeResolveButtonLine and updateAlarmDetails
        // dereference them, so these lines must run before any make method or update.
        deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);

        setBackground(parent.getBackground());
        // The severity image is created by this composite, not by the label, so it is released
        // here, also when SWT disposes this composite along with its parent.
        addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                if (severityImage != null)
                {
                    severityImage.dispose();
                    severityImage = null;
                }
            }
        });

        setLayoutData(new GridData(GridData.FILL_BOTH));
        setLayout(new GridLayout(1, false));

        // Only the inner content composite scrolls; expanding both ways lets the content fill the
        // visible area until it needs more than its minimum size.
        final ScrolledComposite scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolledComposite.setBackground(parent.getBackground());
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridData scrolledGridData = new GridData(GridData.FILL_BOTH);
        scrolledGridData.verticalIndent = 0;
        scrolledGridData.horizontalIndent = 0;
        scrolledComposite.setLayoutData(scrolledGridData);
        scrolledComposite.setLayout(new GridLayout(1, false));
        final Composite content = new Composite(scrolledComposite, SWT.NONE);
        scrolledComposite.setContent(content);
        content.setBackground(parent.getBackground());

        // Each info row is a caption in one column plus a field spanning numCols - 1 columns, so
        // every row fills the grid exactly; changing numCols changes every span derived from it.
        final int numCols = 3;
        GridLayout gol = new GridLayout(numCols, false);
        gol.marginHeight = 0;
        gol.marginWidth = 0;
        content.setLayout(gol);
        content.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // On each resize the minimum size is computed for the current client width with free
        // height. Wrapped content therefore grows taller, and the vertical bar appears only when
        // that height exceeds the visible area; for a 300-pixel wide area, the height is what the
        // content needs at 300 pixels.
        scrolledComposite.addControlListener(new ControlAdapter() {
        	public void controlResized(ControlEvent e) {
        		Rectangle r = scrolledComposite.getClientArea();
        		scrolledComposite.setMinSize(content.computeSize(r.width, SWT.DEFAULT));
        	}
        });

        // Rows enter the grid in call order, so this sequence fixes the visual order: status line,
        // info rows, optional time and resolution rows and user contributions, then recommendation
        // and resolve button.
        makeStatusLine(content, numCols);
        Label typeLabel = makeInfo(content, numCols - 1);
        // Style bits are tested with a mask. SHOW_EXTRA is 2, so a style of SHOW_EXTRA gives (2 &
        // 2) == 2 and the extra rows are built, but only when an alarm is also given, because
        // those methods read it directly.
        if ((style & SHOW_EXTRA) == SHOW_EXTRA && alarm != null)
        {
            makeTime(content, typeLabel, numCols - 1);
            makeManualResolve(content, alarm, numCols - 1);
            makeUserContributions(content, alarm, numCols - 1);
        }
        else
        {
            // Without extra rows the time fields stay null and updateAlarmDetails checks them. It
            // also checks resolvedBy, resolvedComment, url and userDescription, which are then
            // never assigned.
            startTime = null;
            resolvedTime = null;
        }
        // Parent is passed on only so the recommendation area can take the parent's background.
        makeRecommendation(parent, content, typeLabel, numCols);
        makeResolveButtonLine(content, alarm, style, numCols);
        if (alarm != null)
        {
            // Filling runs after all controls exist, since updateAlarmDetails writes into every
            // field it finds non-null.
            updateAlarmDetails(alarm);
        }

        // Applied to the parent last, once this composite and all its children exist.
        WidgetUtils.addTabHighlighting(parent);
    }

    /**
     * Adds the centred resolve button across all columns and wires it to the resolve dialog. The
     * button exists only with SHOW_EXTRA and an alarm that can be, or already was, manually
     * resolved, which is the same test makeManualResolve applies; otherwise resolveMe stays null.
     */
    private void makeResolveButtonLine(Composite content, final Alert alert, int style, int numCols)
    {
        if ((style & SHOW_EXTRA) == SHOW_EXTRA)
        {
            boolean manualResolveRequired = alert != null &&
                (alert.isManuallyResolvable() || alert.isManuallyResolved());
            if (manualResolveRequired)
            {
                resolveMe = new Button(content, SWT.NONE);
                resolveMe.setText(Messages.manualResolveMessage);

                resolveMe.addSelectionListener(new SelectionAdapter()
                {
                    @Override
                    public void widgetSelected(SelectionEvent e)
                    {
                        // open returns the code of the button that closed the dialog; only OK
                        // disables the button, and a cancel leaves it usable.
                        if (Window.OK == new ResolveAlarmDialog(getShell(), alert).open())
                        {
                            // Disable the button to prevent multiple resolve attempts.
                            resolveMe.setEnabled(false);
                            resolveMe.getParent().layout();
                        }
                    }
                });

                resolveMe.setBackground(content.getBackground());
                resolveMe.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, numCols, 1));
                // alert is non-null here because manualResolveRequired checked it; the device
                // found for its id is the object the permission check judges.
                Device dev = deviceService.getDevice(alert.getDeviceId());
                IPermissionsService permissionsService = PlatformUI.getWorkbench().getService(IPermissionsService.class);
                //Create map with param and device object
                Map<String,Object> params = new HashMap<>();
                // The verifier, named by its fixed id, receives the required permission name and
                // the device through this map, under the keys permParam and selectedObject.
                params.put("permParam", "PERM_BOT_CONFIG");
                params.put("selectedObject", dev);
                boolean hasPermission =  permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier",params );
                // An already resolved alarm still gets the button, but disabled; the button is
                // enabled only when the user holds the permission and the alarm is still manually
                // resolvable.
                resolveMe.setEnabled(hasPermission && alert.isManuallyResolvable());
            }
        }
    }

    /**
     * Adds five rows in order: sensor, alarm type, threshold name, device and location. Each row
     * is a caption in one column and a read-only bordered text spanning horizontalSpan columns.
     * Returns the alarm type caption, whose background later methods use when naming their fields.
     */
    private Label makeInfo(Composite content, int horizontalSpan)
    {
        Label sensorLabelLabel = new Label(content, SWT.NONE);
        sensorLabelLabel.setBackground(content.getBackground());
        sensorLabelLabel.setText(Messages.sensor);
        sensorLabelLabel.setLayoutData(new GridData());
        sensorLabel = new Text(content, SWT.LEFT | SWT.READ_ONLY | SWT.BORDER);
        sensorLabel.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        sensorLabel.setBackground(content.getBackground());
        // The name data is a fixed prefix joined with the string form of the caption's background
        // colour; the other named fields follow the same pattern.
        sensorLabel.setData("name", "alarmtype" + sensorLabelLabel.getBackground());
        Label typeLabel = new Label(content, SWT.NONE);
        typeLabel.setBackground(content.getBackground());
        typeLabel.setText(Messages.alarmTypeLabel);
        typeLabel.setLayoutData(new GridData());
        alertType = new Text(content, SWT.LEFT | SWT.READ_ONLY | SWT.BORDER);
        alertType.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        alertType.setBackground(content.getBackground());
        alertType.setData("name", "alarmtype" + typeLabel.getBackground());
        Label alarmNameLabel = new Label(content, SWT.NONE);
        alarmNameLabel.setBackground(content.getBackground());
        alarmNameLabel.setText(Messages.thresholdName);
        alarmNameLabel.setLayoutData(new GridData());
        alarmName = new Text(content, SWT.LEFT | SWT.READ_ONLY | SWT.BORDER);
        alarmName.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        alarmName.setBackground(content.getBackground());
        Label deviceNameLabel = new Label(content, SWT.NONE);
        deviceNameLabel.setBackground(content.getBackground());
        deviceNameLabel.setText(Messages.deviceLabel);
        deviceNameLabel.setLayoutData(new GridData());
        deviceName = new Text(content, SWT.READ_ONLY | SWT.BORDER);
        deviceName.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        deviceName.setBackground(content.getBackground());
        deviceName.setData("name", "devicename" + typeLabel.getBackground());
        Label locationLabel = new Label(content, SWT.NONE);
        locationLabel.setBackground(content.getBackground());
        locationLabel.setText(Messages.locationLabel);
        locationLabel.setLayoutData(new GridData());
        location = new Text(content, SWT.READ_ONLY | SWT.BORDER);
        location.setBackground(content.getBackground());
        location.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        location.setData("name", "sensortype" + typeLabel.getBackground());
        return typeLabel;
    }

    /**
     * Builds a full-width row with its own two-column grid: a severity image label and a wrapping
     * description, which starts with the select-alarm message until an alarm is shown.
     */
    private void makeStatusLine(Composite content, int colspan)
    {
        // Severity+description need lay-managed control
        Composite statusLine = new Composite(content, SWT.NONE);
        statusLine.setBackground(content.getBackground());
        GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, colspan, 1);
        gridData.horizontalIndent = 0;
        gridData.verticalIndent = 0;
        statusLine.setLayoutData(gridData);
        statusLine.setLayout(new GridLayout(2, false));
        ((GridLayout)statusLine.getLayout()).marginHeight = 0;
        severity = new Label(statusLine, SWT.NONE);
        severity.setBackground(content.getBackground());
        GridData statusGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        statusGridData.horizontalIndent = 0;
        statusGridData.verticalIndent = 0;
        // The width hint reserves room for the severity icon even while no image is set.
        statusGridData.widthHint = 18;
        severity.setLayoutData(statusGridData);
        description = new Label(statusLine, SWT.WRAP);
        description.setBackground(content.getBackground());
        description.setText(Messages.selectAlarmMessage);
        GridData descriptionData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        descriptionData.horizontalIndent = 0;
        descriptionData.verticalIndent = 0;
        description.setLayoutData(descriptionData);
        description.setData("name", "description" + description.getBackground());
    }

    /**
     * Adds the resolved-by and comment rows only for an alarm that is manually resolvable or
     * already manually resolved; otherwise resolvedBy and resolvedComment stay null and updates
     * skip them.
     */
    private void makeManualResolve(Composite content, Alert alarm,
									int horizontalSpan)
    {
        if (alarm.isManuallyResolvable()
                        || alarm.isManuallyResolved())
        {
            // An empty label spanning all three columns serves as a spacer before these rows.
            Label l = new Label(content, SWT.NONE);
            l.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
            Label resolvedByLabel = new Label(content, SWT.NONE);
            resolvedByLabel.setText(Messages.resolveBy);
            resolvedBy = new Text(content, SWT.NONE | SWT.READ_ONLY | SWT.BORDER);
            // A missing user or note is shown as an empty string, because an SWT Text rejects null
            // text.
            resolvedBy.setText(alarm.getManualResolveUser() == null ? EMPTY_STRING : alarm.getManualResolveUser());
            resolvedBy.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
            Label resolvedCommentLabel = new Label(content, SWT.NONE);
            resolvedCommentLabel.setText(Messages.resolveComment);
            resolvedComment = new Text(content, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
            resolvedComment.setText(alarm.getManualResolveNote() == null ? EMPTY_STRING : alarm.getManualResolveNote());
            // The comment box grabs extra vertical space and starts from a 40 by 200 pixel hint,
            // scrolling vertically for longer notes.
            GridData resolvedData = new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1);
            resolvedData.heightHint = 40;
            resolvedData.widthHint = 200;
            resolvedComment.setLayoutData(resolvedData);
            resolvedComment.pack();
        }
    }

    /**
     * Adds a spacer and the user URL row as a clickable link. The description caption follows on
     * its own full row, with the description box below it spanning all columns, and a final empty
     * full-width label adds spacing.
     */
    private void makeUserContributions(Composite content, Alert alarm,
									    int horizontalSpan)
    {
        Label l = new Label(content, SWT.NONE);
        l.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan + 1, 1));

        Label userUrl = new Label(content, SWT.NONE);
        userUrl.setText(Messages.userUrl);
        url = new FormText(content, SWT.NONE);
        String hyperlink = alarm.getUserUrl();
        if (hyperlink != null)
        {
            hyperlink = escapeMarkup(hyperlink);
            hyperlink = OPEN_LINK_TAGS.concat(hyperlink).concat(RIGHT_CARROT).concat(hyperlink).concat(CLOSE_LINK_TAGS);
        }
        // Tags are parsed but URLs are not expanded; when the alarm has no URL, the null value is
        // handed on unchanged.
        url.setText(hyperlink, true, false);
        url.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
			public void linkActivated(HyperlinkEvent e) {
                // The browser receives the href as parsed from the markup, so entities are already
                // turned back into characters.
                LaunchBrowserHelper.openBrowser(e.getHref().toString());
            };
        });
        url.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));

        Label userDescriptionLabel = new Label(content, SWT.NONE);
        userDescriptionLabel.setText(Messages.userDesc);
        userDescriptionLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, horizontalSpan + 1, 1));
        // The user's own text is shown as plain text, so markup characters in it need no escaping.
        userDescription = new Custom2ScrolledFormText(content,
                SWT.H_SCROLL | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY, true);
        // A null description becomes an empty string before reaching writeText.
        userDescription.setText(alarm.getUserDescription() == null ? EMPTY_STRING : alarm.getUserDescription());
        GridData userDescriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false, horizontalSpan + 1, 1);
        userDescriptionData.heightHint = 40;
        userDescriptionData.widthHint = 200;
        userDescription.setLayoutData(userDescriptionData);

        // Add an invisible separator.
        Label extraSpacing = new Label(content, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan + 1, 1);
        extraSpacing.setLayoutData(data);
    }

    /**
     * Adds the start and resolved time rows, which stay empty until updateAlarmDetails formats the
     * alarm's times into them; whether these fields are non-null is what makes the update fill
     * them.
     */
    private void makeTime(Composite content, Label typeLabel,
							int horizontalSpan)
    {
        Label startTimeLabel = new Label(content, SWT.NONE);
        startTimeLabel.setBackground(content.getBackground());
        startTimeLabel.setText(Messages.startTimeLabel);
        startTime = new Text(content, SWT.NONE | SWT.READ_ONLY | SWT.BORDER);
        startTime.setBackground(content.getBackground());
        startTime.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        startTime.setData("name", "starttime" + typeLabel.getBackground());
        Label resolvedTimeLabel = new Label(content, SWT.NONE);
        resolvedTimeLabel.setBackground(content.getBackground());
        resolvedTimeLabel.setText(Messages.resolvedTimeLabel);
        resolvedTime = new Text(content, SWT.NONE | SWT.READ_ONLY | SWT.BORDER);
        resolvedTime.setBackground(content.getBackground());
        resolvedTime.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1));
        resolvedTime.setData("name", "resolvedtime" + typeLabel.getBackground());
    }

    /**
     * Adds the recommended action caption and, below it, a bordered scrolling form text. Both span
     * the full width, because the constructor passes numCols here rather than numCols - 1.
     */
    private void makeRecommendation(Composite parent, Composite content,
									Label typeLabel, int horizontalSpan)
    {
        Label recommendedActionLabel = new Label(content, SWT.NONE);
        recommendedActionLabel.setBackground(content.getBackground());
        recommendedActionLabel.setText(Messages.recommendedActionLabel);
        GridData recommendedGridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, horizontalSpan, 1);
        recommendedGridData.horizontalIndent = 0;
        recommendedGridData.verticalIndent = 0;
        recommendedActionLabel.setLayoutData(recommendedGridData);
        actions = new CustomScrolledFormText(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, true);
        actions.setBackground(parent.getBackground());
        // A temporary GC on the default display supplies the font metrics and is disposed right
        // after, since every GC holds a native resource.
        GC gc = new GC(Display.getDefault());
     	//calculate vertical scroll increment as 1 line
     	int vertScrollIncrement = gc.getFontMetrics().getHeight();
     	gc.dispose();
     	vertScrollIncrement *= 1;
     	actions.getVerticalBar().setIncrement(vertScrollIncrement);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1);
        data.horizontalIndent = 0;
        data.verticalIndent = 0;
        // The cell grabs spare space and starts from an 80-pixel height hint, so the
        // recommendation takes the remaining vertical room.
        data.heightHint = 80;
        actions.setLayoutData(data);
        actions.setData("name", "reccommendedaction" + typeLabel.getBackground());
        // Links are handled on the form text inside the scrolled wrapper, and only activation
        // reacts.
        FormText actionText = actions.getFormText();
        actionText.marginWidth = 5;
        actionText.addHyperlinkListener(new IHyperlinkListener() {

            @Override
            public void linkEntered(HyperlinkEvent e)
            {
                // Ignored.
            }

            @Override
            public void linkExited(HyperlinkEvent e)
            {
                // Ignored.
            }

            @Override
            public void linkActivated(HyperlinkEvent event)
            {
                String url = event.getHref().toString();
                if (url.endsWith(FIX_URL_STRING1))
                {
                    // If the URL ends in ").", decapitate that extra crap.
                    url = url.substring(0, url.length() - FIX_URL_STRING1.length());
                }
                else if (url.endsWith(FIX_URL_STRING2))
                {
                    // If the URL ends in ")", decapitate that extra crap.
                    url = url.substring(0, url.length() - 1);
                }
                LaunchBrowserHelper.openBrowser(url);
            }
        });
        actions.pack();
    }

    /**
     * A scrolled form text which understands line breaks in its text.
     */
    private static class CustomScrolledFormText extends ScrolledFormText
    {
        public CustomScrolledFormText(Composite parent, int style,
                boolean createFormText)
        {
            super(parent, style, createFormText);
        }

        /**
         * Sets the specified text in this form text. This is a wrapper around the
         * form text <code>setText()</code> method, with added layout.
         *
         * @param text
         *            a string representing the form text
         */
        public void setText(String text) {
            // Writes through writeText, which subclasses replace, then reflows so the scrolled
            // area adapts to the new text's size.
            writeText(text);
            reflow(true);
        }

        /**
         * Subclasses should override to write the text.
         * @param text the text to show, such as the alarm's recommended action.
         */
        protected void writeText(String text)
        {
            // The text is parsed as form markup with URL expansion, so its markup characters are
            // written as entities first. Each newline becomes a break, so "a\nb" becomes
            // "<div>a<br/>b</div>". A null text throws here, which is why callers pass an empty
            // string instead.
            getFormText().setText("<div>" + escapeMarkup(text).replaceAll("\\n", "<br/>") + "</div>", true, true);
        }
    }

    /**
     * A scrolled form text which writes its text as is, without parsing tags
     * or expanding URLs.
     */
    private static class Custom2ScrolledFormText extends CustomScrolledFormText
    {
        public Custom2ScrolledFormText(Composite parent, int style,
                boolean createFormText)
        {
            super(parent, style, createFormText);
        }

        @Override
        protected void writeText(String text)
        {
            // Both flags are false, so tags are not parsed and URLs are not expanded. Because the
            // userDescription field is typed as the base class, its setText still dispatches here.
            getFormText().setText(text, false, false);
        }
    }

    /**
     * Update the display in this widget to reflect the selected alarm.
     * This method should be called after the user chose a different alarm or
     * when the properties in this alarm changed. It must be called on the
     * SWT UI thread.
     *
     * @param selected
     *            the alarm to be displayed.
     */
	public final void updateAlarmDetails(Alert selected) {
        // The parameter is copied to a local so it can be replaced by the detailed alarm below.
        Alert selectedAlarm = selected;
        if (selectedAlarm == null)
        {
            // With no alarm, the base rows are cleared and the status line returns to the
            // select-alarm message.
            severity.setImage(null);
            description.setText(Messages.selectAlarmMessage);
            sensorLabel.setText(EMPTY_STRING);
            alertType.setText(EMPTY_STRING);
            alarmName.setText(EMPTY_STRING);
            deviceName.setText(EMPTY_STRING);
            // actions gets an empty string rather than null, because its writeText escapes the
            // text.
            actions.setText(EMPTY_STRING);
            location.setText(EMPTY_STRING);
            // The time fields exist only when extra rows were built, hence the null checks.
            if (startTime != null)
            {
                startTime.setText(EMPTY_STRING);
            }
            if (resolvedTime != null)
            {
                resolvedTime.setText(EMPTY_STRING);
            }
        }
        else
        {
        	// The alarm name is read from the passed alarm before it is swapped for the detailed
        	// one; every later field reads the alarm the service returns.
        	alarmName.setText(selectedAlarm.getAlarmName() != null ? selectedAlarm.getAlarmName() : EMPTY_STRING);
        	selectedAlarm = this.alarmService.getAlarmWithDetails(selectedAlarm);
            ImageDescriptor d = SeverityHelper.getImageDescriptor(selectedAlarm.getSeverity());
            // The previous image is disposed before a new one is created, so this composite holds
            // at most one severity image at a time.
            if (severityImage != null) {
                severityImage.dispose();
                severityImage = null;
            }
            severityImage = d.createImage();
            severity.setImage(severityImage);
            description
                    .setText(AlarmHelper.getAlarmDescription(selectedAlarm));
            
            sensorLabel.setText(selectedAlarm.getSensorLabel() == null ? EMPTY_STRING : selectedAlarm.getSensorLabel());
            if (selectedAlarm.getType() == null)
            {
                alertType.setText(EMPTY_STRING);
            }
            else
            {
                alertType.setText(selectedAlarm.getType());
            }
            String deviceId =selectedAlarm.getDeviceId();
            // The device comes from the service's device map by id. An id missing from the map
            // yields null, which blanks both the device name and the location below.
            Device device = this.deviceService.getDeviceMap().get(deviceId);
            if (device != null)
            {
            	IDeviceHelperService deviceHelperService =PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
                // The device name shown is the label the helper service builds for the device.
                deviceName.setText(deviceHelperService.getLabel(device));
            }
            else
            {
                deviceName.setText(EMPTY_STRING);
            }
            // These four controls exist only when the composite was built with SHOW_EXTRA and an
            // alarm; the first two also need that alarm to have been manually resolvable or
            // resolved.
            if (resolvedBy != null)
            {
                resolvedBy.setText(selectedAlarm.getManualResolveUser() == null ? EMPTY_STRING : selectedAlarm.getManualResolveUser());
            }
            if (resolvedComment != null) {
                resolvedComment.setText(selectedAlarm.getManualResolveNote() == null ? EMPTY_STRING : selectedAlarm.getManualResolveNote());
            }
            if (url != null)
            {
                String hyperlink = selectedAlarm.getUserUrl();
                if (hyperlink != null)
                {
                    hyperlink = escapeMarkup(hyperlink);
                    // Same markup as in makeUserContributions, rebuilt so the link follows the
                    // current alarm.
                    hyperlink = OPEN_LINK_TAGS.concat(hyperlink).concat(RIGHT_CARROT).concat(hyperlink).concat(CLOSE_LINK_TAGS);
                }
                url.setText(hyperlink, true, false);
            }
            if (userDescription != null)
            {
                userDescription.setText(selectedAlarm.getUserDescription() == null ? EMPTY_STRING : selectedAlarm.getUserDescription());
            }
            // The recommended action goes through writeText, so its markup is escaped, newlines
            // become breaks and URLs become links.
            actions.setText(AlarmHelper.getAlarmRecommendedAction(selectedAlarm));
            // Location stays blank unless the device, its location and the generic location are
            // all present.
            if ((device == null || device.getLocation() == null) ||
                    device.getLocation().getGenericLocation() == null)
            {
            		this.location.setText(EMPTY_STRING);
            }
            else if(device != null)
            {
                this.location.setText(device.getLocation().getGenericLocation());
            }
            if (startTime != null)
            {
                // Start and resolve times are epoch milliseconds, formatted by the shared sdf with
                // its default pattern.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selectedAlarm.getStartTimeInMillis());
                startTime.setText(sdf.format(cal.getTime()));
            }
            if (resolvedTime != null)
            {
                // An unresolved alarm shows the not-resolved message instead of a time.
                if (selectedAlarm.isResolved())
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(selectedAlarm.getResolveTimeInMillis());
                    resolvedTime.setText(sdf.format(cal.getTime()));
                }
                else
                {
                    resolvedTime.setText(Messages.notResolved);
                }
            }
        }
        // Lays out again after the text and image changes, since new contents can change preferred
        // sizes.
        layout();
    }

    /**
     * The text with the characters that form markup reserves written as entities, so that the
     * tags around it stay well formed.
     */
    private static String escapeMarkup(String text)
    {
        // Ampersands are replaced first, so the entities added for the other characters are not
        // escaped again: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
