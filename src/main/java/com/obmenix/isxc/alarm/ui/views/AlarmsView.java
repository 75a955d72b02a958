/*
 * Shows the alarms (alerts) for whatever device group, device or sensor is selected in the
 * workbench, as a sortable, filterable tree, with a details form under it in a vertical sash. A
 * selection becomes a list of device ids: the service is asked for those devices' alerts, and the
 * ids are kept in selectedDeviceIds so that alarm and acknowledgment events for other devices are
 * dropped on the service's thread. Accepted events are posted to the UI thread. There they change
 * alertMap, whose values view is the viewer's input, and patch the tree. A Timer thread and a
 * UIRefreshAggregator handle the slower full reloads. dispose removes every listener and stops the
 * timer that createPartControl set up.
 */
package com.obmenix.isxc.alarm.ui.views;

import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.AlarmPluginActivator;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.columns.AlarmsColumnsInfo;
import com.obmenix.isxc.alarm.ui.views.actions.AlarmPropertiesAction;
import com.obmenix.isxc.alarm.ui.views.actions.SelectDeviceAction;
import com.obmenix.isxc.alarm.ui.views.actions.ShowAlarmDetailsAction;
import com.obmenix.isxc.alarm.ui.views.comparators.AlertInvertableComparator;
import com.obmenix.isxc.alarm.ui.views.contentProviders.AlarmsContentProvider;
import com.obmenix.isxc.alarm.ui.views.labelproviders.AlarmDeviceIpLabelProvider;
import com.obmenix.isxc.alarm.ui.views.utils.AlarmHelper;
import com.obmenix.isxc.alarm.ui.views.utils.SeverityHelper;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.widgetutils.UIRefreshAggregator;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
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
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.part.ViewPart;

public class AlarmsView extends ViewPart implements IAlarmAcknowledgmentListener{
	
	private static final String ADDITIONS_MARKER = "additions"; //$NON-NLS-1$
	private static final String PROPERTIES_MARKER = "properties"; //$NON-NLS-1$
	private static final String ALARM_VIEW_CONTEXT_ID = "com.obmenix.isxc.alarm.ui.AlarmsViewContextId"; //$NON-NLS-1$
	public static final String ID = "com.obmenix.isxc.alarm.ui.views.alarmsview"; //$NON-NLS-1$
	/**
	 * Suffixes cut off the end of a clicked hyperlink before the browser opens it; FIX_URL_STRING1
	 * is two characters long and FIX_URL_STRING2 is one.
	 */
	private static final String FIX_URL_STRING2 = ")"; //$NON-NLS-1$
	private static final String FIX_URL_STRING1 = ")."; //$NON-NLS-1$
	/**
	 * Period of refreshTimer in milliseconds; the timer also starts with zero delay.
	 */
	private static final int VIEWER_REFRESH_INTERVAL=5000;
	
	private SashForm sashForm;
	private TreeViewer viewer;
	private AlarmsColumnsInfo columnsInfo;
	/**
	 * Maps alert GUID to alert and is swapped out by updateViewerWithAlerts on every handled
	 * selection. The acknowledgment handlers look entries up by the acknowledgment's alert id.
	 * Until the first selection is processed it is empty, so those handlers ignore every event.
	 */
	private Map<String,Alert> alertMap = Collections.emptyMap();
	private IAlarmListener deviceAlertMapListener;
	private ISelectionListener devicesSelectionListener;
	/**
	 * Set only when the selection's first element is a DeviceGroup, and reset to null for device,
	 * sensor or empty selections. alarmAdded consults it only if selectedDeviceIds is empty when
	 * its posted runnable runs.
	 */
	private DeviceGroup selectedGroup=null;
	/**
	 * This is a list, not a set. A bot selected together with one of its children adds that child
	 * twice, which is harmless because the list is only cleared, filled and searched. The UI thread
	 * fills it while the alarm listener searches it on the service's thread, hence synchronized.
	 */
	private final List<String> selectedDeviceIds = Collections.synchronizedList(new ArrayList<String>());
	private IAlarmService alarmService;
	private ISensorService sensorService;
	private IDeviceService deviceService;
	private IDeviceGroupService groupService;
	private MenuManager menuManager;
	private CustomViewerFilterBar filterBar;
	private AlarmsContentProvider contentProvider;
	private Timer refreshTimer;
	/**
	 * Set in dispose; refresh runnables that were posted earlier but run later check it and skip
	 * reloading.
	 */
	private boolean killTimer;
	/**
	 * Set on the UI thread by the alarm handlers, then read and cleared on the Timer thread by
	 * ViewerRefreshListener, so several changes within one period cause a single reload.
	 */
	private boolean viewerDataChanged;
	/**
	 * Owned by this view: the previous image is disposed whenever a new alert is shown, and the
	 * last one in dispose.
	 */
	protected Image severityImage;
	private ScrolledForm form;
	private Composite alarmDescComposite;
	private FormText deviceHostnameText;
	private FormText recActionsText;
	private FormText customDescText;
	private FormText thresholdNameText;
	private AlarmDeviceIpLabelProvider hostnameLabelProvider;
	private Label alarmImgLabel;
	private Label alarmDescLabel;
	private UIRefreshAggregator aggregator;

