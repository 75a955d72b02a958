/* Stand-in for the client's model library: a user of the server. */
package com.obmenix.varlib.model.usergroup;

public interface IUser {
	Integer getUserId();

	String getUsername();

	boolean isAdmin();
}
