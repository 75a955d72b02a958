/* Stand-in for the client's model library: a named group of devices; groups nest under a root group. */
package com.obmenix.varlib.model.devices;

public class DeviceGroup {
	private final String id;
	private final String label;
	private final String parentId;
	private final DevicePredicate devicePredicate;
	private Severity severity = Severity.NONE;

	public DeviceGroup(String id, String label, String parentId, DevicePredicate devicePredicate) {
		this.id = id;
		this.label = label;
		this.parentId = parentId;
		this.devicePredicate = devicePredicate;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/** The id of the enclosing group, or null for the root group. */
	public String getParentId() {
		return parentId;
	}

	public DevicePredicate getDevicePredicate() {
		return devicePredicate;
	}

	/** The highest severity among the group's devices. */
	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DeviceGroup && ((DeviceGroup) obj).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
