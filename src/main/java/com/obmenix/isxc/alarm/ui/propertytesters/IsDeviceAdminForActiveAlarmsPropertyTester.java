package com.obmenix.isxc.alarm.ui.propertytesters;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.permissions.model.IPermissionsService;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * Checks to see if the user has PERM_BOT_CONFIG on each device represented by
 * the alarms in the selection passed to it. If they have permission, it
 * returns true.
 * 
 * This looks at the actual associated device for each alarm.
 * 
 */
public class IsDeviceAdminForActiveAlarmsPropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean hasDeviceAdmin = false;
        // A receiver that is not a List gives false without consulting the permissions service.
        if (receiver instanceof List) {
            IPermissionsService permissionsService = PlatformUI.getWorkbench().getService(IPermissionsService.class);
            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            // This list may stay empty, for example when the selection holds no alerts. The
            // verifier still decides the result then.
            Collection<Device> devicesForAccess = new ArrayList<Device>();
            List<Object> objs = (List<Object>) receiver;
            // Elements that are not Alerts are skipped. Each alert adds its device unchecked, so
            // several alerts on one device add duplicate entries.
            for (Object obj : objs) {
                if (obj instanceof Alert) {
                    devicesForAccess.add(deviceService.getDevice(((Alert) obj).getDeviceId()));
                }
            }
            // The verifier id and the permParam and selectedObject keys must match what that
            // verifier reads. The permission is passed in string form.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("permParam", Permission.PERM_BOT_CONFIG.toString());
            params.put("selectedObject", devicesForAccess);
            hasDeviceAdmin = permissionsService.hasPermission("com.obmenix.isxc.device.model.deviceGroupPermissionsVerifier", params);
        }
        return hasDeviceAdmin;
    }
}
