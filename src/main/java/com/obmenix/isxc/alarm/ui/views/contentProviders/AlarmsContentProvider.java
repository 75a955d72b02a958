/*
 * Supplies alerts to the alarm tree. inputChanged copies the viewer's new collection into input
 * and refreshes the viewer. getChildren rebuilds input from a given collection, dropping hidden
 * alerts unless showHidden is set, and returns filteredInput after dataChanged() has run.
 */
package com.obmenix.isxc.alarm.ui.views.contentProviders;

import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.varlib.model.alert.Alert;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the alarms tree table.
 */
public class AlarmsContentProvider extends BaseCountableTreeContentProvider {
  private boolean showHidden = false;

  public AlarmsContentProvider() {
    filteredInput = new ArrayList<>();
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    if (parentElement instanceof Collection) {
      input = new ArrayList<>();
      for (Object object : (Collection<?>) parentElement) {
        // Non-Alert entries are skipped; a change to showHidden only shows on the next getChildren
        // call, since the setter does not refresh.
        if (object instanceof Alert && (showHidden || !((Alert) object).getAcknowledgmentStatus().isHidden()))
          input.add(object);
      }
      dataChanged();
      return filteredInput.toArray(new Object[0]);
    }
    // Any parent that is not a Collection has no children.
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // Copies every alert of the new input unfiltered. Hidden alerts are filtered only in
    // getChildren.
    Collection<Alert> alerts = (Collection<Alert>) newInput;
    input = new ArrayList<>();
    if (alerts != null) {
      for (Alert alert : alerts) {
        input.add(alert);
      }
    }
    viewer.refresh();
  }

  public void setShowHidden(boolean showHidden) {
    this.showHidden = showHidden;
  }

  public boolean isShowHidden() {
    return showHidden;
  }
}
