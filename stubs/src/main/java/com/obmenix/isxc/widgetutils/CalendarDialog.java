/* Stand-in for the client's widget library: a small modal calendar for picking a date. */
package com.obmenix.isxc.widgetutils;

import java.util.Calendar;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CalendarDialog extends Dialog {
	public CalendarDialog(Shell parent) {
		super(parent);
	}

	/** Blocks until closed; returns a Calendar with the picked day (time of initial kept), or initial on cancel. */
	public Object open(Point location, Calendar initial) {
		Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new GridLayout(2, true));
		DateTime calendar = new DateTime(shell, SWT.CALENDAR);
		calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		calendar.setDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText(IDialogConstants.OK_LABEL);
		ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText(IDialogConstants.CANCEL_LABEL);
		cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Calendar[] result = { initial };
		ok.addListener(SWT.Selection, e -> {
			Calendar picked = (Calendar) initial.clone();
			picked.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
			result[0] = picked;
			shell.close();
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(ok);
		shell.pack();
		shell.setLocation(location);
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}
}
