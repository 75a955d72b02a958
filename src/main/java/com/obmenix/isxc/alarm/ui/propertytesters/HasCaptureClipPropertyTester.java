/*
 * Reports whether a single selected Alert has pictures, and answers false for any receiver that is
 * not an Alert; the property, args and expected value are ignored.
 */
package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Check if the selection have capture clip
 * 
 */
public class HasCaptureClipPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof Alert) {
            Alert alert = (Alert) receiver;
            return alert.hasPictures();
        }
        return false;
    }

}
