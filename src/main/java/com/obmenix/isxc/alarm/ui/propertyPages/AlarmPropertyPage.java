/*
 * Shows one alarm's details through an AlarmDetailsComposite and forwards every change reported
 * for that alarm to it. createContents adapts the page element to Alert. Only when that succeeds
 * does it register an inner listener, load the detailed alarm and build the composite; otherwise
 * it returns null and no listener exists. The listener compares the GUID of each added, removed or
 * updated event with the stored alarm and, on a match, hands the event's alert to the composite on
 * the UI thread. dispose removes the listener again.
 */
package com.obmenix.isxc.alarm.ui.propertyPages;

import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.views.AlarmDetailsComposite;
import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page showing detailed information about an individual alarm, kept up to date as the alarm changes.
 * 
 */
public class AlarmPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
    // Listener for alarm state changes
    private AlarmListener deviceAlarmListener;

    private Alert alarm;

    private AlarmDetailsComposite detailsComposite;

    private IAlarmService alarmService;

    // --------------------------------------------------

    public AlarmPropertyPage()
    {
        super();
        noDefaultAndApplyButton();
    }

    // ------------------------------------------------------------------------------------
    // PropertyPage methods.
    // ------------------------------------------------------------------------------------

    /**
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(final Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alarm.ui.AlarmPropertyPageContextId");

        Composite composite = null;
        final IAdaptable element = getElement();
        alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);

        // instanceof is false for a null adapter, so an element that does not adapt to Alert gets
        // neither a listener nor contents.
        if ( element.getAdapter(Alert.class) instanceof Alert )
        {
            // The listener is registered only for an alarm, the one it compares each event with.
            deviceAlarmListener = new AlarmListener();
            alarmService.addAlarmListener(deviceAlarmListener);
            alarm = element.getAdapter(Alert.class);
            // The stored alarm keeps this detailed copy for GUID comparison; later events go to
            // the composite but never replace it.
            alarm = alarmService.getAlarmWithDetails(alarm);
            detailsComposite = new AlarmDetailsComposite(parent, alarm, AlarmDetailsComposite.SHOW_EXTRA);
            composite = detailsComposite;
        }

        return composite;
    }

    @Override
    public void createControl(final Composite parent)
    {
        super.createControl(parent);
        // Packing the parent after the contents exist sizes it to the composite's preferred size.
        parent.pack();
    }

    /**
     * @see org.eclipse.ui.dialogs.PropertyPage#dispose()
     */
    @Override
    public void dispose()
    {
        // The listener exists only once createContents has run for an alarm.
        if ( deviceAlarmListener != null )
        {
            alarmService.removeAlarmListener(deviceAlarmListener);
        }
        super.dispose();
    }

    // ------------------------------------------------------------------------------------
    // End PropertyPage methods.
    // ------------------------------------------------------------------------------------

    /**
     * Listener for alarm changes
     * 
     */
    private class AlarmListener implements IAlarmListener
    {
        /**
         * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmAdded(com.obmenix.varlib.model.alert.Alert)
         */
        @Override
        public void alarmAdded(final Alert alert)
        {
            // check to see if this is the alarm we are displaying.
            if ( alert.getGuid().equals(alarm.getGuid()) )
            {
                // syncExec runs the update on the UI thread and blocks the notifying thread until
                // the composite has refreshed; removed and updated events below take the same
                // path.
                Display.getDefault().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        detailsComposite.updateAlarmDetails(alert);
                    }
                });

            }
        }

        /**
         * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmRemoved(com.obmenix.varlib.model.alert.Alert)
         */
        @Override
        public void alarmRemoved(final Alert alert)
        {
            if ( alert.getGuid().equals(alarm.getGuid()) )
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        detailsComposite.updateAlarmDetails(alert);
                    }
                });
            }
        }

        /**
         * @see com.obmenix.isxc.alarm.model.IAlarmListener#alarmUpdated(com.obmenix.varlib.model.alert.Alert)
         */
        @Override
        public void alarmUpdated(final Alert alert)
        {
            if ( alert.getGuid().equals(alarm.getGuid()) )
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        detailsComposite.updateAlarmDetails(alert);
                    }
                });
            }
        }
    }
}
