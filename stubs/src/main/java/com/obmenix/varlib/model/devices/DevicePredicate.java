/* Stand-in for the client's model library: the rule that says which devices a group holds. */
package com.obmenix.varlib.model.devices;

import java.util.Collection;
import java.util.Collections;

public class DevicePredicate {
	private final Collection<String> deviceIds;

	public DevicePredicate(Collection<String> deviceIds) {
		this.deviceIds = deviceIds;
	}

	public Iterable<String> getDeviceIds() {
		return Collections.unmodifiableCollection(deviceIds);
	}
}
