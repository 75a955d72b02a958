/*
 * Answers whether the alarms view in the active workbench page currently shows hidden alarms,
 * ignoring the receiver and every argument.
 */
package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.isxc.alarm.ui.views.AlarmsView;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Check to see if the hidden alarms are shown.
 * 
 */
public class HiddenAlarmsShownPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    	
    	// Each link of the window and page chain is checked so that a missing window or page gives
    	// false instead of a NullPointerException.
    	if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
    		AlarmsView view = (AlarmsView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.obmenix.isxc.alarm.ui.views.alarmsview");
    		// The view is null when it is not open in the page, which also gives false.
    		if (view != null){
    			return view.areHiddenAlarmsShown();
    		}
    	}
        return false;
    }

}
