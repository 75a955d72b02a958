package com.obmenix.isxc.alarm.ui.views.labelproviders;

import com.obmenix.varlib.model.alert.Alert;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Parent class for the label providers using in the local table.
 */
public class BaseAlarmTableLabelProvider extends ColumnLabelProvider {
  /**
   * Viewer the label provider is connected to.
   */
  protected Viewer viewer;
  /**
   * Wraps this provider with the workbench label decorator; built once for each instance.
   */
  private final DecoratingLabelProvider decoratorProvider;

  private final Color hiddenColor;

  /**
   * Constructor that just requires the viewer input.
   *
   * @param viewer the viewer the label provider is connected to
   */
  public BaseAlarmTableLabelProvider(Viewer viewer) {
    this.viewer = viewer;

    ILabelDecorator labelDecorator =
      PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();

    // Hands over this provider before its constructor has finished, so the fields below are not
    // yet set at that point.
    decoratorProvider = new DecoratingLabelProvider(this, labelDecorator);

    // For hidden alarms, just take the middle value between the system
    // foreground and background colors, and appy it to each of the red,
    // green, blue values.
    long temp;

    // Display.getCurrent() is null off the UI thread, so this constructor must run on the UI
    // thread.
    RGB background = Display.getCurrent().getSystemColor(
        SWT.COLOR_LIST_BACKGROUND).getRGB();
    RGB foreground = Display.getCurrent().getSystemColor(
        SWT.COLOR_LIST_FOREGROUND).getRGB();

    // Midpoint of each channel. For example, with a foreground red of 0 and a background red of
    // 255, |0 - 255| * 0.5 = 127.5 rounds to 128, and 0 + 128 gives 128. The result always lies
    // between the two inputs, within 0 to 255.
    temp = Math.round(Math.abs(foreground.red - background.red) * 0.50);
    int r = Math.min(background.red, foreground.red)
        + Long.valueOf(temp).intValue();

    temp = Math.round(Math.abs(foreground.green - background.green) * 0.50);
    int g = Math.min(background.green, foreground.green)
        + Long.valueOf(temp).intValue();

    temp = Math.round(Math.abs(foreground.blue - background.blue) * 0.50);
    int b = Math.min(background.blue, foreground.blue)
        + Long.valueOf(temp).intValue();

    // A new Color owned by this provider and released in dispose().
    hiddenColor = new Color(
        PlatformUI.getWorkbench().getDisplay(),
        r,
        g,
        b);
  }

  /**
   * Hidden, unresolved alarms are shown in a dimmed color and resolved alarms in dark gray.
   *
   * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
   */
  @Override
  public Color getForeground(final Object element) {
    if (element instanceof Alert) {
      Alert alert = (Alert) element;

      // The hidden test comes first, but it excludes resolved alerts, so a hidden resolved alert
      // is still dark gray.
      if (alert.getAcknowledgmentStatus().isHidden() && !alert.isResolved()) {
        return hiddenColor;
      } else if (alert.isResolved()) {
        return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
      }
    }

    return super.getForeground(element);
  }

  @Override
  public Image getImage(Object element) {
    return null;
  }

  /**
   * For hidden alarms, the font has been changed to italic.
   */
  @Override
  public Font getFont(Object element) {
    if ((element instanceof Alert) && ((Alert) element).getAcknowledgmentStatus().isHidden()
        && !((Alert) element).isResolved()) {
      // Taken from the shared JFace font registry, so it is not disposed here.
      return JFaceResources.getFontRegistry().getItalic("org.eclipse.jface.defaultfont"); //$NON-NLS-1$
    }

    return super.getFont(element);
  }

  protected Viewer getViewer() {
    return viewer;
  }

  /**
   * Return the decorator provider used to decorated alarm labels with icons and text.
   *
   * @return the label provider that decorates alarm text.
   */
  public DecoratingLabelProvider getDecoratorProvider() {
    return decoratorProvider;
  }

  @Override
  public void dispose() {
    // Subclasses that override dispose need to call this for the color to be released.
    hiddenColor.dispose();
    super.dispose();
  }
}
