/* Stand-in for the client's widget library: a status line action whose text is recomputed on the UI thread. */
package com.obmenix.isxc.widgetutils.statusbar;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public abstract class StatusBarAction extends Action {
	protected abstract void updateText();

	/** Runs updateText() at once on the UI thread, otherwise posts it there. */
	public void refresh() {
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			updateText();
		} else {
			display.asyncExec(this::updateText);
		}
	}
}
