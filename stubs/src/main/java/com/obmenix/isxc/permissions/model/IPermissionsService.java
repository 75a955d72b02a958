/* Stand-in for the client's permissions plug-in: asks a verifier whether the logged-in user may do something, a workbench service. */
package com.obmenix.isxc.permissions.model;

import java.util.Map;

public interface IPermissionsService {
	/**
	 * The verifier "com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier" reads "permParam", the
	 * permission's name, and "selectedObject", a device or a collection of devices; it answers true when the user
	 * holds the permission on every one of them.
	 */
	boolean hasPermission(String verifierId, Map<String, Object> parameters);
}
