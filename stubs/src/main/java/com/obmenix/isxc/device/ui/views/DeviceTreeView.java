/* Stand-in for the client's device UI plug-in: the common part of the device trees whose selection drives the alarm views. */
package com.obmenix.isxc.device.ui.views;

import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.views.labelproviders.LabelLabelProvider;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public abstract class DeviceTreeView extends ViewPart {
	protected final IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
	protected TreeViewer viewer;

	private final IDeviceModelListener listener = new IDeviceModelListener() {
		@Override
		public void devicesAdded(Map<String, Device> devices) {
			inUi(() -> {
				viewer.refresh();
				viewer.expandAll();
			});
		}

		@Override
		public void devicesChanged(Map<String, Device> devices) {
			inUi(() -> updateDevices(devices));
		}

		@Override
		public void devicesRemoved(Map<String, Device> devices) {
			inUi(() -> viewer.refresh());
		}
	};

	/** The top elements of the tree. */
	protected abstract Object[] getElements();

	protected abstract Object[] getChildren(Object element);

	/** Shows the devices' new state; called on the UI thread. */
	protected void updateDevices(Map<String, Device> devices) {
		viewer.update(devices.values().toArray(), null);
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return DeviceTreeView.this.getElements();
			}

			@Override
			public Object[] getChildren(Object element) {
				return DeviceTreeView.this.getChildren(element);
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new DecoratingLabelProvider(new LabelLabelProvider() {
			@Override
			public Image getImage(Object element) {
				String key = element instanceof DeviceGroup ? ISharedImages.IMG_OBJ_FOLDER
						: element instanceof Sensor ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJ_ELEMENT;
				return PlatformUI.getWorkbench().getSharedImages().getImage(key);
			}
		}, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setInput(deviceService);
		viewer.expandAll();
		getSite().setSelectionProvider(viewer);

		MenuManager menuManager = new MenuManager();
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getTree().setMenu(menuManager.createContextMenu(viewer.getTree()));
		getSite().registerContextMenu(menuManager, viewer);

		deviceService.addDeviceModelListener(listener);
	}

	/** Selects the selection's elements in the tree and shows them; part may be null. */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		viewer.setSelection(selection, true);
	}

	@Override
	public void setFocus() {
		viewer.getTree().setFocus();
	}

	@Override
	public void dispose() {
		deviceService.removeDeviceModelListener(listener);
		super.dispose();
	}

	private void inUi(Runnable runnable) {
		Display.getDefault().asyncExec(() -> {
			if (!viewer.getTree().isDisposed()) {
				runnable.run();
			}
		});
	}
}
