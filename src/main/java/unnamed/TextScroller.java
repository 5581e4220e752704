/*
 * Provides a single shared TextStrip that limits scroll positions before drawing the two 2-pixel
 * markers. The horizontal bar shows one of two 20-byte, 5-row bitmaps, each 32 pixels wide, chosen
 * by which half the marker is in.
 */
package unnamed;

public final class TextScroller extends TextStrip {
	private static TextScroller instance = null;

	private int limitX;
	private int limitY;

    private static byte [] encodedTextA= {
		78,-18,-18,-22,-88,
		74,-124,-118,78,78,
		-28,-114,-94,76,-124,
        -118,78,74,-28,-22};
    private static byte [] encodedTextB= {
		119,119,119,85,66,
        84,36,82,114,119,
		36,117,18,100,36,
        82,114,87,39,85};

	public static TextScroller getInstance() {
		if(instance == null) {
			instance = new TextScroller();
		}
		return instance;
	}

	public final void setBounds(int limitX, int limitY) {
		this.limitX = limitX;
		this.limitY = limitY;
		// The marker size is fixed at 2 by 2 pixels, whatever the limits are.
		span = 2;
		height = 2;
	}

	public final void scrollVertical(int start) {
		// Only the upper end is clamped. With limitY 72, a start of 71 becomes 70.
		if(start + height > limitY) start = limitY - height;
		showVertical(start);
	}

	public final void scrollHorizontal(int start) {
		if(start + span > limitX) start = limitX - span;
		// Below column 48 the label is drawn at the right end, starting at x = 96 - 32 + 1 = 65.
		// Otherwise it is drawn at x = 0, on the half away from the marker.
		if(start<48) {setTextRight(encodedTextB);}
		else {setTextLeft(encodedTextA);}
		showHorizontal(start);
	}
}
