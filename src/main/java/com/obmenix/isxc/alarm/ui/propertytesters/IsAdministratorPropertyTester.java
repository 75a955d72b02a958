package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.isxc.login.ServerConnectionData;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Tests to see if the user currently logged in is an administrator.
 * 
 */
public class IsAdministratorPropertyTester extends PropertyTester {
    /**
     * property being checked
     */
    private static final String IS_ADMINISTRATOR_PROPERTY = "isAdministrator";

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        // The receiver's contents are never examined: any Collection, even an empty one, enables
        // the check. Other receivers and other property names give false.
        if (receiver instanceof Collection) {
            if (IS_ADMINISTRATOR_PROPERTY.equals(property)) {
                result = isAdmin();
            }
        }
        return result;
    }

    /**
     * @return true if the use who is logged in is an admin on this server
     */
    public static boolean isAdmin() {
        return ServerConnectionData.getInstance().isAdministrator();
    }
}
