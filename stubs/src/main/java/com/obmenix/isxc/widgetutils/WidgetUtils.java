/* Stand-in for the client's widget library: single-line text fields select their whole text when they gain focus. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class WidgetUtils {
	/** Applies to the Text descendants existing at the time of the call. */
	public static void addTabHighlighting(Composite parent) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Text && (control.getStyle() & SWT.MULTI) == 0) {
				Text text = (Text) control;
				text.addListener(SWT.FocusIn, e -> text.selectAll());
			} else if (control instanceof Composite) {
				addTabHighlighting((Composite) control);
			}
		}
	}
}
