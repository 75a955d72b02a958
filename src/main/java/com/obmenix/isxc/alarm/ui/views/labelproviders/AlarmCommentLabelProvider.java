package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Label provider for the comment count column.
 *
 */
public class AlarmCommentLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Default instance of the provider.
   *
   * @param viewer the viewer for the label provider.
   */
  public AlarmCommentLabelProvider(TreeViewer viewer) {
    super(viewer);
  }

  @Override
  public String getText(Object element) {

    Alert alert = (element instanceof Alert) ? (Alert) element : null;
    if (alert != null) {
      // The count is shown as a number, so an alert with no comments shows "0", not a blank cell.
      return String.valueOf(alert.getCommentCount());
    }
    // Non-alert elements get no text.
    return null;
  }
}
