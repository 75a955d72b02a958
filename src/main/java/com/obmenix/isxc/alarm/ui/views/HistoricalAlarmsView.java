/*
 * Shows the alarm history of the devices picked in the workbench as a sortable, filterable tree of
 * at most 500 alerts per page. A search turns the selection into device ids and fetches alerts
 * between the chosen dates on a worker thread into alertList. runFilterWithProgress then sorts
 * that list with the current column comparator, copies the alerts matching the filter text into
 * filteredList, resets paging to page 1 and gives the viewer that page's slice. The paging toolbar
 * actions change pageObservable, whose observer reslices filteredList, while sorting, typing and
 * acknowledgment events rerun the whole sort and filter path.
 */
package com.obmenix.isxc.alarm.ui.views;

import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alarm.ui.AlarmPluginActivator;
import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.alarm.ui.columns.AlarmHistoryColumnsInfo;
import com.obmenix.isxc.alarm.ui.views.actions.AlarmPropertiesAction;
import com.obmenix.isxc.alarm.ui.views.actions.SelectDeviceAction;
import com.obmenix.isxc.alarm.ui.views.comparators.AlertInvertableComparator;
import com.obmenix.isxc.alarm.ui.views.contentProviders.HistoricalAlarmsContentProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.CalendarDialog;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeTxtAction;
import com.obmenix.isxc.widgetutils.export.IViewerExportProvider;
import com.obmenix.isxc.widgetutils.paging.FirstPageAction;
import com.obmenix.isxc.widgetutils.paging.LastPageAction;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;
import com.obmenix.isxc.widgetutils.paging.PageNumberContributionItem;
import com.obmenix.isxc.widgetutils.paging.PreviousPageAction;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.event.EventChannelListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Registers with the alarm service for acknowledgment events, which reload the history, and serves
 * filteredList to the export actions through getData.
 */
