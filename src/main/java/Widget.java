import javax.microedition.lcdui.Graphics;

/**
 * Base class for interactive UI widgets. Concrete widgets extend
 * this and implement sizing, positioning and rendering.
 */
public abstract class Widget {
	/** Shared four-element scratch array. */
	public static int[] bounds = new int[4];

	/** Width of this widget. */
	public abstract int getWidth();

	/** Height of this widget. */
	public abstract int getHeight();

	/** Whether this widget can receive selection / focus. */
	public abstract boolean isFocusable();

	/** Position the widget so its top-left corner is at (x, y). */
	public abstract void setPosition(int x, int y);

	/** Draw the widget with the given graphics context. */
	public abstract void paint(Graphics g);
}
