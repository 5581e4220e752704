package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Blank screen shown while the chosen file is opened.
 */
public final class ViewScreen extends Canvas {
	private static ViewScreen instance = null;

	/**
	 * Creates the screen on the first call; every later call returns that same instance.
	 */
	public static ViewScreen getInstance() {
		if(instance == null) {
			instance = new ViewScreen();
		}
		return instance;
	}

	public final void paint(Graphics g) {
		// White over the whole canvas, so nothing of the previous screen stays visible.
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
