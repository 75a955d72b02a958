/* Stand-in for the client's widget library: blended colors and the colors of the JFace color registry. */
package com.obmenix.isxc.widgetutils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorPalette {
	private static final ColorPalette INSTANCE = new ColorPalette();

	public static ColorPalette getInstance() {
		return INSTANCE;
	}

	/** A new color percent of the way from a to b; the caller disposes it. */
	public Color getBlendedColor(RGB a, RGB b, int percent) {
		return new Color(a.red + (b.red - a.red) * percent / 100, a.green + (b.green - a.green) * percent / 100,
				a.blue + (b.blue - a.blue) * percent / 100);
	}

	/** The registry's color of that name, or null when none is registered. */
	public Color getColor(String name) {
		return JFaceResources.getColorRegistry().get(name);
	}
}
