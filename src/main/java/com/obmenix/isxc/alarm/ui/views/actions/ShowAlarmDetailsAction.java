package com.obmenix.isxc.alarm.ui.views.actions;

import com.obmenix.isxc.alarm.ui.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This action contains the identity and behavior of the hide/show Alarm Details
 * button - it is an artefact that is created, initialized, toggled 
 * and performs actions for the GUI as needed. 
 * 
 * If this action is checked (alarm details are showing), then unchecking it
 * will collapse the side portion that shows the alarm details, and instead
 * make the first pane take up the full width of the sash form.
 * 
 * If this action is unchecked and you check it, the alarm details will return
 * to the size it was before ... it will restore the sash weights to how
 * they were set before they were minimized.
 *
 * Every time the user drags the weights of the sashForm, the current setting
 * (widths) will be preserved in the preference store.
 */
public class ShowAlarmDetailsAction extends Action {

	private static final String FALSE = "false"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	private static final String COMMA_DELIMITER = ","; //$NON-NLS-1$
	/**
	 * Weights of 1000:0 give the first pane the full width. controlResized relies on this exact
	 * pair to recognise the collapsed state.
	 */
	private static final int MINIMIZED_WEIGHT_1 = 1000;
	private static final int MINIMIZED_WEIGHT_2 = 0;
	private static final String COLLAPSE_ICON = "resources/collapseRight16.png";
	private static final String EXPAND_ICON = "resources/collapseLeft16.png";
	private static final String ALARM_DETAILS_PREVIEW_ENABLED_ID = "ALARM_PREVIEW_ENABLED";
	private static final String ALARM_DETAILS_PREVIEW_WEIGHTS_ID = "ALARM_PREVIEW_WEIGHTS";

	/**
	 * Stays true when the stored value is neither "true" nor "false". In that case setChecked is
	 * never called by the constructor.
	 */
	private boolean showAlarmDetails = true; //default.

	private final SashForm form;
	/**
	 * The last non-collapsed weights, restored when the details are shown again. This is null when
	 * the stored string does not hold two values.
	 */
	private int[] weights;

	/**
	 * Note: if the preference store does not have the values yet,
	 * initializeDefaults() will set them, enabling the alarm details preview.
	 * @param form
	 */
	public ShowAlarmDetailsAction(final SashForm form) {
		this.form = form;
		IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
		initializeDefaults(preferenceStore);
		
		// The state is stored as the strings "true" and "false", which matches what String.valueOf
		// writes in run().
		if (preferenceStore.getString(ALARM_DETAILS_PREVIEW_ENABLED_ID).equals(TRUE)) {
			this.setChecked(showAlarmDetails);
			this.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", COLLAPSE_ICON));
		} else if (preferenceStore.getString(ALARM_DETAILS_PREVIEW_ENABLED_ID).equals(FALSE)) {
			showAlarmDetails = false;
			this.setChecked(showAlarmDetails);
			this.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", EXPAND_ICON));
		}
		
		// Integer.parseInt throws NumberFormatException on a non-integer part, for example
		// "750,abc".
		weights = getPreferredWeights(preferenceStore.getString(ALARM_DETAILS_PREVIEW_WEIGHTS_ID));

		if (this.isChecked()) {
			form.setWeights(weights);
		} else {
			form.setWeights(new int[] { MINIMIZED_WEIGHT_1, MINIMIZED_WEIGHT_2 });
		}
		
		// Only the first pane is watched. Its resize events cover both sash drags and resizes of
		// the whole form.
		if (form.getChildren() != null && form.getChildren().length > 0) {
			form.getChildren()[0].addControlListener(new FormControlListener());
		}
		
	}

	/**
	 * @param weightString
	 * @return the two weights, or null if the string does not hold two values
	 */
	private int[] getPreferredWeights(final String weightString) {
		int[] result = null;
		String[] split = weightString.split(COMMA_DELIMITER);
		// "750,250" gives {750, 250}, while "750" or "1,2,3" gives null.
		if (split.length == 2) {
			result = new int[] { Integer.parseInt(split[0]), Integer.parseInt(split[1]) };	
		}
		return result;
	}

	private void initializeDefaults(final IPreferenceStore preferenceStore) {
		// IPreferenceStore.getString returns "" for a missing key, so an empty value here means
		// the key is unset.
		if (preferenceStore.getString(ALARM_DETAILS_PREVIEW_ENABLED_ID).isEmpty()) {
			preferenceStore.setValue(ALARM_DETAILS_PREVIEW_ENABLED_ID, TRUE);
		}

		if (preferenceStore.getString(ALARM_DETAILS_PREVIEW_WEIGHTS_ID).isEmpty()) {
			// 750:250 gives the first pane 75% of the width and the details pane 25%.
			preferenceStore.setValue(ALARM_DETAILS_PREVIEW_WEIGHTS_ID, "750,250");
		}
	}

	public int getStyle() {
		return AS_CHECK_BOX;
	}

	public String getText() {
		return Messages.showHideDetailsLabel;
	}

	public void run() {
		showAlarmDetails = !showAlarmDetails;
		if (showAlarmDetails) { //we need to show the widget
			this.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", COLLAPSE_ICON));
			form.setWeights(weights);
		} else { //hide the alarms so we can use up more space for other things.
			this.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.alarm.ui", EXPAND_ICON));
			// The current weights are captured before collapsing, so showing the details again
			// restores what the user last had.
			weights = form.getWeights();
			form.setWeights(new int[] { MINIMIZED_WEIGHT_1, MINIMIZED_WEIGHT_2 });
		}
		IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
		preferenceStore.setValue(ALARM_DETAILS_PREVIEW_ENABLED_ID, String.valueOf(showAlarmDetails));
		// Here weights always holds the pre-collapse widths, never the collapsed 1000,0 pair.
		preferenceStore.setValue(ALARM_DETAILS_PREVIEW_WEIGHTS_ID, 
				weights[0] + COMMA_DELIMITER + weights[1]);
	}

	private class FormControlListener implements ControlListener {
		
		public void controlMoved(ControlEvent e) {
			//do nothing.
		}

		public void controlResized(ControlEvent e) {
			int[] testWeights = form.getWeights();
			// The collapsed pair is skipped so that collapsing never overwrites the saved widths.
			// Forms without exactly two weights are skipped too.
			if (testWeights.length == 2 && (testWeights[0] != MINIMIZED_WEIGHT_1
					|| testWeights[1] != MINIMIZED_WEIGHT_2)) {
				weights = form.getWeights();
				IPreferenceStore preferenceStore = PlatformUI.getPreferenceStore();
				preferenceStore.setValue(ALARM_DETAILS_PREVIEW_WEIGHTS_ID,
						weights[0] + COMMA_DELIMITER + weights[1]);
			}
			
		}
		
	}


}
