/*
 * Builds the properties dialog for the first selected element by loading the property pages
 * registered for it into a new page manager. When nothing is selected it returns null. When no
 * page matches, it shows an information box naming the element and also returns null. Otherwise it
 * returns an already created dialog with a 650 by 650 shell, a single Close button, the alarm
 * comments page preselected and help listeners on its controls.
 */
package com.obmenix.isxc.alarm.ui.views.actions;

import com.obmenix.isxc.alarm.ui.Messages;
import com.obmenix.isxc.widgetutils.HelpUtils;

import java.util.Iterator;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Property dialog action like PropertyDialogAction, but with a custom size set
 * for the eventual Dialog box that opens up.
 */
@SuppressWarnings("restriction")
public class AlarmPropertiesAction extends PropertyDialogAction {

	/**
	 * The no-pages message and the dialog are both parented on this provider's shell.
	 */
	private final IShellProvider shellProvider;
	
	public AlarmPropertiesAction(IShellProvider shell, ISelectionProvider provider) {
		super(shell, provider);
		this.shellProvider = shell;
	}

	@Override
	public PreferenceDialog createDialog() {
    	// Only the first element is used, so a multi-selection still opens one dialog for that
    	// element.
    	Object selectedElement = getStructuredSelection().getFirstElement();
		if (selectedElement == null) {
			return null;
		}
		PropertyPageManager pageManager = new PropertyPageManager();
		// load pages for the selection
		// fill the manager with contributions from the matching contributors
		PropertyPageContributorManager.getManager().contribute(pageManager, selectedElement);
		
		// testing if there are pages in the manager
		Iterator pages = pageManager.getElements(PreferenceManager.PRE_ORDER).iterator();
		// The label feeds both the no-pages message and the first title; without an
		// IWorkbenchAdapter the name stays empty.
		IWorkbenchAdapter adapter = Adapters.adapt(selectedElement, IWorkbenchAdapter.class);
		String objectName = ""; //$NON-NLS-1$
		if (adapter != null) {
			objectName = adapter.getLabel(selectedElement);
		}
		if (!pages.hasNext()) {
			MessageDialog
					.openInformation(
							shellProvider.getShell(),
							WorkbenchMessages.PropertyDialog_messageTitle,
							NLS
									.bind(
											WorkbenchMessages.PropertyDialog_noPropertyMessage,
											objectName));
			return null;
		}

		// create the dialog
		String title = NLS.bind(WorkbenchMessages.PropertyDialog_propertyMessage, objectName);
		PropertyDialog propertyDialog = new PropertyDialog(shellProvider.getShell(), pageManager, new StructuredSelection(selectedElement)){

			/* (non-Javadoc)
			 * @see org.eclipse.ui.internal.dialogs.PropertyDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
			 */
			@Override
			protected void createButtonsForButtonBar(Composite parent){
				// Only one button is created, and it uses OK_ID with the Close label, so closing
				// goes through the normal OK path.
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
			}

			/* (non-Javadoc)
			 * @see org.eclipse.jface.preference.PreferenceDialog#updateButtons()
			 */
			@Override
			public void updateButtons() {
				// do nothing.  We don't want to allow apply.
			}

			// The size is set after super.create(), once the shell exists; createDialog calls
			// create() itself, so the returned dialog already has this size.
			@Override
			public void create() {
				super.create();
				getShell().setSize(650, 650);
			}
		};
		propertyDialog.create();
		propertyDialog.getShell().setText(title);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				propertyDialog.getShell(), "org.eclipse.ui.property_dialog_context"); //$NON-NLS-1$
		// This second setText replaces the title set just above, so the shell shows the alarm
		// details header.
		propertyDialog.getShell().setText(Messages.alarmDetailsPropertyPageHeader);
		propertyDialog.setCurrentPageId("com.obmenix.isxc.alarm.ui.comments");
		// The composite two levels above the page tree holds the controls that get help listeners;
		// a change in the dialog's layout would change which controls this reaches.
		Composite tree = propertyDialog.getTreeViewer().getTree().getParent().getParent();
		Control[] children = tree.getChildren();
		HelpUtils.addHelpListenerToText(children, propertyDialog);
		return propertyDialog;
	}

}
