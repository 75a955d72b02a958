package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.varlib.model.alert.Alert;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

/**
 * IS sensor alert property tester
 * 
 * TODO should probably be rewritten to evaluate if an alarm is created by a
 * sensor and not just if it has a sensor guid
 */
public class IsSensorAlarmPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean returnValue = false;

        if (!(receiver instanceof List)) {
            return returnValue;
        }

        List<?> plainList = (List<?>) receiver;

        // Only the first element is type-checked before the whole list is cast to alerts.
        if (plainList.isEmpty() || !(plainList.get(0) instanceof Alert)) {
            return returnValue;
        }

        List<Alert> alerts = (List<Alert>) receiver;

        // True if any alert has a sensor guid not ending in _MAINTENANCEERROR. For example, a list
        // holding only maintenance-error alerts tests false.
        for (Alert alert : alerts) {
            // ignore maintenance errors
            if (alert.getSensorGuid() != null
                    && !alert.getSensorGuid().endsWith("_MAINTENANCEERROR")) {

                returnValue = true;
                break;
            }
        }

        return returnValue;
    }

}
