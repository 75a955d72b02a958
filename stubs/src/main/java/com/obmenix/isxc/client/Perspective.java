/* Stand-in for the host application: the monitoring perspective with the device views and the alarm views. */
package com.obmenix.isxc.client;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	@Override
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		IFolderLayout alarms = layout.createFolder("alarms", IPageLayout.RIGHT, 0.25f, editorArea);
		alarms.addView("com.obmenix.isxc.alarm.ui.views.alarmsview");
		alarms.addPlaceholder("com.obmenix.isxc.alarm.ui.historicalalarmsview");
		IFolderLayout devices = layout.createFolder("devices", IPageLayout.LEFT, 0.25f, "alarms");
		devices.addView("com.obmenix.isxc.device.ui.views.alldevicesview");
		IFolderLayout groups = layout.createFolder("groups", IPageLayout.BOTTOM, 0.5f, "devices");
		groups.addView("com.obmenix.isxc.device.ui.views.devicegroupview");
	}
}
