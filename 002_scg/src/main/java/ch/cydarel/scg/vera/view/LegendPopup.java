package ch.cydarel.scg.vera.view;

import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.extensions.VisualizerConfiguration;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Popup to display a Legend.
 */
public class LegendPopup extends PopupDialog {
	/** Configuration of the specific visualizer; provides title, description, and image. */
	private final VisualizerConfiguration visualizerConfig;
	/**
	 * Coordinates of the previous mouse event.
	 * Used in mouse grab-and-move implementation. Null while no grab-and-move is in progress.
	 */
	private Point lastLoc;
	
	
	/** Creates the legend popup for the given visualizer. */
	public LegendPopup(Shell parent, VisualizerConfiguration visualizer) {
		// What a string of magic numbers! Come on, SWT...
		super(parent, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL, true, false, true, false, false,
				visualizer.getTitle(), visualizer.getDescription());
		// visualizerConfig stays null until this assignment, and getDialogSettings returns null
		// while it is.
		this.visualizerConfig = visualizer;
	}

	@Override
	// centers the popup on the mouse cursor
	protected Point getDefaultLocation(Point initialSize) {
		Display display = getShell().getDisplay();
		Point location = display.getCursorLocation();
		// Offsets by half the size so the cursor lands in the middle, e.g. cursor (500,400) and
		// size (200,100) give (400,350).
		return new Point(location.x - initialSize.x/2, location.y - initialSize.y/2);
	}

	/** Settings are kept in a separate section per visualizer. */
	@Override
	protected IDialogSettings getDialogSettings() {
		if (visualizerConfig == null) {
			return null;
		}
		// Appending "_legend" to the visualizer id gives each visualizer its own settings section.
		String sectionName = visualizerConfig.getId() + "_legend";
		IDialogSettings settings =
			Vera.getDefault().getDialogSettings().getSection(sectionName);
		// The section is created on first use, so this method returns null only when
		// visualizerConfig is null.
		if (settings == null) {
			settings = Vera.getDefault().getDialogSettings().addNewSection(sectionName);
		}
		return settings;
	}
	
	@Override
	/** Contains only the display of the image, framed by default {@link PopupDialog} setup. */
	protected Control createDialogArea(Composite parent) {
		Control result;

		// Without a legend image, a disabled read-only text takes the image's place.
		ImageDescriptor image = visualizerConfig.getLegend();
		if (image == null) {
			Text text = new Text(parent, SWT.LEFT | SWT.READ_ONLY);
			text.setText("No legend available.");
			text.setEnabled(false);
			result = text;
		} else {
			result = new ImageCanvas(parent, SWT.NONE, image, 0);
		}
		return result;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// Runs after super.createContents so every child control already exists; controls added
		// later get no grab-and-move listeners.
		enableGrabAndMoveRec(parent);
		return contents;
	}
	
	/**
	 * Whether a grab-and-move is in progress.
	 */
	private boolean moving() {
		if (lastLoc != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Enables to grab the contents, and move the opened dialog window around
	 * by dragging the mouse. Also recursively registers the grab-and-move implementation
	 * in every child control.
	 */
	private void enableGrabAndMoveRec(final Control control) {
		control.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				// nothing happens here
			}
			public void mouseDown(MouseEvent e) {
				// Stored in display coordinates because the shell moves under the cursor;
				// control-relative coordinates would shift with every move.
				lastLoc = control.toDisplay(e.x, e.y);
			}
			public void mouseUp(MouseEvent e) {
				lastLoc = null;
			}
		});
		control.addMouseMoveListener(new MouseMoveListener(){
			public void mouseMove(MouseEvent e) {
				if (moving()) {
					Point nextLoc = control.toDisplay(e.x, e.y);
					int dx = nextLoc.x - lastLoc.x;
					int dy = nextLoc.y - lastLoc.y;
					Point loc = control.getShell().getLocation();
					control.getShell().setLocation(loc.x + dx, loc.y + dy);
					// Each step moves by the delta since the last event, e.g. lastLoc (100,100)
					// and cursor (105,98) shift the shell by (5,-2).
					lastLoc = nextLoc;
				}
			}
		});
		
		// recursion to all children:
		if (control instanceof Composite) {
			for (Control child : ((Composite)control).getChildren()) {
				enableGrabAndMoveRec(child);
			}
		} // else: it's a leaf
	}
	
    /** Foreground color of the popup: the system's info foreground color. */
    protected Color getForeground() {
        return getParentShell().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
    }

    /** Background color of the popup: the system's info background color. */
    protected Color getBackground() {
        return getParentShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
    }
    
	private class ImageCanvas extends Canvas {
		private final Image image;
		private final int margin;
		
		public ImageCanvas(Composite parent, int style, ImageDescriptor image, int margin) {
			super(parent, style);
			// The created image is an OS resource owned by this canvas and released when the
			// canvas is disposed, also when closing the shell disposes it.
			this.image = image.createImage();
			this.margin = margin;
			addPaintListener(new PaintListener() {	
				public void paintControl(PaintEvent e) {
					paintImage(e.gc);
				}
			});
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					ImageCanvas.this.image.dispose();
				}
			});
		}

		@Override
		public Point computeSize(int wHint, int hHint) {
			ImageData size = image.getImageData();
			// Hints are ignored; the size is the image plus the margin on each side, e.g. 120x80
			// with margin 4 gives 128x88.
			return new Point(size.width+2*margin, size.height+2*margin);
		}
		
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return computeSize(wHint, hHint);
		}
		
		private void paintImage(GC gc) {
			gc.drawImage(image, margin, margin);
		}
	}
}
