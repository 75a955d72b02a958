/* Stand-in for the client's model library: the permissions a user can hold on a device. */
package com.obmenix.varlib.model.security;

public enum Permission {
	PERM_BOT_CONFIG
}
