/*
 * Asks the user for an optional comment and, on OK, resolves an alarm by hand through the alarm
 * service. The constructor keeps the alarm reference and looks up the device and alarm services,
 * and createDialogArea builds a label over a multi-line text field. okPressed writes the comment
 * and the logged-in user's name into that alarm object and picks the host of the device's parent
 * bot. It switches to the server's parent bot host when the threshold id names a configurable
 * alarm, then passes the alarm and host to resolveAlarm before closing. Cancel leaves the alarm
 * untouched.
 */
package com.obmenix.isxc.alarm.ui.propertyPages;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.settings.model.IConfigurableAlarm;
import com.obmenix.isxc.alarm.settings.model.ISensorAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ResolveAlarmDialog extends TrayDialog
{
    // ---------------------------------------------------------------------

    private Text commentText;

    private final Alert alarm;

    private final IDeviceService deviceService;

    private final IAlarmService alarmService;

    // ---------------------------------------------------------------------

    public ResolveAlarmDialog(final Shell shell, final Alert alarm)
    {
        super(shell);
        this.alarm = alarm;
        // The dialog's own style bits are kept, and the dialog is made resizable.
        setShellStyle(getShellStyle() | SWT.RESIZE);

        deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
        alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
    }

    // ---------------------------------------------------------------------

    @Override
    protected void configureShell(final Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.resolveAlarmLabel);

        // Fixed initial size of 500 by 300 pixels; the RESIZE style lets the user change it.
        newShell.setSize(500, 300);
    }

    @Override
    protected Control createDialogArea(final Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alarm.ui.ResolveAlarmDialogContextId");
        setHelpAvailable(true);
        final Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(new GridLayout());
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        content.setLayout(layout);

        final Label commentLabel = new Label(content, SWT.NONE);
        commentLabel.setText(Messages.optionalCommentLabel);
        commentLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.TOP, false, false, 1, 1));

        commentText = new Text(content, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        // Fills and grabs in both directions, so the comment field takes all the space the dialog
        // gains when resized.
        commentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        WidgetUtils.addTabHighlighting(parent);
        return content;
    }

    // ----------------------------------------------------------------------------
    // Dialog buttons methods
    // ----------------------------------------------------------------------------

    @Override
    protected void okPressed()
    {
        // The note and user are written into the alarm object the caller passed in, so the
        // caller's reference sees them as well, before the service call.
        alarm.setManualResolveNote(commentText.getText());
        alarm.setManualResolveUser(ServerConnectionData.getInstance().getUser().getUsername());

        /*
         * if the alarm is user configurable, resolve the alarm through the bot of the server. otherwise, use the bot
         * of the device associated with the alarm
         */
        final Device dev = deviceService.getDeviceMap().get(alarm.getDeviceId());
        // By default the host is that of the bot the device belongs to, with the device taken from
        // the map by id.
        Bot bot = deviceService.getParentBot(dev);
        Host host = bot.getHost();
        final String thresholdId = alarm.getThresholdId();
        if ( thresholdId != null )
        {
            final ISensorAlarmService configAlarmService =
                PlatformUI.getWorkbench().getService(ISensorAlarmService.class);
            try
            {
                // A threshold id such as "42" parses to 42 and is looked up; a null id skips the
                // lookup entirely.
                final Long tid = Long.parseLong(thresholdId);
                final IConfigurableAlarm configAlarm = configAlarmService.getAlarmFromThresholdId(tid);
                if ( configAlarm != null )
                {
                    // A matching configurable alarm is resolved through the server's parent bot
                    // instead.
                    bot = deviceService.getParentBot(deviceService.getServer());
                    host = bot.getHost();
                }
            }
            catch ( final NumberFormatException e )
            {
                // not a numeric threshold id; keep the host of the device's bot
            }
        }

        alarmService.resolveAlarm(alarm, host);
        // The dialog closes only after resolveAlarm has returned.
        super.okPressed();
    }

}
