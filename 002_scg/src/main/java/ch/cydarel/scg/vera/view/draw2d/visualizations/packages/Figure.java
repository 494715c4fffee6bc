package ch.cydarel.scg.vera.view.draw2d.visualizations.packages;

import ch.cydarel.scg.famix.core.interfaces.INamedEntity;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.swt.graphics.Color;

/**
 * A figure that associates a {@link INamedEntity} with an SWT rectangle figure.
 */
public abstract class Figure<T extends INamedEntity> extends RectangleFigure
{
	/**
	 * Never null; the constructor rejects a null model object, so toString can dereference it
	 * directly.
	 */
	protected final T mmo;

	/** To remember default fill color and allow unhighlighting */
	private Color regularFillColor;
	/** To remember default border color and allow unhighlighting */
	private Color regularBorderColor;
	/** To remember default border width and allow unhighlighting */
	private int regularBorderWidth;

	/**
	 * Create a new figure, based on the given {@link INamedEntity}. In addition,
	 * compulsory members are initialised. In particular, a {@link LineBorder}
	 * is set, although this can be overridden for a specific instance later on.
	 *
	 *
	 * @param modelObject the model object associated with this figure
	 */
	public Figure(T modelObject)
	{
		if(null == modelObject)
		{
			throw new IllegalArgumentException("The modelObject must not be null");
		}
		mmo = modelObject;
		/*
		 * Set default style, i.e., a LineBorder. You can overwrite this
		 * later on, just make sure you call repaint() for redrawing.
		 */
		this.setBorder(new LineBorder());

		// These remembered values are what unhighlight restores.
		this.regularFillColor   = this.getBackgroundColor();
		// This is the LineBorder set just above, so setBorder has already recorded the same color
		// and width.
		this.regularBorderColor = this.getBorder().getColor();
		this.regularBorderWidth = this.getBorder().getWidth();
	}

	/**
	 * Retrieve the model object associated with this figure.
	 * @return The model object.
	 */
	public T getModelObject() {	return this.mmo; }

	@Override
	public String toString()
	{
		// The result is the name plus the owner's name when there is one, e.g. "Foo  in  bar".
		String displayName = mmo.getName();

		// Append package only if we know one.
		if(this.mmo.belongsTo() != null)
		{
			displayName += "  in  " + this.mmo.belongsTo().getName();
		}

		return displayName;
	}

	@Override
	public void setBackgroundColor(Color bg) {
		super.setBackgroundColor(bg);
		this.regularFillColor = bg;
	}

	@Override
	public void setBorder(Border border) {
		// Only a LineBorder is accepted because getBorder casts to it and highlighting changes its
		// color and width.
		if(!(border instanceof LineBorder)) {
			throw new IllegalArgumentException("border must be a LineBorder");
		}
		this.regularBorderColor = ((LineBorder)border).getColor();
		this.regularBorderWidth = ((LineBorder)border).getWidth();

		super.setBorder(border);
	}
	/**
	 * The cast holds because setBorder accepts nothing but LineBorder instances.
	 */
	@Override
	public LineBorder getBorder() {
		return (LineBorder) super.getBorder();
	}

	/**
	 * This changes both the live border and the remembered color, so unhighlight keeps the new
	 * value.
	 */
	public void setBorderColor(Color color) {
		this.getBorder().setColor(color);
		this.regularBorderColor = color;
		this.repaint();
	}
	public void setBorderWidth(int width) {
		this.getBorder().setWidth(width);
		this.regularBorderWidth = width;
		this.repaint();
	}

	/**
	 * A null argument leaves that aspect unchanged.
	 */
	public void highlight(Color fillColor, Color borderColor, Integer borderWidth) {
		// All changes skip the remembered values, so unhighlight can restore them.
		if(fillColor != null) {
			super.setBackgroundColor(fillColor);
		}
		if(borderColor != null) {
			// Border changes go straight to the border.
			this.getBorder().setColor(borderColor);
		}
		if(borderWidth != null) {
			this.getBorder().setWidth(borderWidth);
		}
		this.repaint();
	}
	public void unhighlight() {
		// Base highlight on stored default values.
		this.setBackgroundColor(this.regularFillColor);
		this.getBorder().setColor(this.regularBorderColor);
		this.getBorder().setWidth(this.regularBorderWidth);
		this.repaint();
	}
}