public class HistoricalAlarmsView
	extends ViewPart
	implements IAlarmAcknowledgmentListener, EventChannelListener, IViewerExportProvider
{
	public static final String ID = "com.obmenix.isxc.alarm.ui.historicalalarmsview";

	/**
	 * The help context ID for this view.
	 */
	private static final String HISTORIC_ALARMS_VIEW_CONTEXT_ID = "com.obmenix.isxc.alarm.ui.HistoricalAlarmsViewContextId";

	/**
	 * Page size: each viewer input holds at most this many alerts, and it is the divisor for the
	 * page count.
	 */
	private static final int MAX_TABLE_COUNT = 500;
	/**
	 * Group marker ids placed in the rebuilt context menu, so that contributions registered for
	 * this view have named slots.
	 */
	private static final String ADDITIONS_MARKER = "additions";
	private static final String PROPERTIES_MARKER = "properties";

	/**
	 * The list of alarms
	 */
	private final List<Alert> alertList = new ArrayList<>();

	/**
	 * The list of alarms after being filtered
	 */
	private final List<Alert> filteredList = new ArrayList<>();

	/**
	 * The devices to show alarms for
	 */
	private final Set<String> selectedDeviceIds = new HashSet<>();

	/**
	 * The devices that the viewer has shown previously
	 */
	private final Set<String> searchedDeviceIds = new HashSet<>();

	/**
	 * The main window table
	 */
	private TreeViewer viewer;

	/**
	 * A convenience image for the calendar buttons.
	 */
	private Image calendarImage;

	private Button searchButton;
	private DateTime fromDateTime;
	private DateTime toDateTime;
	private StyledText filterText;

	/**
	 * The current selection the alarms are shown for
	 */
	private List<Object> selection;

	/**
	 * The context menu manager.
	 */
	private MenuManager menuManager;

	/**
	 * Holds the current page and total pages shared by the paging toolbar items; pcObserver
	 * reslices the viewer when it notifies.
	 */
	private final ReportPageObservable pageObservable = new ReportPageObservable();
	private final PagingControlsObservable pcObserver = new PagingControlsObservable();
	private CustomViewerFilterBar filterBar;

	private AlarmHistoryColumnsInfo columnsInfo;

	private IDeviceService deviceService;

	/**
	 * Comparator of the current sort column, null until setupColumns runs the first sort, and
	 * reapplied to alertList on every filter run.
	 */
	private AlertInvertableComparator comparator;

	private IAlarmService alarmService;

	/**
	 * Counts the searches started, so that only the newest one fills alertList.
	 */
	private int searchCount;

	@Override
	public void createPartControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HISTORIC_ALARMS_VIEW_CONTEXT_ID);

		// Both services are fetched before setupColumns, which needs deviceService, and the
		// listener added here is removed again in dispose.
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);
		alarmService.addAcknowledgmentEventListener(this);

		Composite alarmsParent = new Composite(parent, SWT.NONE);
		alarmsParent.setLayout(new GridLayout());
		alarmsParent.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		// Set the search filter section
		createFilterBar(alarmsParent);

		// Set the viewer
		viewer = new TreeViewer(alarmsParent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new HistoricalAlarmsContentProvider());
		viewer.setUseHashlookup(true);

		// The filter bar is given the viewer's own content provider, so the comparator set on it
		// in sortColumn is the one the viewer uses.
		this.filterBar.setContentProvider((HistoricalAlarmsContentProvider) this.viewer.getContentProvider());
		this.filterBar.setFilter(new TreeViewFilter("", null, viewer));
		this.filterBar.setViewer(viewer);

		// This must follow createFilterBar, because the first sort it triggers runs a filter that
		// reads filterText and filterBar; alertList is still empty then.
		setupColumns(viewer);

		viewer.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				new AlarmPropertiesAction(getViewSite(), viewer).run();
			}
		});

		contributeToToolbar();

		// Set the context menu for this view
		registerContextMenu();

		// Retrieve the selection stored by the plug-in
		ISelection selection = AlarmPluginActivator.getDefault().getSelection();
		if (selection instanceof IStructuredSelection)
		{
			this.selection = ((IStructuredSelection) selection).toList();
		}
		// Making the viewer the selection provider lets other parts and the registered context
		// menu see the selected alerts.
		getViewSite().setSelectionProvider(viewer);
		WidgetUtils.addTabHighlighting(parent);

		// This tests the local plug-in selection, not the field; when the plug-in holds none, the
		// view stays empty until a search or changeShowHistory.
		if (selection != null)
			retrieveAlarms();
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		// Column info and the viewer are handed out by class to callers that adapt the view, for
		// example to configure columns.
		if (adapter.equals(ColumnInfo.class))
			return columnsInfo.getColumns();
        else if (adapter.equals(TreeViewer.class))
        	return this.viewer;
        else
        	return super.getAdapter(adapter);
	}

	/**
	 * Create toolbar items.
	 */
	private void contributeToToolbar()
	{
		IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		// Both export actions read getData, so they write every filtered alert, not just the
		// visible page; CSV is the default.
		ExportMenuAction exportMenuAction = new ExportMenuAction(Messages.exportAlarmHistoryLabel, Messages.exportAlarmHistoryLabel);
		toolBarManager.add(exportMenuAction);
		exportMenuAction.getMenuManager().add(new ExportTreeCSVAction(this.viewer, this));
		exportMenuAction.getMenuManager().add(new ExportTreeTxtAction(this.viewer, this));

		exportMenuAction.setDefaultAction(new ExportTreeCSVAction(this.viewer, this));

		toolBarManager.add(new Separator("pagingseparator"));

		// All paging items share pageObservable, so a page change from any of them reaches
		// pcObserver.
		toolBarManager.add(new FirstPageAction(this.pageObservable));
		toolBarManager.add(new PreviousPageAction(this.pageObservable));
		toolBarManager.add(new PageNumberContributionItem(this.pageObservable));
		toolBarManager.add(new NextPageAction(this.pageObservable));
		toolBarManager.add(new LastPageAction(this.pageObservable));
	}

	/**
	 * Create the criteria section.
	 * 
	 * @param parent
	 */
	private void createFilterBar(Composite parent)
	{
		Composite filterComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(10, false);
		gridLayout.verticalSpacing = 2;
		gridLayout.horizontalSpacing = 2;
		filterComposite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filterComposite.setLayoutData(gridData);

		this.filterBar = new CustomViewerFilterBar(filterComposite, SWT.NONE);
		this.filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

		filterText = filterBar.getFilterText();
		filterText.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Enter filters at once, without waiting for the debounce timer below.
				if (filterText.isFocusControl() && e.character == SWT.CR)
				{
					runFilterWithProgress();
				}
			}
		});

		filterText.addModifyListener(new ModifyListener()
		{
			// Counts the timers still pending, and so debounces typing.
			int searchCounter = 0;

			@Override
			public void modifyText(ModifyEvent e)
			{
				searchCounter++;
				// Each keystroke schedules a 500 ms timer and each timer counts down; with three
				// quick keystrokes the counter goes to 3, the first two timers leave 2 and 1, and
				// only the last one reaches 0 and filters.
				Display.getCurrent().timerExec(500, new Runnable() // Run in display thread
						{
							public void run()
							{
								if (--searchCounter == 0) // Check that last request is finished
								{
									// The view may have closed during the 500 ms wait.
									if (viewer == null || viewer.getTree() == null || viewer.getTree().isDisposed())
									{
										return;
									}
									runFilterWithProgress();
								}
							}
						});
			}
		});

		Label fromLabel = new Label(filterComposite, SWT.NONE);
		fromLabel.setText(Messages.searchFromDate);
		fromDateTime = new DateTime(filterComposite, SWT.BORDER);

		// The range defaults to yesterday through today; with the extra day added in
		// retrieveAlarms, that covers two full calendar days.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		setDateTime(fromDateTime, yesterday);

		// One image serves both calendar buttons and is disposed in dispose.
		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", "resources/icon_agenda.gif");
		calendarImage = imageDescriptor.createImage();

		Button fromButton = new Button(filterComposite, SWT.PUSH);
		fromButton.setImage(calendarImage);
		fromButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				CalendarDialog calendarDialog = new CalendarDialog(HistoricalAlarmsView.this.getSite().getShell());
				// The dialog opens at the cursor, seeded with the widget's current date, and the
				// Calendar it returns is written back into the widget.
				HistoricalAlarmsView.this.setDateTime(HistoricalAlarmsView.this.fromDateTime,
				        (Calendar) calendarDialog.open(HistoricalAlarmsView.this.getSite().getWorkbenchWindow().getWorkbench().getDisplay()
				                .getCursorLocation(), HistoricalAlarmsView.this.getCalendar(HistoricalAlarmsView.this.fromDateTime)));
			}
		});

		Label toLabel = new Label(filterComposite, SWT.NONE);
		toLabel.setText(Messages.searchToDate);
		toDateTime = new DateTime(filterComposite, SWT.BORDER);
		Calendar now = Calendar.getInstance();
		setDateTime(toDateTime, now);

		Button toButton = new Button(filterComposite, SWT.PUSH);
		toButton.setImage(calendarImage);
		toButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				CalendarDialog calendarDialog = new CalendarDialog(HistoricalAlarmsView.this.getSite().getShell());
				HistoricalAlarmsView.this.setDateTime(HistoricalAlarmsView.this.toDateTime,
				        (Calendar) calendarDialog.open(HistoricalAlarmsView.this.getSite().getWorkbenchWindow().getWorkbench().getDisplay()
				                .getCursorLocation(), HistoricalAlarmsView.this.getCalendar(HistoricalAlarmsView.this.toDateTime)));
			}
		});

		searchButton = new Button(filterComposite, SWT.PUSH);
		searchButton.setText(Messages.search);
		// The dates are read only here, so changing a date alone does not alter what is shown
		// until Search is pressed.
		searchButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Check for invalid dates
				if (alertInvalidDateSelection(getCalendar(fromDateTime), getCalendar(toDateTime)))
				{
					// Set the viewer table
					retrieveAlarms();
				}
			}
		});
	}

	/**
	 * Returns true when the range is usable. The comparison is strict, so equal dates pass; a
	 * range from the 6th to the 5th shows a warning and returns false.
	 */
	private boolean alertInvalidDateSelection(Calendar fromDateTime, Calendar toDateTime)
	{
		if (fromDateTime.getTime().compareTo(toDateTime.getTime()) > 0)
		{
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.alertInvalidDateSelectionTitle,
			        Messages.alertInvalidDateSelectionEndBeforeStartMessage);
			return false;
		}
		return true;
	}

	private void setupColumns(TreeViewer viewer)
	{
		// Creates the columns and keeps the comparators, which are looked up later by header text.
		columnsInfo = AlarmHistoryColumnsInfo.createColumns(viewer, deviceService);
		TreeColumn[] columns = viewer.getTree().getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			final TreeColumn column = columns[i];
			column.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					sortColumn(column);
				}
			});
		}
	
		// Marking column 0 as sort column going UP first makes sortColumn see the same column and
		// flip it, so the initial order is column 0 DOWN.
		viewer.getTree().setSortColumn(viewer.getTree().getColumn(0));
		viewer.getTree().setSortDirection(SWT.UP);
		sortColumn(viewer.getTree().getColumn(0));
	}

	/**
	 * Clicking the current sort column toggles its direction, and clicking another column makes it
	 * the sort column starting DOWN. A full sort and filter follows, so any sort change returns to
	 * page 1.
	 */
	private void sortColumn(TreeColumn column)
	{
		Tree tree = viewer.getTree();
		TreeColumn sortColumn = tree.getSortColumn();
		int dir = tree.getSortDirection();
		if (sortColumn == column)
		{
			dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
		}
		else
		{
			tree.setSortColumn(column);
			dir = SWT.DOWN;
		}

		comparator = columnsInfo.getComparator(column.getText());
		comparator.setSortDirection(dir);

		// Set direction and remember for when refreshing
		tree.setSortDirection(dir);

		filterBar.getContentProvider().setComparator(comparator);
		runFilterWithProgress();
	}

	/**
	 * Register and create the context menu
	 */
	private void registerContextMenu()
	{
		menuManager = new MenuManager();
		// The menu is rebuilt on each opening, so the device action matches the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener()
		{
			@Override
			public void menuAboutToShow(IMenuManager manager)
			{
				manager.add(new GroupMarker(PROPERTIES_MARKER));
				ISelection selection = viewer.getSelection();
				// Only the first element is checked before the loop casts each selected element to
				// Alert.
				if (selection instanceof StructuredSelection && ((StructuredSelection) selection).getFirstElement() instanceof Alert)
				{
					StructuredSelection select = (StructuredSelection) selection;
					List<Device> devices = new ArrayList<>();
					for (@SuppressWarnings("unchecked")
					Iterator<Alert> iterator = select.iterator(); iterator.hasNext();)
					{
						Alert alert = iterator.next();
						// Adds one device per selected alert, so alerts from the same device add
						// it more than once.
						devices.add(deviceService.getDevice(alert.getDeviceId()));
					}
					manager.add(new SelectDeviceAction(devices, null));
				}
				manager.add(new Separator());
				manager.add(new GroupMarker(ADDITIONS_MARKER));
			}
		});

		Menu menu = menuManager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets contributions be inserted at the group markers above.
		getViewSite().registerContextMenu(menuManager, viewer);
	}

	@Override
	public void setFocus()
	{
		this.viewer.getControl().setFocus();
	}

	/**
	 * Run the Filter By String
	 */
	private void runFilterWithProgress()
	{
		// The sort and filter run synchronously on the UI thread, so the shell shows a wait cursor
		// and ignores input until the end of this method.
		Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
		getViewSite().getShell().setCursor(cursor);
		getViewSite().getShell().setEnabled(false);
		if (comparator != null)
		{
			// Sorting the whole alertList before filtering keeps filteredList in sorted order, so
			// each page is a contiguous slice of that order.
			Collections.sort(alertList, comparator);
		}
		// Builds a fresh filter from the trimmed text each run; only alerts it selects go into
		// filteredList.
		TreeViewFilter filter = new TreeViewFilter(filterText.getText().trim(), null, viewer);
		filteredList.clear();
		for (Alert alert : alertList)
		{
			if (filter.select(alert)) filteredList.add(alert);
		}
		// The observer is detached while the total and page are reset, so these setters queue no
		// asynchronous reslice; the direct updateViewerInput call below does it once.
		pageObservable.deleteObserver(pcObserver);
		pageObservable.setTotalPages(getTotalNumberOfPages());
		pageObservable.setPage(1L);
		pageObservable.addObserver(pcObserver);

		// Set the data in the viewer
		updateViewerInput(filteredList);

		cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
		getViewSite().getShell().setCursor(cursor);
		getViewSite().getShell().setEnabled(true);
		filterText.setSelection(filterText.getText().length());
	}

	private int getTotalNumberOfPages()
	{
		// Rounds up: 1201 alerts give 2.402 pages, so 3, and 0 alerts give 0, though the page is
		// still set to 1.
		return Double.valueOf(Math.ceil(filteredList.size() / (float) MAX_TABLE_COUNT)).intValue();
	}

	/**
	 * @param dataPointList
	 */
	private void updateViewerInput(List dataPointList)
	{
		// Page 3 of 1201 alerts gives start 1000 and end 1500, capped to 1201, so 201 alerts are
		// shown.
		int currentpage = Long.valueOf(pageObservable.getPage()).intValue();
		int startIndex = MAX_TABLE_COUNT * (currentpage - 1);
		int endIndex = (startIndex + MAX_TABLE_COUNT);
		if (endIndex > dataPointList.size())
		{
			endIndex = dataPointList.size(); // support last list being smaller
		}
		// A page number past the data falls back to the first slice; start equal to the size still
		// gives an empty list.
		if (startIndex > dataPointList.size())
		{
			startIndex = 0;
		}
		// Get the sublist.
		List<Alert> subList = dataPointList.subList(startIndex, endIndex);
		// The subList is only a view of filteredList, which the next filter run clears; copying it
		// keeps the viewer input independent of those changes.
		List<Alert> newList = new ArrayList<>();
		for (Alert alert : subList)
		{
			newList.add(alert);
		}
		viewer.setInput(newList);
	}

	/**
	 * Change the viewer selection and retrieve Alarms
	 * 
	 * @param selection
	 */
	public void changeShowHistory(ISelection selection)
	{
		// A selection that is not structured leaves the current devices unchanged and reloads
		// nothing, but the toolbar commands are still refreshed.
		if (selection instanceof IStructuredSelection)
		{
			this.selection = ((IStructuredSelection) selection).toList();
			retrieveAlarms();
		}

		// Asks each command item to re-evaluate its state after the selection change.
		IContributionItem[] items = getViewSite().getActionBars().getToolBarManager().getItems();

		for (IContributionItem item : items)
		{
			if (item instanceof CommandContributionItem)
			{
				((CommandContributionItem) item).update();
			}
		}
	}

	@Override
	public void dispose()
	{
		// Undoes the registrations made in createPartControl and contributeToToolbar, and disposes
		// the image this view created.
		if (this.menuManager != null) this.menuManager.dispose();
		pageObservable.deleteObserver(pcObserver);
		alarmService.removeAcknowledgmentEventListener(this);

		if (calendarImage != null)
		{
			calendarImage.dispose();
			calendarImage = null;
		}

		super.dispose();
	}

	private void setDateTime(DateTime dateTime, Calendar calendar)
	{
		// SWT DateTime months are 0-based like Calendar.MONTH, so the value passes through
		// unchanged. All three are set at once: one at a time, a step giving an invalid date (the
		// 31st in a shorter month) is ignored by the widget.
		dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * clear() drops the time fields, so the result is midnight of the widget's date in the default
	 * time zone; the months are 0-based on both sides.
	 */
	private Calendar getCalendar(DateTime dateTime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
		calendar.set(Calendar.MONTH, dateTime.getMonth());
		calendar.set(Calendar.YEAR, dateTime.getYear());
		return calendar;
	}

	/**
	 * Get the list of alarms for the current selection
	 */
	public void retrieveAlarms()
	{
		// Runs the steps in order: resolve device ids, retitle, fetch, then sort, filter and page.
		initializeSelectedDevices();

		updateViewTitle();

		// From midnight of the start date to midnight after the end date: 5th to 7th means 5th
		// 00:00 up to 8th 00:00, so the end date counts in full.
		final long fromMillis = getCalendar(fromDateTime).getTimeInMillis();
		Calendar to = getCalendar(toDateTime); // add a day to make this
												// date inclusive
		to.add(Calendar.DAY_OF_MONTH, 1);
		final long toMillis = to.getTimeInMillis();

		getAlarmHistory(fromMillis, toMillis);

		runFilterWithProgress();
		// Records the device ids of the latest completed search.
		searchedDeviceIds.clear();
		searchedDeviceIds.addAll(selectedDeviceIds);
	}

	/**
	 * Update the view title according to the selection.
	 */
	private void updateViewTitle()
	{
		// Update the title and set the table
		if (selection != null)
		{
			// One group gives the group title, and one item adaptable to Device gives the device
			// title; more than one gives the multiple title. An empty selection, or one item of
			// neither kind, keeps the old title.
			if (selection.size() == 1)
			{
				if (selection.get(0) instanceof DeviceGroup)
					super.setPartName(NLS.bind(Messages.alarmHistoryGroupTitle, ((DeviceGroup) selection.get(0)).getLabel()));
				else
				{
					Device device = Platform.getAdapterManager().getAdapter(selection.get(0), Device.class);
					if (device != null)
						super.setPartName(NLS.bind(Messages.alarmHistoryDeviceTitle, DeviceHelper.getLabel(device)));
				}
			}
			else if (selection.size() > 1) super.setPartName(Messages.alarmHistoryMultipleTitle);
		}
	}

	/**
	 * Retrieve the alarms
	 * 
	 * @param fromMillis
	 * @param toMillis
	 */
	private void getAlarmHistory(final long fromMillis, final long toMillis)
	{
		Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
		getViewSite().getShell().setCursor(cursor);
		getViewSite().getShell().setEnabled(false);

		// The query runs on a worker thread while the UI thread keeps dispatching events, so the
		// window still repaints. The shell is disabled, yet a filter timer or a reload for an
		// acknowledgment may still run meanwhile, so the worker keeps its own copies of the ids
		// and of the result. The loop returns only after the thread has finished; the result
		// then replaces alertList on the UI thread, unless a search started meanwhile has done so.
		final Set<String> deviceIds = new HashSet<>(selectedDeviceIds);
		final List<Alert> result = new ArrayList<>();
		// Searches can nest, for example when an acknowledgment reload runs inside this loop.
		// Search 2 then finishes and fills alertList first, and when search 1 resumes, 1 differs
		// from searchCount 2, so its older result is dropped.
		final int search = ++searchCount;
		Thread getAlerts = new Thread(new Runnable()
		{
			public void run()
			{
				// Only the worker writes result; it is read after isAlive returns false, and
				// thread termination makes those writes visible here.
				result.addAll(alarmService.getAlarmsByDate(deviceIds, fromMillis, toMillis));
			}
		});

		getAlerts.start();
		// Keeps dispatching UI events until the worker ends.
		while (getAlerts.isAlive())
			Display.getDefault().readAndDispatch();

		if (search == searchCount)
		{
			alertList.clear();
			alertList.addAll(result);
		}

		cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
		getViewSite().getShell().setCursor(cursor);
		getViewSite().getShell().setEnabled(true);
	}

	private void initializeSelectedDevices()
	{
		selectedDeviceIds.clear();
		// Without a selection of its own, the view falls back to the selection stored by the
		// plug-in.
		if (selection == null && AlarmPluginActivator.getDefault().getSelection() instanceof StructuredSelection)
			selection = ((StructuredSelection) AlarmPluginActivator.getDefault().getSelection()).toList();

		if (selection != null && !selection.isEmpty())
		{
			for (Object object : selection)
			{
				Device device = Platform.getAdapterManager().getAdapter(object, Device.class);
				// The set drops repeats, for example a Bot selected together with one of its
				// children.
				if (device != null) selectedDeviceIds.add(device.getId());
				if (object instanceof Bot)
				{
					// A Bot adds its own id and those of all its children.
					for (Device child : deviceService.getChildren((Bot) object))
						selectedDeviceIds.add(child.getId());
				}
				if (object instanceof DeviceGroup)
				{
					List<DeviceGroup> deviceGroupList = new ArrayList<DeviceGroup>();
					deviceGroupList.add((DeviceGroup) object);
					// A group is expanded into its devices through the service, which takes a
					// list, here with one element.
					for (Device groupDevice : deviceService.getDeviceListFromGroup(deviceGroupList))
						selectedDeviceIds.add(groupDevice.getId());
				}
			}
		}
	}

	@Override
	public void acknowledgmentCreated(AlarmAcknowledgment<?> ack)
	{
		// The reload touches widgets, so it is posted to the UI thread. It reloads the whole
		// history with the current dates and selection, while the view is open.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// The view may have closed since this was posted.
				if (!viewer.getControl().isDisposed()) retrieveAlarms();
			}
		});
	}

	@Override
	public void acknowledgmentDeleted(AlarmAcknowledgment<?> ack)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// The view may have closed since this was posted.
				if (!viewer.getControl().isDisposed()) retrieveAlarms();
			}
		});
	}

	/**
	 * An observable for the paging controls. When the page of the observable changes, update the data.
	 */
	private class PagingControlsObservable implements Observer
	{
		@Override
		public void update(Observable observable, Object arg)
		{
			// The reslice touches the viewer, so it is posted to the UI thread, and it is skipped
			// if the view was disposed meanwhile.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					if (viewer != null)
					{
						if (viewer.getControl() != null)
						{
							if (!viewer.getControl().isDisposed())
							{
								updateViewerInput(filteredList);
							}
						}
					}
				}
			});

		}
	}

	@Override
	public Collection getData()
	{
		// Returns the live filtered list across all pages in sorted order; it changes on the next
		// filter run.
		return this.filteredList;
	}

	@Override
	public String getDefaultFileName()
	{
		return null;
	}
}
