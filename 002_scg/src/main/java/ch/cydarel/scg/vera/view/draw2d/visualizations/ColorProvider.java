/*
 * Caches SWT colors by RGB value on one device, creating each Color on the first request for that
 * value and returning the same instance afterwards; disposeAll releases the native resources of
 * every color created so far.
 */
package ch.cydarel.scg.vera.view.draw2d.visualizations;

import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public class ColorProvider {

	public static final RGB RED = new RGB(255, 5, 5);

	public static final RGB GREEN = new RGB(5, 255, 5);

	public static final RGB BLUE = new RGB(5, 5, 255);

	public static final RGB VIOLET = new RGB(255, 0, 255);

	public static final RGB BLACK = new RGB(0, 0, 0);

	public static final RGB GRAY100 = new RGB(100, 100, 100);

	public static final RGB GRAY200 = new RGB(200, 200, 200);

	public static final RGB WHITE = new RGB(255, 255, 255);

	public static final RGB LIGHT_RED = new RGB(255, 100, 100);
	
	public static final RGB LIGHT_GREEN = new RGB(100, 255, 100);

	public static final RGB LIGHT_BLUE = new RGB(100, 100, 255);

	private final Device device;
	private final HashMap<RGB, Color> colors = new HashMap<RGB, Color>();

	public ColorProvider(Device device) {
		this.device = device;
	}

	/**
	 * An equal RGB, such as get(255, 5, 5) after get(RED), finds the existing entry, so no second
	 * Color is allocated for the same value.
	 */
	public Color get(RGB color) {
		if (!colors.containsKey(color)) {
			colors.put(color, new Color(device, color));
		}
		return colors.get(color);
	}

	public Color get(int r, int g, int b) {
		return get(new RGB(r, g, b));
	}

	public void disposeAll() {
		for (Color color : colors.values()) {
			color.dispose();
		}
	}

}
