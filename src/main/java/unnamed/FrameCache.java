/*
 * Holds the single viewer state for one picture file: a 5-byte header, then frameCount preview
 * tiles of 864 bytes, then a grid of cells with 8 bytes per frame each. Two sets of frameCount
 * 96x72 images act as buffers. nextFrame hands out the set just drawn and flips frameIndex;
 * panning then copies that set, shifted 8 pixels, into the other set. moveBy moves a 12x9-cell
 * window at offsetX/offsetY one cell over several calls, or reloads it whole; resetView and
 * applyView switch between that window and a preview, where the cursor moves in preview pixels.
 * Most calls need a successful load first, since it allocates the images and buffers.
 */
package unnamed;

import com.siemens.mp.game.ExtendedImage;

import javax.microedition.lcdui.Image;

public final class FrameCache
{
	private static FrameCache instance;
	private byte[] rowBuffer;
	private byte[] frameBytes;
	private ExtendedImage[][] frames;
	private ExtendedImage rowStrip;
	private ExtendedImage columnStrip;
	private byte[] rowBytes;
	private byte[] columnBytes;
	private byte[] tileBytes;
	public int imageWidth;
	public int imageHeight;
	public int viewWidth;
	public int viewHeight;
	public int offsetX;
	public int offsetY;
	public int cursorX;
	public int cursorY;
	private int frameCount;
	private byte[] outBuffer;
	private byte[] colBuffer;
	private byte[] rowBuf;
	/**
	 * Index of the set that drawing targets; the other set is the one last returned by nextFrame.
	 */
	private int frameIndex;
	private FileHandle reader;
	public boolean dirty;
	private ScrollLayout layout;
	private TextScroller indicator;

	public static FrameCache getInstance()
	{
		if (instance == null)
			instance = new FrameCache();
		return instance;
	}

	public final void closeReader()
	{
		reader.close();
	}

