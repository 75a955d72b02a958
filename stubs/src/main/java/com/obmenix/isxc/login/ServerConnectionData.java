/* Stand-in for the client's login plug-in: who is logged in. Sign-in itself is not rebuilt; the server sets the user named in its data file. */
package com.obmenix.isxc.login;

import com.obmenix.varlib.model.usergroup.IUser;

public class ServerConnectionData {
	private static final ServerConnectionData INSTANCE = new ServerConnectionData();

	private IUser user;

	public static ServerConnectionData getInstance() {
		return INSTANCE;
	}

	public IUser getUser() {
		return user;
	}

	public void setUser(IUser user) {
		this.user = user;
	}

	public boolean isAdministrator() {
		return user != null && user.isAdmin();
	}
}
