/*
 * Adapter object that answers every adapter request with null, whatever type is asked for.
 */
package com.obmenix.isxc.alarm.ui.adaptable;

import org.eclipse.core.runtime.IAdaptable;

public class AlarmDetailsPropertyPageAdapatable implements IAdaptable {

    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }
}
