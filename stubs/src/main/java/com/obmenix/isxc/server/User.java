/* Stand-in for the server's user accounts: a user from the in-memory server's data file with the devices each permission covers. */
package com.obmenix.isxc.server;

import com.obmenix.varlib.model.usergroup.IUser;

import java.util.List;
import java.util.Map;

public class User implements IUser {
	private final int userId;
	private final String username;
	private final boolean admin;
	private final Map<String, List<String>> permissions;

	User(int userId, String username, boolean admin, Map<String, List<String>> permissions) {
		this.userId = userId;
		this.username = username;
		this.admin = admin;
		this.permissions = permissions;
	}

	@Override
	public Integer getUserId() {
		return userId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public boolean isAdmin() {
		return admin;
	}

	/** Whether the user holds the permission (a Permission name) on the device; an administrator holds all. */
	boolean hasPermission(String permission, String deviceId) {
		return admin || permissions.getOrDefault(permission, List.of()).contains(deviceId);
	}
}
