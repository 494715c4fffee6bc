/*
 * Turns angles on a circle into points, and into the text of an SVG-style arc command between two
 * such points.
 */
package org.belviza;

import org.eclipse.swt.graphics.Point;

public class Circle {
	private final Point center;
	private final int radius;
	public Circle(int x, int y, int r) {
		center = new Point(x, y);
		radius = r;
	}
	public Circle(Point c, int r) {
		center = c;
		radius = r;
	}

	public Point getPointAtAngle(double a) {
		// Angle 0 gives the top point (cx, cy - r), and pi/2 gives the left point (cx - r, cy).
		return new Point((int) (center.x - Math.sin(a) * radius), (int) (center.y - Math.cos(a) * radius));
	}

	public String getArc(double fromAngle, double toAngle) {
		Point from = getPointAtAngle(fromAngle);
		Point to = getPointAtAngle(toAngle);
		boolean longedge = (Math.abs(toAngle - fromAngle) > Math.PI);
		boolean sweep = (toAngle > fromAngle) ? false : true;
		return from.x + "," + from.y + " A " + radius + "," + radius + " 0 " + ((longedge) ? "1" : "0") + ", " + ((sweep) ? "1" : "0") + " " + to.x + "," + to.y;
	}
}
