/* Stand-in for the client's permissions plug-in: a contribution that decides whether the user may see it. */
package com.obmenix.isxc.permissions.model;

import java.util.Map;

public interface IVerifyPermissions {
	boolean verifyPermissions(Map<String, Object> parameters);
}
