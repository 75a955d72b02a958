/*
 * Opens the acknowledgment dialog over the alerts currently selected in the active workbench
 * window, but only when the command's evaluation context has a collection as its default variable.
 */
package com.obmenix.isxc.alarm.ui.commands;

import com.obmenix.isxc.alarm.ui.AcknowledgmentDialog;
import com.obmenix.varlib.model.alert.Alert;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AcknowledgmentHandler extends AbstractHandler {

	@Override
	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEvaluationContext context = (IEvaluationContext) event.getApplicationContext();
		Object defaultVariable = context.getDefaultVariable();
		// The default variable serves only as a gate here; the alerts handed to the dialog come
		// from the workbench selection service, not from the context.
		if (defaultVariable instanceof Collection<?>) { // valid selection
			ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			if (selection instanceof StructuredSelection) {
				// The unchecked cast treats every selected element as an Alert, so the selection
				// must hold only alerts.
				List<Alert> list = ((StructuredSelection) selection).toList();
				new AcknowledgmentDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), list).open();
			}
		}
		return null;
	}

}