	/**
	 * Builds the widgets, then wires the services and listeners, then loads data; this order
	 * matters. The services are looked up before the first processSelection, which uses
	 * deviceService and groupService. The tree and content provider exist before any alarm event
	 * can post work that touches them. The details panel is added after the tree, so it becomes
	 * the lower pane of the sash, and its selection listener hooks onto the existing viewer.
	 */
	@Override
	public void createPartControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ALARM_VIEW_CONTEXT_ID);
		
		// A vertical sash stacks its children top to bottom: the tree composite created next, then
		// the details panel from addAlertDetailsPanel.
		sashForm = new SashForm(parent, SWT.VERTICAL|SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite sashLeftComposite = new Composite(sashForm, SWT.NONE);
		sashLeftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashLeftComposite.setLayout(new GridLayout());
		
		filterBar = new CustomViewerFilterBar(sashLeftComposite, SWT.NONE);
		viewer = new TreeViewer(sashLeftComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTree().setLinesVisible(false);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setData("name", "alarmstable"); //$NON-NLS-1$ //$NON-NLS-2$
		// The one content provider instance is shared by the viewer and the filter bar, and
		// sortColumn and showHiddenAlarms change its state later.
		contentProvider=new AlarmsContentProvider();
		viewer.setContentProvider(contentProvider);
		filterBar.setLabelFormat(Messages.allAlarmItemsShown);
		filterBar.setContentProvider(contentProvider);
		filterBar.setFilter(new TreeViewFilter("", null, viewer));//$NON-NLS-1$
		filterBar.setViewer(viewer);
		
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		filterBar.setFilterData("name", "alarmsfilter");//$NON-NLS-1$ //$NON-NLS-2$
		// setupColumns needs the viewer created above, because it adds the columns to the viewer's
		// tree.
		setupColumns();
		
		deviceService=PlatformUI.getWorkbench().getService(IDeviceService.class);
		groupService=PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		sensorService=PlatformUI.getWorkbench().getService(ISensorService.class);
		alarmService=PlatformUI.getWorkbench().getService(IAlarmService.class);
		
		deviceAlertMapListener=new AlertMapObserver();
		// Listeners are registered before any selection is processed. Events that arrive while
		// selectedDeviceIds is still empty fail its contains check and are dropped.
		alarmService.addAlarmListener(deviceAlertMapListener);
		alarmService.addAcknowledgmentEventListener(this);
		
		devicesSelectionListener=new DevicesSelectionListener();
		ISelectionService selectionService = getSite().getWorkbenchWindow().getSelectionService();
		selectionService.addPostSelectionListener(devicesSelectionListener);
		
		// Seeds the device list from the current selection in the view with that id, if it has a
		// structured one; other selection types leave the view unchanged.
		processSelection(selectionService.getSelection("com.obmenix.isxc.device.ui.views.alldevicesview")); //$NON-NLS-1$
		
		addAlertDetailsPanel(sashForm);
		addActions();
		// Double-clicking an alarm opens its properties
		viewer.addDoubleClickListener(new IDoubleClickListener(){

			@Override
			public void doubleClick(DoubleClickEvent event) {
					// Each double-click builds a new properties action on the current viewer
					// selection and runs it at once.
					new AlarmPropertiesAction(getViewSite(),viewer).run();
			}});
		
		// java.util.Timer runs ViewerRefreshListener on its own background thread, so that task
		// only reads flags and posts work to the display.
		refreshTimer=new Timer();
		// Schedule the refresh task every 5 seconds
		refreshTimer.schedule(new ViewerRefreshListener(),0, VIEWER_REFRESH_INTERVAL);
		
		//if a selection already exist on the main UI, make use of it
		ISelection pageSelection = getSite().getPage().getSelection();
		// When the page already holds a structured selection, the selection kept by the activator
		// replaces the input set from the all-devices view above. Otherwise every alert is shown, as
		// for the root group, so that the list follows the server.
		if(pageSelection instanceof StructuredSelection){
			// Any structured selection held by the page means the activator's stored selection is
			// used. If that is not structured either, processSelection ignores it and the earlier
			// input stays.
			processSelection(AlarmPluginActivator.getDefault().getSelection());
		}else{
			// The root group takes processSelection's branch that collects the id of every device
			// in deviceMap.
			processSelection(new StructuredSelection(groupService.getRootGroup()));
		}
		
		// Besides the context menu, this makes the viewer the site's selection provider, so
		// selected alerts are published to the workbench.
		registerContextMenu();
		
		/**
		 * Batches refresh requests (e.g. alarms becoming hidden) into a single
		 * viewer refresh on the UI thread
		 */
		aggregator=new UIRefreshAggregator(5, 1, 5,"Alarms View Refresh Aggregator",new Runnable(){ //$NON-NLS-1$
			public void run() {
				// The view's widgets may only be touched on the UI thread, so the refresh is
				// posted there and not run on the aggregator's caller.
				Display.getDefault().asyncExec(new Runnable(){
					@Override
					public void run() {
						// Turning redraw off around a full refresh keeps the tree from repainting
						// once per changed row.
						viewer.getTree().setRedraw(false);
						viewer.refresh();
						viewer.getTree().setRedraw(true);
					}});
			}});
	}
	
	/**
	 * Builds the lower pane: a scrolled form with a header, a description section holding the
	 * severity image and text, and four FormText sections for device, threshold name, recommended
	 * action and user description. The widgets are stored in fields that updateAlarmDetails
	 * writes, and a listener on the viewer keeps them in step with the first selected alert.
	 */
	private void addAlertDetailsPanel(SashForm content){
		
		 Composite comp = new Composite(content, SWT.BORDER);
		 comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 GridLayout complay=new GridLayout();
		 complay.marginHeight=0;
		 complay.marginWidth=0;
		 comp.setLayout(complay);
		 
		 //layout sections for the page
		 final FormToolkit formtoolkit = new FormToolkit(comp.getDisplay());
		 // The toolkit's colors and resources last only as long as the form, so they are released
		 // when the form is disposed.
		 form = formtoolkit.createScrolledForm(comp);
		 // The toolkit and its colors serve this form only, so they go with it.
		 form.addDisposeListener(new DisposeListener() {
			 public void widgetDisposed(DisposeEvent e) {
				 formtoolkit.dispose();
			 }
		 });
		 form.setFont(JFaceResources.getBannerFont());
		 form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		 TableWrapLayout ty=new TableWrapLayout();
		 ty.numColumns=1;
		 form.getBody().setLayout(ty);
		 form.setText(Messages.alarmDetailsSectionHeader);
		 
		 formtoolkit.decorateFormHeading(form.getForm());
		 
		 // This section's client is a two-column composite: the severity image in the first
		 // column, the wrapped description label in the second.
		 ExpandableComposite section=formtoolkit.createExpandableComposite(form.getBody(), ExpandableComposite.TWISTIE |ExpandableComposite.EXPANDED);
		 section.setText(Messages.AlarmDetailsDescriptionTitle);

		 alarmDescComposite = formtoolkit.createComposite(section,SWT.WRAP);
		 TableWrapLayout ly=new TableWrapLayout();
		 ly.numColumns=2;
		 alarmDescComposite.setLayout(ly);
		 alarmDescComposite.setLayoutData(new TableWrapData());
		 
		 alarmImgLabel = formtoolkit.createLabel(alarmDescComposite, null);
		 alarmImgLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		 
		 alarmDescLabel = formtoolkit.createLabel(alarmDescComposite, Messages.selectAlarmMessage,SWT.WRAP);
		 alarmDescLabel.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		 section.setClient(alarmDescComposite);
		 ExpansionAdapter expansionListener=  new ExpansionAdapter() {
			 
					public void expansionStateChanged(ExpansionEvent e) {
						// A scrolled form does not resize itself when a section collapses or
						// expands; reflow recomputes its layout and scroll bars.
						form.reflow(true);
						
					}
		};
		section.addExpansionListener(expansionListener);
		

		 //add hostname
		 deviceHostnameText = createExpandableComposite(Messages.deviceIpColumnLabel,form,formtoolkit);
		 //add threshold name
		 thresholdNameText=createExpandableComposite(Messages.thresholdName,form,formtoolkit);
		 
		 // Created once and reused by updateAlarmDetails to render the device text for the shown
		 // alert.
		 hostnameLabelProvider = new AlarmDeviceIpLabelProvider(null, deviceService);
		 
		 //add recommended steps
		 recActionsText=createExpandableComposite(Messages.AlarmsViewRecActionHeading,form,formtoolkit);
		 recActionsText.addHyperlinkListener(new HyperlinkAdapter(){
			 public void linkActivated(HyperlinkEvent event) {
				 // Example: an href ending in ")." loses two characters, e.g. "a(b)." becomes
				 // "a(b"; one ending only in ")" loses one character; any other href opens
				 // unchanged.
				 String pageUrl = event.getHref().toString();
				 //strip trailing punctuation picked up as part of the link
				 if(pageUrl.endsWith(FIX_URL_STRING1)){
						pageUrl=pageUrl.substring(0,pageUrl.length()-2);
			     }else if(pageUrl.endsWith(FIX_URL_STRING2)){
			    		pageUrl=pageUrl.substring(0,pageUrl.length()-1);
			     }
				 LaunchBrowserHelper.openBrowser(pageUrl);
		 }});
		 
		 //add custom description of users
		 customDescText=createExpandableComposite(Messages.AlarmsViewUserDescHeading,form,formtoolkit);
		 // User descriptions are set with URL expansion on, so their links get the same suffix
		 // trimming as the recommended actions.
		 customDescText.addHyperlinkListener(new HyperlinkAdapter(){
			 public void linkActivated(HyperlinkEvent e) {
				 String pageUrl = e.getHref().toString();
				 if(pageUrl.endsWith(FIX_URL_STRING1)){
					pageUrl=pageUrl.substring(0,pageUrl.length()-2);
			     }else if(pageUrl.endsWith(FIX_URL_STRING2)){
			    		pageUrl=pageUrl.substring(0,pageUrl.length()-1);
			     }
				 LaunchBrowserHelper.openBrowser(pageUrl);
		 }});
			 
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				if(event.getSelection()!=null){
					// An empty selection yields a null first element, which makes
					// updateAlarmDetails clear the panel. The cast assumes the viewer's elements
					// are Alert instances.
					Alert alert=((Alert)((StructuredSelection)event.getSelection()).getFirstElement());
					updateAlarmDetails(alert);
				}
			}
		});
	       
	}

	/**
	 * Adds one expanded twistie section to the form body and returns its FormText, which the
	 * caller keeps to fill later with setText. The form is captured so that toggling this section
	 * reflows the whole scrolled form.
	 */
	private FormText createExpandableComposite(String name,final ScrolledForm form,FormToolkit formtoolkit){
		ExpandableComposite section=formtoolkit.createExpandableComposite(form.getBody(), ExpandableComposite.TWISTIE |ExpandableComposite.EXPANDED);
		section.setText(name);
		FormText formText=createFormText(section,true,formtoolkit);
		formText.setLayoutData(new TableWrapData());
		section.setClient(formText);
		TableWrapData td = new TableWrapData();
		td.colspan = 1;
		td.grabHorizontal = false;
		section.setLayoutData(td);
		
		ExpansionAdapter expansionListener=  new ExpansionAdapter() {
			 
			public void expansionStateChanged(ExpansionEvent e) {
				form.reflow(true);
				
			}
		};
		section.addExpansionListener(expansionListener);

		return formText;
		
	}
	
	/**
	 * The toolkit's hyperlink group gives links the form's colors and hover behavior, and adapt
	 * applies its background and focus tracking. The text shares the parent's menu.
	 */
	public FormText createFormText(Composite parent, boolean trackFocus,FormToolkit formtoolkit){
		FormText engine = new FormText(parent, SWT.WRAP);
		engine.marginWidth = 1;
		engine.marginHeight = 0;
		engine.setHyperlinkSettings(formtoolkit.getHyperlinkGroup());
		formtoolkit.adapt(engine, trackFocus, true);
		engine.setMenu(parent.getMenu());
		return engine;
	}
	
	/**
	 * AlarmsColumnsInfo adds the columns to the tree; after that each header click is routed to
	 * sortColumn with its own column, captured as a final local.
	 */
	private void setupColumns() {
		columnsInfo = AlarmsColumnsInfo.createColumns(viewer);
		
		TreeColumn[] columns = viewer.getTree().getColumns();
		for(int i = 0; i < columns.length; i++){
			final TreeColumn column = columns[i];
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					sortColumn(column);
				}
			});
		}
	}
	

	/**
	 * setRemoveAllWhenShown empties the menu before each display, so the listener rebuilds it from
	 * the current selection every time. The properties and additions markers are where
	 * contributions registered through the view site are placed. The device action is offered only
	 * when the first selected item is an Alert.
	 */
	private void registerContextMenu() {
		menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {	
				manager.add(new GroupMarker(PROPERTIES_MARKER));
					
				ISelection selection=viewer.getSelection();
				if(selection instanceof StructuredSelection && ((StructuredSelection)selection).getFirstElement() instanceof Alert){
					
					StructuredSelection select=(StructuredSelection)selection;
					final List<Device> devices = new ArrayList<Device>();
					// Each selected alert contributes the device its device id resolves to, so
					// selecting two alerts of one device lists that device twice.
					Iterator iterator=select.iterator();
					while(iterator.hasNext()){
						Alert alert=(Alert)iterator.next();
						devices.add(deviceService.getDevice(alert.getDeviceId()));
					}
					manager.add(new SelectDeviceAction(devices,devicesSelectionListener));
				}
				manager.add(new Separator());
				manager.add(new GroupMarker(ADDITIONS_MARKER));
			}
		});
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getViewSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);
	}
	
	@Override
	public void dispose() {
		if(menuManager != null){
			menuManager.dispose();
		}
		
		if(deviceAlertMapListener!=null)
			alarmService.removeAlarmListener(deviceAlertMapListener);
		
		alarmService.removeAcknowledgmentEventListener(this);
		
		if(getSite().getWorkbenchWindow().getSelectionService()!=null)
			getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(devicesSelectionListener);

		//unregister refresh timers
		refreshTimer.cancel();
        //signal all objects to exit gracefully
        killTimer = true;
		if(severityImage!=null){
			severityImage.dispose();
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getTree().setFocus();
	}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter.equals(ColumnInfo.class)) {
			return columnsInfo.getColumns();
		}
		else if (adapter.equals(TreeViewer.class)) {
			return viewer;
		}
		else {
			return super.getAdapter(adapter);
		}
	}
	
	private void addActions() {
		getViewSite().getActionBars().getToolBarManager().add(new ShowAlarmDetailsAction(sashForm));
	}
	
	/**
	 * Responds to group/device/sensor selection changes
	 * @param selection
	 */
	@SuppressWarnings("unchecked")
	private void processSelection(ISelection selection){
		if(selection instanceof StructuredSelection){
		
			StructuredSelection structuredSelection = (StructuredSelection)selection;
	
			// deviceIds is the local list sent to the service. selectedDeviceIds keeps the same
			// ids for filtering alarm events and is cleared first. A structured selection whose
			// first element is none of the handled kinds therefore leaves the filter empty while
			// the old input stays shown.
			List<String>deviceIds=new ArrayList<String>();
			selectedDeviceIds.clear();
			//selection can be nothing, a device group, a device or a sensor
			if (structuredSelection != null && !structuredSelection.isEmpty())
			{
				//adapt to device
				Object adapter=Platform.getAdapterManager().getAdapter(structuredSelection.getFirstElement(),  Device.class);
				// The branch is chosen from the first element only. Each element is then adapted
				// on its own, and elements that do not adapt give null and are skipped. A Bot adds
				// its children's ids and then its own: a bot B with children C1 and C2 gives [C1,
				// C2, B].
				if (adapter instanceof Device){
					List list = structuredSelection.toList();
					Device device=null;
					for (Object object : list) {
						device=Platform.getAdapterManager().getAdapter(object,  Device.class);
						if(device instanceof Bot){
							List<Device> devices=deviceService.getChildren((Bot) device);
							for (Device b : devices) {
								deviceIds.add(b.getId());
								selectedDeviceIds.add(b.getId());
							}
							deviceIds.add(device.getId());
							selectedDeviceIds.add(device.getId());
						}else{
							if(device!=null){
								deviceIds.add(device.getId());
								selectedDeviceIds.add(device.getId());
							}
						}
					}
					selectedGroup=null;
					updateViewerWithAlerts(deviceIds);
				}else if(((StructuredSelection)selection).getFirstElement() instanceof DeviceGroup){
					selectedGroup=(DeviceGroup)((StructuredSelection)selection).getFirstElement();
					
					// The root group takes every device known to deviceService instead of its
					// predicate. Other groups contribute their predicate's ids only when that
					// Iterable is a Collection; otherwise nothing is added, and the service is
					// asked with an empty list.
					if(groupService.isRoot(selectedGroup)){
						Map<String, Device> deviceMap = deviceService.getDeviceMap();
						for (Device device : deviceMap.values()) {
							deviceIds.add(device.getId());
							selectedDeviceIds.add(device.getId());
						}
					}else{
						Iterable<String> predicateDeviceIds = selectedGroup.getDevicePredicate().getDeviceIds();
					
						if (predicateDeviceIds instanceof Collection<?>) {
							Collection<String> groupDeviceIds = (Collection<String>)predicateDeviceIds;
							deviceIds.addAll(groupDeviceIds);		
							selectedDeviceIds.addAll(groupDeviceIds);
						} 
					}
					updateViewerWithAlerts(deviceIds);
				}else if(((StructuredSelection)selection).getFirstElement() instanceof Sensor){
					// Elements that are not sensors are skipped. Each sensor is resolved to its
					// device through sensorService, so two sensors on the same device add that
					// device's id twice.
					List list = structuredSelection.toList();
					Sensor sensor=null;
					Device device=null;
					for (Object object : list) {
						if(!(object instanceof Sensor)){
							continue;
						}
						sensor=(Sensor)object;
						device=deviceService.getDevice(sensorService.getDeviceId(sensor.getId()));
						if(device instanceof Bot){
							List<Device> devices=deviceService.getChildren((Bot) device);
							for (Device d : devices) {
								deviceIds.add(d.getId());
								selectedDeviceIds.add(d.getId());
							}
							deviceIds.add(device.getId());
							selectedDeviceIds.add(device.getId());
						}else{
							if(device!=null){
								deviceIds.add(device.getId());
								selectedDeviceIds.add(device.getId());
							}
						}
							
					}
					selectedGroup=null;
					updateViewerWithAlerts(deviceIds);
				}
			}
			else
			{
				// An empty selection still replaces the input, with whatever the service returns
				// for no devices.
				updateViewerWithAlerts(Collections.EMPTY_LIST);
				selectedGroup = null;				
			}
		}
	}
	
	/**
	 * alertMap.values() is a view backed by alertMap, so the puts and removes done by the alarm
	 * listeners also change the collection the viewer holds as input. When the service returns
	 * null, the viewer keeps its previous input and the listeners fill a new, empty map. Toolbar
	 * command items are then updated so their state follows the new contents.
	 */
	private void updateViewerWithAlerts(final List<String> deviceIds) {
		// The id list goes to the service as built, duplicates included.
		alertMap=alarmService.getAlertsForDevices(deviceIds);
		if(alertMap!=null){
			viewer.setInput(alertMap.values());
		}else{
			alertMap=new HashMap<String,Alert>();
		}
		IContributionItem [] items = getViewSite().getActionBars().getToolBarManager().getItems();
		for (IContributionItem object : items) {
			if(object instanceof CommandContributionItem){
				((CommandContributionItem)object).update();
			}
		}
	}


	/**
	 * Clicking the current sort column flips its direction, UP to DOWN or DOWN to UP; clicking any
	 * other column makes it the sort column with DOWN. The comparator is found by the header text
	 * and handed to the content provider, which does the ordering; refresh then applies it.
	 */
	private void sortColumn(TreeColumn column) {		
		Tree tree = viewer.getTree();
		TreeColumn sortColumn = tree.getSortColumn();
		int dir = tree.getSortDirection();
		if (sortColumn == column) {
			dir = dir==SWT.UP?SWT.DOWN:SWT.UP;
		}
		else{
			tree.setSortColumn(column);
			dir = SWT.DOWN;
		}
		AlertInvertableComparator comparator = columnsInfo.getComparator(column.getText());
		comparator.setSortDirection(dir);
		tree.setSortDirection(dir);
		contentProvider.setComparator(comparator);
		viewer.refresh();
	}
	

	/**
	 * 
	 * This method updates and shows up the alarm properties panel
	 * 
	 * @param alert
	 */
	private void updateAlarmDetails(Alert alert){
		
		if(alert!=null){
			ImageDescriptor imageDescriptor = SeverityHelper.getImageDescriptor(alert.getSeverity());
			// An SWT Image holds a native resource, so the previous one is disposed before a new
			// one replaces it on the label.
			if(severityImage!=null){
				severityImage.dispose();
				severityImage=null;
			}
			severityImage=imageDescriptor.createImage();
			alarmImgLabel.setImage(severityImage);
			alarmDescLabel.setText(AlarmHelper.getAlarmDescription(alert));
			
			deviceHostnameText.setText(hostnameLabelProvider.getText(alert),false,false);
			// The third argument to FormText.setText turns plain URLs into links; only the user
			// description and recommended action text get it, and so only they can reach the
			// hyperlink listeners.
			customDescText.setText(alert.getUserDescription()==null?"":alert.getUserDescription(), false,true); //$NON-NLS-1$
			String recText = AlarmHelper.getAlarmRecommendedAction(alert);
			recActionsText.setText(recText, false, true);
			thresholdNameText.setText(alert.getAlarmName()!=null?alert.getAlarmName():"", false,false); //$NON-NLS-1$
			form.reflow(true);
		}else{
			alarmDescLabel.setText(Messages.selectAlarmMessage);
			alarmImgLabel.setImage(null);
			deviceHostnameText.setText("",false,false); //$NON-NLS-1$
			customDescText.setText("",false,false); //$NON-NLS-1$
			recActionsText.setText("",false,false); //$NON-NLS-1$
			thresholdNameText.setText("",false,false); //$NON-NLS-1$
			form.reflow(true);
		}
		
	}

	
	/**
	 * 
	 * This method can be used to hide/show hidden alerts
	 * 
	 * @param show
	 */
	public void showHiddenAlarms(boolean show){
		// The flag lives in the shared content provider; refresh makes the viewer re-query it so
		// hidden alerts appear or disappear.
		contentProvider.setShowHidden(show);
		viewer.refresh();
	}
	
	public boolean areHiddenAlarmsShown(){
		
		return contentProvider.isShowHidden();
	}
	
   /**
    * Passes a workbench selection to processSelection only when its first element is non-null and
    * is a DeviceGroup, a Sensor, or something that is not an Alert and adapts to Device. Alert
    * rows that this view publishes as selection provider are kept from being treated as devices.
    */
   private class DevicesSelectionListener implements ISelectionListener{
	   	    	
    	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    		//only act on device/device groups/sensors
    		if(selection instanceof StructuredSelection){
    			if(((StructuredSelection)selection).getFirstElement()!=null &&
    				(((StructuredSelection)selection).getFirstElement() instanceof DeviceGroup || ((StructuredSelection)selection).getFirstElement() instanceof Sensor ||
    				(Platform.getAdapterManager()!=null && !(((StructuredSelection)selection).getFirstElement() instanceof Alert) && 
    				Platform.getAdapterManager().getAdapter(((StructuredSelection)selection).getFirstElement(), Device.class)instanceof Device))){
    				processSelection(selection);
    			}
    		}
    	}
    }
    /**
     * Called by the alarm service; each method tests selectedDeviceIds on the calling thread,
     * which is why that list is synchronized, and does all map and viewer work in a runnable
     * posted to the UI thread. The runnables recheck that the tree still exists, because the view
     * can be disposed before they run.
     */
    private class AlertMapObserver  implements IAlarmListener {
    	    	
    	public void alarmAdded(final Alert alert) {
    		if(!selectedDeviceIds.contains(alert.getDeviceId())){
    			return;
    		}
    		Display.getDefault().asyncExec(new Runnable(){

				@Override
				public void run() {
					if (viewer != null && viewer.getControl() != null && viewer.getInput() != null && !viewer.getTree().isDisposed()) {
						if(alert!=null){
							// Adding to alertMap also changes the viewer's input, which is the
							// map's values view; viewer.add shows the row without waiting for the
							// next reload.
							alertMap.put(alert.getGuid(),alert);

							// The early return already required the device id to be in the list.
							// The group branch below is reached only if the list was emptied
							// between that check and this runnable.
							if(selectedDeviceIds!=null && !selectedDeviceIds.isEmpty()){
								if(selectedDeviceIds.contains(alert.getDeviceId()))
									viewer.add(viewer.getInput(), alert);
							}else if(selectedGroup!=null){
								if(!groupService.isRoot(selectedGroup)){
									Iterable<String> predicateDeviceIds = selectedGroup.getDevicePredicate().getDeviceIds();
									for (String deviceId : predicateDeviceIds) {
										if(deviceId.equals(alert.getDeviceId())){
											viewer.add(viewer.getInput(), alert);
											break;
										}
									}
								}else
									viewer.add(viewer.getInput(), alert);
							}
							// Marks the data as changed so the next timer tick asks the content
							// provider to reload.
							viewerDataChanged=true;
						}
					}
				}});
			
    	}

    	public void alarmRemoved(final Alert alert) {
    		if(!selectedDeviceIds.contains(alert.getDeviceId())){
    			return;
    		}
    		Display.getDefault().asyncExec(new Runnable(){

				@Override
				public void run() {
					if (viewer != null && viewer.getControl() != null && viewer.getInput() != null && !viewer.getTree().isDisposed()) {
						// The alert leaves the map, which backs the input, and its row is removed
						// directly; if it equals the first selected element, the details panel is
						// cleared.
						alertMap.remove(alert.getGuid());
						viewer.remove(alert);
						final StructuredSelection viewerSelection = (StructuredSelection)viewer.getSelection();
						if(alert.equals(viewerSelection.getFirstElement())){
							updateAlarmDetails(null);
						}
						viewerDataChanged=true;
					}
				}});
    		
			
    	}
    	
    	/**
    	 * The map entry is replaced before anything else, so any later refresh sees the new state.
    	 * A hidden alert makes the aggregator schedule a batched full refresh and nothing more.
    	 * Otherwise only this row's labels are updated, and the details panel is redrawn if this
    	 * alert is the first selected one.
    	 */
    	public void alarmUpdated(final Alert alert) {
    		if(!selectedDeviceIds.contains(alert.getDeviceId())){
    			return;
    		}
    		
    		Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					if (viewer != null && viewer.getControl() != null && viewer.getInput() != null && !viewer.getTree().isDisposed()) {

						//if hidden, refresh the whole view through the aggregator
						alertMap.put(alert.getGuid(),alert);
						if(alert.getAcknowledgmentStatus().isHidden()){
							aggregator.execute();
							return;
						}else{
							viewer.update(alert, null);
							final StructuredSelection viewerSelection = (StructuredSelection)viewer.getSelection();
							if(alert.equals(viewerSelection.getFirstElement())){
								updateAlarmDetails(alert);
							}
						}
					}
				}});
    	}
    }
      
    //this timer task runs periodically to ask the viewer to reload data
    private class ViewerRefreshListener extends TimerTask{

    	/**
    	 * Runs every VIEWER_REFRESH_INTERVAL ms on the Timer thread and acts only if a change was
    	 * flagged. Example: three alarms added within one period lead to one inputChanged call,
    	 * made on the UI thread with null inputs.
    	 */
    	public void run(){
			if(viewerDataChanged){
				viewerDataChanged=false;
				Display.getDefault().asyncExec(new Runnable(){

					public void run() {
						if(!killTimer){
							contentProvider.inputChanged(viewer, null, null);
						}
					}});

			}
		}
	}

	/**
	 * The membership test runs on the service's thread against the current map. If it passes, the
	 * UI thread fetches the alert with its details from the service, stores it under the
	 * acknowledgment's alert id and refreshes the whole tree.
	 */
	public void acknowledgmentCreated(final AlarmAcknowledgment<?> ack) {
		if(alertMap.containsKey(ack.getAlertId())){
			//attempt to add the ack to the alert item
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					// The view may have closed since this was posted.
					if(viewer.getTree().isDisposed()){
						return;
					}
					//get latest state of the alert
					Alert alert=alarmService.getAlarmWithDetails(alertMap.get(ack.getAlertId()));
					alertMap.put(ack.getAlertId(),alert);
					viewer.refresh();
				}});
		}		
	}

	/**
	 * Works like acknowledgmentCreated: the alert is fetched again with its details so the removed
	 * acknowledgment no longer shows, and the tree is refreshed.
	 */
	public void acknowledgmentDeleted(final AlarmAcknowledgment<?> ack) {
		if(alertMap.containsKey(ack.getAlertId())){
			//attempt to remove an ack to the alert item
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					if(viewer.getTree().isDisposed()){
						return;
					}
					Alert alert=alarmService.getAlarmWithDetails(alertMap.get(ack.getAlertId()));
					alertMap.put(ack.getAlertId(),alert);
					viewer.refresh();
				}});
		}
		
	}

}
