/*
 * Answers true when at least one unresolved alert in a selected list is not hidden according to
 * the alarm service. Each alert is looked up again by device id and guid, so the answer follows
 * the service's current state rather than the selected object.
 */
package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.varlib.model.alert.Alert;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * IS alarm shown property tester
 * 
 *  This has to iterate over all unresolved alerts every time.
 */
public class IsAlarmShownPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean returnValue = false;

        if (!(receiver instanceof List)) {
            return returnValue;
        }

        List<?> plainList = (List<?>) receiver;

        // Only the first element is type-checked, so an empty list, or one whose first element is
        // not an Alert, gives false.
        if (plainList.isEmpty() || !(plainList.get(0) instanceof Alert)) {
            return returnValue;
        }

        IAlarmService alarmService = PlatformUI.getWorkbench().getService(IAlarmService.class);

        List<Alert> alerts = (List<Alert>) receiver;
        Alert tempAlert;

        for (Alert testAlert : alerts) {
            if (!testAlert.isResolved()) {
                tempAlert = alarmService.getAlert(testAlert.getDeviceId(), testAlert.getGuid());

                // For example, one resolved alert followed by one unresolved alert that is not
                // hidden gives true from the second element, while a list whose unresolved alerts
                // are all hidden gives false.
                if (tempAlert != null && !tempAlert.getAcknowledgmentStatus().isHidden()) {
                    returnValue = true;
                    break;
                }
            }
        }

        return returnValue;
    }

}
