/* Stand-in for the client's widget library: F1 in a dialog's text fields shows the help of its current page. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class HelpUtils {
	/** Adds the help listener to every Text among the controls and their descendants. */
	public static void addHelpListenerToText(Control[] controls, PreferenceDialog dialog) {
		for (Control control : controls) {
			if (control instanceof Text) {
				control.addHelpListener(e -> {
					Object page = dialog.getSelectedPage();
					if (page instanceof IDialogPage) {
						((IDialogPage) page).performHelp();
					}
				});
			} else if (control instanceof Composite) {
				addHelpListenerToText(((Composite) control).getChildren(), dialog);
			}
		}
	}
}
