/* The start: the host's window shows the device views and the alarms view filled from the server's data. */
package com.obmenix.isxc.alarm.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;

public class StartupTest {
	@Test
	public void windowShowsTheViewsFilledFromTheData() throws Exception {
		// The expected labels come from the same workbench services that feed the views, so the
		// test holds for whatever data the server loaded. The emptiness check keeps two empty
		// lists from passing.
		IDeviceService devices = UI.service(IDeviceService.class);
		List<String> bots = new ArrayList<>();
		devices.getBots().forEach(bot -> bots.add(bot.getLabel()));
		assertFalse(bots.isEmpty());
		// List equality also checks order, so the tree must show one top-level row per bot in the
		// order getBots gives them.
		assertEquals(bots, labels(UI.ALL_DEVICES_VIEW));
		assertEquals(List.of(UI.service(IDeviceGroupService.class).getRootGroup().getLabel()), labels(UI.GROUPS_VIEW));
		assertNotNull(UI.page().findView(UI.ALARMS_VIEW));
	}

	private static List<String> labels(String viewId) throws Exception {
		List<String> labels = new ArrayList<>();
		// Only top-level rows are read, through the view's private viewer field; a view that is
		// not open gives null from findView and fails inside field.
		for (TreeItem item : UI.<TreeViewer>field(UI.page().findView(viewId), "viewer").getTree().getItems()) {
			labels.add(item.getText());
		}
		return labels;
	}
}
