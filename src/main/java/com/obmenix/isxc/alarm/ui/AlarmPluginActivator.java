/*
 * On start, the activator records itself as the shared instance and, once the UI thread gets to
 * it, listens to the post-selections of every open workbench window. A selection replaces the
 * stored one if its first element is a device group, a sensor, or a non-alarm that adapts to
 * Device; getSelection hands out the stored selection. Any other selection leaves it as it was.
 */
package com.obmenix.isxc.alarm.ui;

import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator. It keeps the last selection of devices, groups or sensors made in the
 * workbench, which the alarm views start from.
 */
public class AlarmPluginActivator extends AbstractUIPlugin implements ISelectionListener {

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that span.
	 */
	private static AlarmPluginActivator plugin;

	private ISelection selection;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The workbench starts this plug-in when it creates the plug-in's parts, so it exists by
		// then; its windows are listened to once they are open.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// asyncExec defers the loop to the UI thread, and only windows that exist when it runs get
		// the listener.
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
					window.getSelectionService().addPostSelectionListener(AlarmPluginActivator.this);
				}
			}
		});
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static AlarmPluginActivator getDefault() {
		return plugin;
	}

	/**
	 * @return the last structured selection of devices, groups or sensors, or null before there is one
	 */
	public ISelection getSelection() {
		return selection;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection newSelection) {
		if (newSelection instanceof IStructuredSelection && !newSelection.isEmpty()) {
			Object first = ((IStructuredSelection) newSelection).getFirstElement();
			// Only the first element is checked. Alerts are excluded before adapting, so an alarm
			// selection never replaces the stored one, even if an alarm adapts to Device.
			if (first instanceof DeviceGroup || first instanceof Sensor
					|| (!(first instanceof Alert) && Adapters.adapt(first, Device.class) != null)) {
				selection = newSelection;
			}
		}
	}
}
