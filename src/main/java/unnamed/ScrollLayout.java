/*
 * Sizes and places the scroll markers inherited from TextStrip in proportion to the image's size
 * in cells; one shared instance is created on first request.
 */
package unnamed;

public final class ScrollLayout
    extends TextStrip
{
	private static ScrollLayout instance = null;
	private int cellWidth;
	private int cellHeight;
	private static byte[] encodedTable = {
	    83, -86, 33, -41, 117, -86, 42, 33, 17, 66,
	    83, -86, 33, -46, 117, -86, 42, 32, 84, 66,
	    82, 59, -71, -41, 117
	};

	public static ScrollLayout getInstance()
	{
		if (instance == null)
			instance = new ScrollLayout();
		return instance;
	}

	public final void setCellSize(int w, int h)
	{
		cellWidth = w;
		cellHeight = h;
		int width;
		// Marker length shrinks as the image widens: 24 cells give 9216/192 = 48, clamped to
		// 1..96.
		if ((width = 72 * 128 / (cellWidth * 8)) == 0)
			width = 1;
		else
		if (width > 96)
			width = 96;
		int myHeight;
		if ((myHeight = 36 * 144 / (cellHeight * 8)) == 0)
			myHeight = 1;
		else
		if (myHeight > 72)
			myHeight = 72;
		span = width;
		height = myHeight;
	}

	public final void fillColumn(int offset)
	{
		int pos;
		// Scales the cell offset to 72 rows and pulls it back so the marker ends inside the bar.
		if ((pos = 72 * offset / cellHeight) + height > 72)
			pos = 72 - height;
		showVertical(pos);
	}

	public final void drawMarker(int offset)
	{
		int pos;
		if ((pos = 96 * offset / cellWidth) + span > 96)
			pos = 96 - span;
		showHorizontal(pos);
	}

	private ScrollLayout()
	{
		super();
		setTextRight(encodedTable);
	}
}
