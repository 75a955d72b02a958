/* Stand-in for the host application: starts the workbench window that hosts the device and alarm views. */
package com.obmenix.isxc.client;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.obmenix.isxc.client.services.IStatusContributionService;

public class Application implements IApplication {
	@Override
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new Advisor());
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(() -> workbench.close());
	}

	private static class Advisor extends WorkbenchAdvisor {
		@Override
		public String getInitialWindowPerspectiveId() {
			return "com.obmenix.isxc.client.perspective";
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WindowAdvisor(configurer);
		}
	}

	private static class WindowAdvisor extends WorkbenchWindowAdvisor {
		WindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			super(configurer);
		}

		@Override
		public void preWindowOpen() {
			IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
			configurer.setInitialSize(new Point(1280, 900));
			configurer.setShowCoolBar(false);
			configurer.setShowStatusLine(true);
			configurer.setTitle("Alarm client");
		}

		/* Contributions go in after the window is up: status line changes made directly here do not show. */
		@Override
		public void postWindowOpen() {
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.getDisplay().asyncExec(() -> {
				((StatusContributionService) workbench.getService(IStatusContributionService.class))
						.setStatusLineManager(getWindowConfigurer().getActionBarConfigurer().getStatusLineManager());
				for (IConfigurationElement element : Platform.getExtensionRegistry()
						.getConfigurationElementsFor("com.obmenix.isxc.device.ui.statusContributions")) {
					try {
						element.createExecutableExtension("class");
					} catch (CoreException e) {
						Platform.getLog(Application.class).log(e.getStatus());
					}
				}
			});
		}
	}
}
