/*
 * Pushes a fixed list of devices as the selection into several views of the active page, handling
 * each view only if it is open. Before the all devices view or the map view gets the devices, the
 * groups holding them are selected in the device group view. The navigation view then receives the
 * devices through its selection provider. Around each push, the given post-selection listener is
 * taken off the window's selection service and put back, so it is not registered while the views
 * change selection.
 */
package com.obmenix.isxc.alarm.ui.views.actions;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.device.ui.views.AllDevicesView;
import com.obmenix.isxc.device.ui.views.DeviceGroupView;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class SelectDeviceAction extends Action {

	/**
	 * Filled once in the constructor; run() never changes it, so every run selects the same
	 * devices.
	 */
	private final List<Device> devices = new ArrayList<Device>();
	private final ISelectionListener selectionListener;


	/**
	 * Creates the action with an empty list: no menu text is set, and run() then only gives the
	 * navigation view an empty selection.
	 */
	public SelectDeviceAction(ISelectionListener allDevicesSelectionListener) {
		this(null, allDevicesSelectionListener);
	}

	public SelectDeviceAction(List<Device> selectDevices, ISelectionListener allDevicesSelectionListener) {
		this.selectionListener = allDevicesSelectionListener;
		
		if (selectDevices != null) {
			this.devices.addAll(selectDevices);
		}
		
		// One device takes the singular menu text and two or more take the plural.
		if (devices.size() == 1) {
			this.setText(Messages.selectDeviceMenu);
		} else if (devices.size() > 1) {
			this.setText(Messages.selectDevicesMenu);
		}

	}

	/**
	 * Show the appropriate view and highlight the devices.
	 */
	public void run() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IViewPart view = activeWorkbenchWindow.getActivePage().findView("com.obmenix.isxc.device.ui.views.alldevicesview");
		if (view instanceof AllDevicesView) {
			if (!devices.isEmpty()) {
				// Group selection runs before the device selection; when the map view is also
				// open, it runs again at the map step.
				selectDeviceGroup(activeWorkbenchWindow);
				
				AllDevicesView allView = (AllDevicesView) view;
				removeSelectionListener();
				allView.selectionChanged(null, new StructuredSelection(devices));
				addSelectionListener();
			}
		}
		view = activeWorkbenchWindow.getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
		if (view instanceof ISelectionListener) {
			if (!devices.isEmpty()) {
				selectDeviceGroup(activeWorkbenchWindow);
				
				ISelectionListener mapView = (ISelectionListener) view;
				removeSelectionListener();
				mapView.selectionChanged(null, new StructuredSelection(devices));
				addSelectionListener();
			}
		}
		// Unlike the two steps above, this one runs even with an empty list and goes through the
		// view's selection provider.
		view = activeWorkbenchWindow.getActivePage().findView("com.obmenix.isxc.alarm.settings.ui.navigationView");
		if (view != null) {
			removeSelectionListener();
			view.getSite().getSelectionProvider()
					.setSelection(new StructuredSelection(devices.toArray()));
			addSelectionListener();
		}

	}

	/**
	 * Selects the groups containing the devices in the device group view.
	 */
	private void selectDeviceGroup(IWorkbenchWindow activeWorkbenchWindow) {
		IViewPart view = activeWorkbenchWindow.getActivePage().findView("com.obmenix.isxc.device.ui.views.devicegroupview");
		if (view instanceof DeviceGroupView) {
			if (!devices.isEmpty()) {
				
				IDeviceGroupService groupService = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
				IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
				
				List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
				// Each device's groups are looked up together with the parent returned by the
				// device service and appended in device order.
				for (Device device: devices) {
					groups.addAll(groupService.getAllUniqueGroupsContainingDevice(device, deviceService.getParentBot(device)));
				}
				
				DeviceGroupView groupView = (DeviceGroupView) view;
				removeSelectionListener();
				StructuredSelection deviceGroupSelection = new StructuredSelection(groups);
				groupView.selectionChanged(null, deviceGroupSelection);
				addSelectionListener();
				// The listener is already added back here, so this selection is made while it is
				// registered.
				groupView.getSite().getSelectionProvider().setSelection(deviceGroupSelection);
			}
		}
	}

	/**
	 * A null listener makes this method and addSelectionListener do nothing; both look up the
	 * active window on each call.
	 */
	private void removeSelectionListener() {
		if (selectionListener != null) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			ISelectionService selectionService = activeWorkbenchWindow.getSelectionService();
			selectionService.removePostSelectionListener(selectionListener);
		}
	}

	private void addSelectionListener() {
		if (selectionListener != null) {
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			ISelectionService selectionService = activeWorkbenchWindow.getSelectionService();
			selectionService.addPostSelectionListener(selectionListener);
		}
	}

}
