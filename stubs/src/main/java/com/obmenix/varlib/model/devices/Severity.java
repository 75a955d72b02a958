/* Stand-in for the client's model library: alarm and device severities, most severe first. */
package com.obmenix.varlib.model.devices;

public enum Severity {
	FAIL(7), CRITICAL(6), ERROR(5), WARN(4), INFO(3), NONE(0), OK(1);

	private final int value;

	Severity(int value) {
		this.value = value;
	}

	/** A larger value is more severe. */
	public int getValue() {
		return value;
	}

	public String getId() {
		return String.valueOf(value);
	}
}
