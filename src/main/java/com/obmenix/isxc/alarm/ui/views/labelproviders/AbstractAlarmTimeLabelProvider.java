package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Label provider base class for time columns in the alarm view.
 *
 */
public abstract class AbstractAlarmTimeLabelProvider extends BaseAlarmTableLabelProvider {

  /**
   * Default instance of the provider.
   *
   * @param viewer the viewer for the label provider.
   */
  public AbstractAlarmTimeLabelProvider(final TreeViewer viewer) {
    super(viewer);
  }

  /**
   * This label provider will show date and time. It uses the method,
   * {@link #getTime(Alert)} to get the appropriate start or resolved time.
   */

  @Override
  public String getText(Object element) {

    // Elements that are not alerts get no text, so a subclass's getTime is only ever called with a
    // non-null alert.
    Alert alert = (element instanceof Alert) ? (Alert) element : null;
    if (alert == null) {
      return null;
    }

    long time = getTime(alert);
    // Zero or negative times show as "--" instead of being formatted, so an unset time never
    // renders as the 1970 epoch date.
    if (time <= 0) {
      return "--"; //$NON-NLS-1$
    } else {
      // Short date with medium time in the default locale; a new formatter is built on each call.
      return DateFormat.getDateTimeInstance(DateFormat.SHORT,
          DateFormat.MEDIUM).format(new Date(time));
    }
  }

  /**
   * Gets the specific time for the label provider from the given alert. Implementing classes
   * complete this method and return the specific time that they are interested in.
   * <p>
   * 
   * @param alert the alert to get the time from.
   * 
   * @return a numeric value representing the time in milliseconds.
   */
  protected abstract long getTime(final Alert alert);
}
