/*
 * Builds a read-only property page for the selected alert. It re-fetches the alert with its
 * details, then shows a status row with a severity icon and a wrapped description, and below it
 * one tab per alert clip, each holding a movie player. Each tab's clip loader is created inside a
 * modal progress dialog and handed over through the shared alertCacheLoader field, so tabs are
 * built strictly one after another. The alarm field must be set by createContents before
 * makeStatusLine or makeMovieTab run, because both read it.
 */
package com.obmenix.isxc.alarm.ui.propertyPages;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.clips.AlertCacheLoader;
import com.obmenix.isxc.alarm.ui.clips.AlertClipContainer;
import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.views.labelproviders.LabelLabelProvider;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Device;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class AlarmClipPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
 {

    
    private final IDeviceService deviceService;
   
 
    private final IAlarmService alarmService;

    /**
     * Written by the runnable in makeMovieTab and read straight after the dialog returns, so it
     * only ever holds the loader for the most recently built tab.
     */
    protected AlertCacheLoader alertCacheLoader;
    
    /**
     * Null until createContents resolves the selected element; makeStatusLine reads it without a
     * null check.
     */
    private Alert alarm;
   
    public AlarmClipPropertyPage()
    {
        // no Apply option
        super();
        // JFace requires this call before the page control is created, which is why it sits in the
        // constructor rather than in createContents.
        noDefaultAndApplyButton();

        // get the infrastructure services
        deviceService = PlatformUI.getWorkbench().getService( IDeviceService.class);
        alarmService = PlatformUI.getWorkbench().getService( IAlarmService.class);
        
    }

    @Override
    protected Control createContents( Composite parent)
    {         
        // add the context sensitive help        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alarm.ui.AlarmClipPropertyPageContextId");
        
        Composite content = new Composite( parent, SWT.NONE);
        GridLayout layout  = new GridLayout( 1, true);
        content.setLayout(layout);
        content.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true));

        // With no element the page shows only the empty content composite: no status row and no
        // tabs.
        IAdaptable selectedAlarm = getElement();
        if ( selectedAlarm != null)
        {

            alarm = selectedAlarm.getAdapter( Alert.class);            
            
            // refetch the alarm asking for details so that we have the full list of clips
            alarm = alarmService.getAlarmWithDetails( alarm);            
 
            // make the status line without title
            this.makeStatusLine(content, 1);         
            
            
            
            // now make the tabs with movie players!
            if ( alarm.getClips() != null)
            {
	            // An empty clip collection still creates the tab folder below, just with no tabs;
	            // only a null collection skips the folder.
	            AlertClip[] clips = alarm.getClips().toArray( new AlertClip[0]);
	            
	            // create the tab folder
	            TabFolder tabFolder = new TabFolder( content, SWT.NONE);
	            tabFolder.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true));
	
	            // One tab per clip, in the collection's order, and each tab blocks on its own
	            // progress dialog before the next one starts.
	            for (AlertClip alertClip : clips) {            	
	                this.makeMovieTab( alarm, alertClip, tabFolder);
				}
            }
        }
        


        return content;
    }

    private void makeStatusLine(Composite content, int colspan)
    {
        Composite statusComposite = new Composite( content, SWT.NONE);
        statusComposite.setBackground(content.getBackground());
        
        GridData gridData = new GridData(SWT.FILL, SWT.DEFAULT, true, false, colspan,1);
        gridData.horizontalIndent =0;
        gridData.verticalIndent =0;
        statusComposite.setLayoutData(gridData);
        // Two columns: the icon takes its natural width and the description takes the rest.
        statusComposite.setLayout(new GridLayout(2, false));
        ((GridLayout)statusComposite.getLayout()).marginHeight = 0;
        
        // the severity icon
        Label severityLabel = new Label( statusComposite, SWT.NONE);
        severityLabel.setBackground(content.getBackground());
        GridData statusGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        statusGridData.horizontalIndent = 0;
        statusGridData.verticalIndent = 0;
        severityLabel.setLayoutData(statusGridData);
        
        ImageDescriptor imageDescriptor = SeverityHelper.getImageDescriptor( alarm.getSeverity() );
        // The image is released together with the label that shows it.
        Image severityImage = new LocalResourceManager(JFaceResources.getResources(), severityLabel).createImage(imageDescriptor);
        severityLabel.setImage( severityImage );
        
        

        // now make the description label next to the icon and make it word wrap
        Label descriptionLabel = new Label( statusComposite, SWT.WRAP);
        descriptionLabel.setBackground(content.getBackground());

        // SWT.WRAP together with the horizontal grab below lets long descriptions wrap inside the
        // remaining width instead of widening the page.
        descriptionLabel.setText(AlarmHelper.getAlarmDescription(alarm));
        GridData descriptionData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        descriptionData.horizontalIndent = 0;
        descriptionData.verticalIndent =0;
        descriptionLabel.setLayoutData(descriptionData);

    }
    
    private void makeMovieTab(Alert alert, final AlertClip clip, Composite parent)
    {
        // The parent must be a TabFolder, otherwise this cast throws ClassCastException.
        TabItem tabitem = new TabItem( (TabFolder) parent, SWT.NONE);
        
        Device camera = deviceService.findCameraFromAlertClip(clip.getDeviceId(), clip.getCameraVarId());
        // The tab title is the camera's label from the device lookup, so two clips from the same
        // camera get identical tab titles.
        tabitem.setText( new LabelLabelProvider().getText(camera));

        // The composite is created on the tab folder itself, because SWT requires a TabItem's
        // control to be a child of its folder.
        Composite c = new Composite( parent, SWT.NONE);
        GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		c.setLayout(gl);
        c.setLayoutData( new GridData( SWT.TOP, SWT.DEFAULT, false, false) );
        
        MoviePlayerWidget movieplayer = new MoviePlayerWidget(c, SWT.NONE);
        
        // create the videoclip
        ProgressMonitorDialog dialog = new ProgressMonitorDialog( parent.getShell());
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            
            @Override
            public void run( IProgressMonitor monitor)
            throws InvocationTargetException,
                   InterruptedException
            {
                monitor.beginTask( Messages.retrievingClipMessage, IProgressMonitor.UNKNOWN);
                // retrieve the clip
                alertCacheLoader = new AlertCacheLoader(clip, alarmService);
                
                monitor.done();                
            }
        };
        
        try
        {
            // fork=true runs the loader off the UI thread, and cancelable=false hides the cancel
            // button. run returns only after the runnable finishes, so alertCacheLoader is set
            // before it is used below.
            dialog.run( true, false, runnable);
        }
        catch (InvocationTargetException e)
        {
            // A loading failure aborts building the whole page, not just this tab.
            throw new RuntimeException(e);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }

        // Hands the player this tab's loader, read from the shared field just after the dialog
        // assigned it.
        movieplayer.setClip(new AlertClipContainer( alert, camera, clip), alertCacheLoader);
        movieplayer.setLayout(new GridLayout());
        movieplayer.setLayoutData( new GridData( SWT.DEFAULT, SWT.TOP, true, false));

        // Until this call the tab has no content, so the composite and player built above would
        // not be shown.
        tabitem.setControl(c);
    }
    
    

}