	public final int load(String path)
	{
		reader.close();
		// A result of 1 means failure, both here and from readHeader.
		if (reader.open(path) == 1)
			return 1;
		if (readHeader() == 1)
		{
			reader.close();
			return 1;
		}
		// Offsets of -1 mean the frames hold no window yet.
		offsetX = -1;
		offsetY = -1;
		// Sizes follow from a 12x9-cell window at 8 bytes per cell per frame: a cell row is
		// 12*8*frameCount bytes and a cell column is 9*8*frameCount.
		outBuffer = new byte[12 * frameCount * 8];
		rowBytes = new byte[96 * frameCount];
		columnBytes = new byte[72 * frameCount];
		tileBytes = new byte[864];
		rowStrip = new ExtendedImage(Image.createImage(8 * frameCount, 96));
		columnStrip = new ExtendedImage(Image.createImage(8 * frameCount, 72));
		// Two sets of frames used as front and back buffers
		frames = new ExtendedImage[2][frameCount];
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < frameCount; j++)
				frames[i][j] = new ExtendedImage(Image.createImage(96, 72));
		layout.setCellSize(imageWidth, imageHeight);
		cursorX = -1;
		cursorY = -1;
		// Fits the image's aspect ratio into 96x72 for the preview. For 200x100 cells, 14400 >
		// 9600, so the width is 96 and the height is 96*100/200 = 48, clamped to 1..72.
		if (imageWidth * 72 > imageHeight * 96)
		{
			viewWidth = 96;
			viewHeight = 96 * imageHeight / imageWidth;
			if (viewHeight == 0)
				viewHeight = 1;
			if (viewHeight > 72)
				viewHeight = 72;
		}
		else
		{
			viewHeight = 72;
			viewWidth = 72 * imageWidth / imageHeight;
			if (viewWidth == 0)
				viewWidth = 1;
			if (viewWidth > 96)
				viewWidth = 96;
		}
		indicator.setBounds(viewWidth, viewHeight);
		dirty = false;
		return 0;
	}

	public final ExtendedImage[] nextFrame(int[] dst)
	{
		dirty = false;
		dst[0] = frameCount;
		if (offsetX == 0 && offsetY == 0)
		{
			layout.drawMarker(offsetX);
			layout.fillColumn(offsetY);
		}
		int frameIdx = frameIndex;
		if (frameIndex == 0)
			frameIndex = 1;
		else
			frameIndex = 0;
		return frames[frameIdx];
	}

	public final int moveCursor(boolean absolute, int xDir, int yDir)
	{
		// Relative moves are checked as down, up, right, then left for any other input. At an edge
		// the method returns 1 and leaves the cursor unchanged.
		if (!absolute)
			if (yDir == 1)
			{
				if (cursorY == viewHeight - 1)
					return 1;
				cursorY++;
				indicator.scrollVertical(cursorY);
			}
			else if (yDir == -1)
			{
				if (cursorY == 0)
					return 1;
				cursorY--;
				indicator.scrollVertical(cursorY);
			}
			else if (xDir == 1)
			{
				if (cursorX == viewWidth - 1)
					return 1;
				cursorX++;
				indicator.scrollHorizontal(cursorX);
			}
			else
			{
				if (cursorX == 0)
					return 1;
				cursorX--;
				indicator.scrollHorizontal(cursorX);
			}
		else
		{
			// Absolute positions are clamped into the preview, so this branch never returns 1.
			if (xDir < 0)
				xDir = 0;
			else if (xDir > viewWidth - 1)
				xDir = viewWidth - 1;
			if (yDir < 0)
				yDir = 0;
			else if (yDir > viewHeight - 1)
				yDir = viewHeight - 1;
			cursorX = xDir;
			cursorY = yDir;
			indicator.scrollHorizontal(cursorX);
			indicator.scrollVertical(cursorY);
		}
		return 0;
	}

	/**
	 * Relative moves advance a multi-call step kept in state[0] (stage) and pending[0] (progress
	 * within that stage). dirty is set once state[0] is -1, which marks a finished cell move. At
	 * an edge, both are reset to -1 and 1 is returned.
	 */
	public final int moveBy(boolean absolute, int xDir, int yDir, int[] state, int[] pending)
	{
		boolean canMoveX = true;
		boolean canMoveY = true;
		if (!absolute)
			if (yDir == 1)
			{
				if (offsetY == imageHeight - 9)
				{
					state[0] = -1;
					pending[0] = -1;
					return 1;
				}
				stepDown(state, pending);
			}
			else if (yDir == -1)
			{
				if (offsetY == 0)
				{
					state[0] = -1;
					pending[0] = -1;
					return 1;
				}
				stepUp(state, pending);
			}
			else if (xDir == 1)
			{
				if (offsetX == imageWidth - 12)
				{
					state[0] = -1;
					pending[0] = -1;
					return 1;
				}
				stepRight(state, pending);
			}
			else
			{
				if (offsetX == 0)
				{
					state[0] = -1;
					pending[0] = -1;
					return 1;
				}
				stepLeft(state, pending);
			}
		else
		{
			// Returns 1 without loading only when each axis equals its current offset or is
			// exactly -12/-9 or imageWidth/imageHeight. Otherwise both targets are clamped to
			// 0..imageWidth-12 and 0..imageHeight-9 and the window is reloaded; for example, x =
			// 35 with imageWidth 40 becomes 28.
			if (xDir == offsetX)
				canMoveX = false;
			else if (xDir < 0)
			{
				if (xDir == -12)
					canMoveX = false;
				xDir = 0;
			}
			else if (xDir > imageWidth - 12)
			{
				if (xDir == imageWidth)
					canMoveX = false;
				xDir = imageWidth - 12;
			}
			if (yDir == offsetY)
				canMoveY = false;
			else if (yDir < 0)
			{
				if (yDir == -9)
					canMoveY = false;
				yDir = 0;
			}
			else if (yDir > imageHeight - 9)
			{
				if (yDir == imageHeight)
					canMoveY = false;
				yDir = imageHeight - 9;
			}
			if (!(canMoveX || canMoveY))
				return 1;
			loadView(xDir, yDir);
		}
		if (absolute)
			dirty = true;
		else if (state[0] == -1)
			dirty = true;
		return 0;
	}

	// Header: width and height as big-endian shorts, then the frame count
	private int readHeader()
	{
		byte[] srcBuffer = new byte[5];
		int fileSize;
		if ((fileSize = reader.length()) < 5)
			return 1;
		if (reader.readAt(srcBuffer, 0, 0, 5) == 1)
			return 1;
		int imgWidth = (srcBuffer[0] << 8) + (srcBuffer[1] & 255);
		int imgHeight = (srcBuffer[2] << 8) + (srcBuffer[3] & 255);
		frameCount = srcBuffer[4];
		// The size must match exactly: for 20x10 cells and 8 frames, 20*10*8*8 + 864*8 + 5 = 19717
		// bytes.
		if (imgWidth * imgHeight * 8 * frameCount + 864 * frameCount + 5 != fileSize)
			return 1;
		imageWidth = imgWidth;
		imageHeight = imgHeight;
		return 0;
	}

	/**
	 * Index of the set last handed out by nextFrame, which serves as the pan source.
	 */
	private int otherFrame()
	{
		if (frameIndex == 0)
			return 1;
		return 0;
	}

	/**
	 * Copies the displayed set, shifted up 8 pixels, into the drawing set, freeing its bottom cell
	 * row. With pending 0 every frame is done at once; otherwise pending k covers frames 4(k-1) to
	 * 4k-1 and becomes -1 after the last, so 16 frames take 4 calls.
	 */
	private void panUp(int[] state)
	{
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 1 << 2;
			if ((end = state[0] << 2) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			frames[otherFrame()][i].getPixelBytes(rowBuffer, 0, 8, 96, 64);
			frames[frameIndex][i].setPixels(rowBuffer, 0, 0, 96, 64);
		}
	}

	/**
	 * Same chunking as panUp, but shifts down 8 pixels, freeing the top cell row.
	 */
	private void panDown(int[] state)
	{
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 1 << 2;
			if ((end = state[0] << 2) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			frames[otherFrame()][i].getPixelBytes(rowBuffer, 0, 0, 96, 64);
			frames[frameIndex][i].setPixels(rowBuffer, 0, 8, 96, 64);
		}
	}

	/**
	 * Same chunking, shifting 8 pixels left to free the rightmost cell column; panRight mirrors
	 * it.
	 */
	private void panLeft(int[] state)
	{
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 1 << 2;
			if ((end = state[0] << 2) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			frames[otherFrame()][i].getPixelBytes(frameBytes, 8, 0, 88, 72);
			frames[frameIndex][i].setPixels(frameBytes, 0, 0, 88, 72);
		}
	}

	private void panRight(int[] state)
	{
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 1 << 2;
			if ((end = state[0] << 2) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			frames[otherFrame()][i].getPixelBytes(frameBytes, 0, 0, 88, 72);
			frames[frameIndex][i].setPixels(frameBytes, 8, 0, 88, 72);
		}
	}

	/**
	 * Writes the cell row held in rowBytes into pixel rows offset*8 and on of every frame, in two
	 * chunked phases. First, pending 1 to 4 each regroup two pixel rows and the last ends at 101.
	 * Then each call from 101 upward copies 8 frames until pending reaches -1. With pending 0 both
	 * phases run in one call.
	 */
	private void drawRow(int offset, int[] state)
	{
		if (state[0] == 0 || state[0] < 100)
		{
			int start;
			int end;
			if (state[0] == 0)
			{
				start = 0;
				end = 8;
			}
			else
			{
				start = state[0] - 1 << 1;
				if ((end = state[0] << 1) == 8)
					state[0] = 101;
				else
					state[0]++;
			}
			int shift;
			// The shift multiplies by frameCount: 4 for 16 frames, 3 for any other count.
			if (frameCount == 16)
				shift = 4;
			else
				shift = 3;
			for (int i = start; i < end; i++)
				for (int j = 0; j < 12; j++)
					System.arraycopy(rowBytes, (j << 3) + i << shift, outBuffer, (i << 3) + (i << 2) + j << shift, frameCount);
			if (state[0] != 0)
				return;
		}
		if (state[0] == 0 || state[0] == 101)
			rowStrip.setPixels(outBuffer, 0, 0, 8 * frameCount, 96);
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 100 - 1 << 3;
			if ((end = state[0] - 100 << 3) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			rowStrip.getPixelBytes(rowBuf, i << 3, 0, 8, 96);
			frames[frameIndex][i].setPixels(rowBuf, 0, offset << 3, 96, 8);
		}
	}

	private void drawColumn(int offset, int[] state)
	{
		// The strip is refilled only on the first chunk; pending k then copies frames 8(k-1) to
		// 8k-1 into pixel column offset*8.
		if (state[0] == 0 || state[0] == 1)
			columnStrip.setPixels(columnBytes, 0, 0, frameCount << 3, 72);
		int start;
		int end;
		if (state[0] == 0)
		{
			start = 0;
			end = frameCount;
		}
		else
		{
			start = state[0] - 1 << 3;
			if ((end = state[0] << 3) == frameCount)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			columnStrip.getPixelBytes(colBuffer, i << 3, 0, 8, 72);
			frames[frameIndex][i].setPixels(colBuffer, offset << 3, 0, 8, 72);
		}
	}

	private void loadTile(int index)
	{
		// Preview tiles start right after the 5-byte header and take 864 bytes apiece.
		reader.readAt(tileBytes, 5 + index * 864, 0, tileBytes.length);
	}

	private void drawTile(int index)
	{
		frames[frameIndex][index].setPixels(tileBytes, 0, 0, 96, 72);
	}

	private int drawAllTiles()
	{
		for (int i = 0; i < frameCount; i++)
		{
			loadTile(i);
			drawTile(i);
		}
		return 0;
	}

	/**
	 * Scales a cell offset to a preview pixel, rounding down: with 200x100 cells and a 96x48
	 * preview, x = 50 gives 24.
	 */
	private void toViewPixel(int x, int y, int[] dx, int[] dy)
	{
		dx[0] = x * viewWidth / imageWidth;
		dy[0] = y * viewHeight / imageHeight;
		if (dx[0] >= viewWidth)
			dx[0] = viewWidth - 1;
		if (dy[0] >= viewHeight)
			dy[0] = viewHeight - 1;
	}

	/**
	 * Scales back with rounding up, then clamps so a full 12x9 window fits. Preview x = 25 gives
	 * 5000/96 = 52 remainder 8, so 53.
	 */
	private void toImageCell(int x, int y, int[] dx, int[] dy)
	{
		dx[0] = x * imageWidth / viewWidth;
		dy[0] = y * imageHeight / viewHeight;
		if (x * imageWidth % viewWidth != 0)
			dx[0]++;
		if (y * imageHeight % viewHeight != 0)
			dy[0]++;
		if (dx[0] > imageWidth - 12)
			dx[0] = imageWidth - 12;
		if (dy[0] > imageHeight - 9)
			dy[0] = imageHeight - 9;
	}

	private void loadTileRow(int tileX, int tileY, int[] state)
	{
		int shift;
		if (frameCount == 16)
			shift = 4;
		else
			shift = 3;
		// Pixel data follows the header and the preview tiles
		int fileOffset = (5 + (864 << shift)) + (tileY * imageWidth << 3 << shift) + (tileX << 3 << shift);
		reader.readAt(rowBytes, fileOffset, 0, rowBytes.length);
		// The whole row is one read, so a chunked call finishes the stage at once.
		if (state[0] != 0)
			state[0] = -1;
	}

	private void loadTileColumn(int tileX, int tileY, int[] state)
	{
		int shift;
		if (frameCount == 16)
			shift = 4;
		else
			shift = 3;
		int base = 5 + (864 << shift);
		int start;
		int end;
		// Reads one of the 9 cell rows per chunked call, or all 9 when pending is 0.
		if (state[0] == 0)
		{
			start = 0;
			end = 9;
		}
		else
		{
			start = state[0] - 1;
			if ((end = state[0]) == 9)
				state[0] = -1;
			else
				state[0]++;
		}
		for (int i = start; i < end; i++)
		{
			int fileOffset = base + ((tileY + i) * imageWidth << 3 << shift) + (tileX << 3 << shift);
			int destOffset = i << 3 << shift;
			reader.readAt(columnBytes, fileOffset, destOffset, 8 << shift);
		}
	}

	/**
	 * Stage 1 reads the new cell row, stage 2 pans the old picture down and stage 3 draws the row
	 * at the top. The stage after that commits the offset and sets state[0] to -1. pending[0] ==
	 * -1 means the current stage has finished, so the stage advances and pending restarts at 1.
	 */
	private void stepUp(int[] state, int[] pending)
	{
		if (pending[0] == -1)
		{
			state[0]++;
			pending[0] = 1;
		}
		if (state[0] == 1)
			loadTileRow(offsetX, offsetY - 1, pending);
		else if (state[0] == 2)
			panDown(pending);
		else if (state[0] == 3)
			drawRow(0, pending);
		else
		{
			offsetY--;
			layout.fillColumn(offsetY);
			state[0] = -1;
		}
	}

	/**
	 * Same stages as stepUp, but reads the row just below the window (offsetY + 9) and draws it
	 * into the bottom slot.
	 */
	private void stepDown(int[] state, int[] pending)
	{
		if (pending[0] == -1)
		{
			state[0]++;
			pending[0] = 1;
		}
		if (state[0] == 1)
			loadTileRow(offsetX, offsetY + 9, pending);
		else if (state[0] == 2)
			panUp(pending);
		else if (state[0] == 3)
			drawRow(8, pending);
		else
		{
			offsetY++;
			layout.fillColumn(offsetY);
			state[0] = -1;
		}
	}

	/**
	 * Column form of the steps: reads the column left of the window, pans right and draws at
	 * column 0.
	 */
	private void stepLeft(int[] state, int[] pending)
	{
		if (pending[0] == -1)
		{
			state[0]++;
			pending[0] = 1;
		}
		if (state[0] == 1)
			loadTileColumn(offsetX - 1, offsetY, pending);
		else if (state[0] == 2)
			panRight(pending);
		else if (state[0] == 3)
			drawColumn(0, pending);
		else
		{
			offsetX--;
			layout.drawMarker(offsetX);
			state[0] = -1;
		}
	}

	/**
	 * Reads column offsetX + 12, just past the right edge, then pans left and draws at column 11.
	 */
	private void stepRight(int[] state, int[] pending)
	{
		if (pending[0] == -1)
		{
			state[0]++;
			pending[0] = 1;
		}
		if (state[0] == 1)
			loadTileColumn(offsetX + 12, offsetY, pending);
		else if (state[0] == 2)
			panLeft(pending);
		else if (state[0] == 3)
			drawColumn(11, pending);
		else
		{
			offsetX++;
			layout.drawMarker(offsetX);
			state[0] = -1;
		}
	}

	/**
	 * With pending 0, each row load and draw completes in one call, so all 9 rows land in the
	 * drawing set before the offsets change.
	 */
	private void loadView(int x, int y)
	{
		int[] pending = new int[1];
		pending[0] = 0;
		for (int i = 0; i < 9; i++)
		{
			loadTileRow(x, y + i, pending);
			drawRow(i, pending);
		}
		offsetX = x;
		offsetY = y;
		layout.drawMarker(offsetX);
		layout.fillColumn(offsetY);
	}

	private void initBuffers()
	{
		// Sizes at 8 pixels per byte: 768 covers 96x64 for vertical pans, 792 covers 88x72 for
		// horizontal ones, and 72 and 96 hold one frame's column or row strip.
		rowBuffer = new byte[768];
		frameBytes = new byte[792];
		reader = new FileHandle();
		colBuffer = new byte[72];
		rowBuf = new byte[96];
		layout = ScrollLayout.getInstance();
		indicator = TextScroller.getInstance();
	}

	private FrameCache()
	{
		rowBuffer = null;
		frameBytes = null;
		frames = null;
		rowStrip = null;
		columnStrip = null;
		rowBytes = null;
		columnBytes = null;
		tileBytes = null;
		imageWidth = 0;
		imageHeight = 0;
		viewWidth = 0;
		viewHeight = 0;
		offsetX = 0;
		offsetY = 0;
		cursorX = 0;
		cursorY = 0;
		frameCount = 0;
		outBuffer = null;
		colBuffer = null;
		rowBuf = null;
		frameIndex = 0;
		reader = null;
		dirty = true;
		layout = null;
		indicator = null;
		initBuffers();
	}

	/**
	 * Switches to the preview. The window's cell offset becomes the cursor's preview position, the
	 * offsets go to -1 and every preview tile is drawn.
	 */
	public final void resetView()
	{
		int[] dx = new int[1];
		int[] dy = new int[1];
		toViewPixel(offsetX, offsetY, dx, dy);
		offsetX = -1;
		offsetY = -1;
		drawAllTiles();
		indicator.scrollHorizontal(dx[0]);
		indicator.scrollVertical(dy[0]);
		cursorX = dx[0];
		cursorY = dy[0];
		dirty = true;
	}

	/**
	 * Leaves the preview by loading the window at the cell under the cursor; a cursor of -1 marks
	 * it inactive.
	 */
	public final void applyView()
	{
		int[] dx = new int[1];
		int[] dy = new int[1];
		dx[0] = 0;
		dy[0] = 0;
		toImageCell(cursorX, cursorY, dx, dy);
		cursorX = -1;
		cursorY = -1;
		loadView(dx[0], dy[0]);
		dirty = true;
	}
}
