/* Stand-in for the client's widget library: lets the scrollable control under the cursor take the mouse wheel. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

public class ScrollManager {
	private static final ScrollManager INSTANCE = new ScrollManager();

	public static ScrollManager getInstance() {
		return INSTANCE;
	}

	/** Gives focus (and so the wheel) to the control when it shows a vertical scroll bar. */
	public void registerScrollable(Control control) {
		if (control instanceof Scrollable && !control.isFocusControl()) {
			ScrollBar bar = ((Scrollable) control).getVerticalBar();
			if (bar != null && bar.isVisible()) {
				control.setFocus();
			}
		}
	}
}
