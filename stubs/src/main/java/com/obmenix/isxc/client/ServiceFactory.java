/* Stand-in for the host application: hands the in-memory server and the helpers out as workbench services. */
package com.obmenix.isxc.client;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.client.services.IStatusContributionService;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.ui.utils.DeviceHelperService;
import com.obmenix.isxc.device.ui.utils.SeverityHelper;
import com.obmenix.isxc.server.InMemoryServer;

public class ServiceFactory extends AbstractServiceFactory {
	private DeviceHelperService deviceHelper;
	private SeverityHelper severityHelper;
	private StatusContributionService statusContributions;

	/* plugin.xml names the nine services; the six model services are all the one server. */
	@Override
	public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator, IServiceLocator locator) {
		if (serviceInterface == IDeviceHelperService.class) {
			if (deviceHelper == null) {
				deviceHelper = new DeviceHelperService();
			}
			return deviceHelper;
		}
		if (serviceInterface == ISeverityHelperService.class) {
			if (severityHelper == null) {
				severityHelper = new SeverityHelper();
			}
			return severityHelper;
		}
		if (serviceInterface == IStatusContributionService.class) {
			if (statusContributions == null) {
				statusContributions = new StatusContributionService();
			}
			return statusContributions;
		}
		return InMemoryServer.getInstance();
	}
}
