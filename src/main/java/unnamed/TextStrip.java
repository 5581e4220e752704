package unnamed;

import com.siemens.mp.game.ExtendedImage;

import javax.microedition.lcdui.Image;

/**
 * Two bars drawn straight to the screen: a 96x5 horizontal bar below the
 * 96x72 view and an 8x72 vertical bar at its right edge, each marking a
 * range of pixels. The horizontal bar can also carry a small bitmap label.
 */
public abstract class TextStrip {
	/**
	 * Bar images are 1 bit per pixel, 12 bytes per row; 5 rows give 60 bytes.
	 */
	private byte[] viewBuffer = null;
	private byte[] fillPattern = null;
	private byte[] workBuffer = null;
	private byte[] columnPattern = null;
	private byte[] columnMask = null;

	public int span = 1;
	public int height = 1;

	private ExtendedImage barImage = null;
	private ExtendedImage sideImage = null;

	/**
	 * leftMask[b] sets bit b and all bits to its right, with bit 0 as the most significant;
	 * rightMask[b] sets bits 0..b.
	 */
	private static byte[] leftMask = {
		(byte)0xff, (byte)0x7f, (byte)0x3f, (byte)0x1f,
		(byte)0x0f, (byte)0x07, (byte)0x03, (byte)0x01,
	};

	private static byte[] rightMask = {
		(byte)0x80, (byte)0xc0, (byte)0xe0, (byte)0xf0,
		(byte)0xf8, (byte)0xfc, (byte)0xfe, (byte)0xff,
	};

	public TextStrip() {
		columnPattern = new byte[72];
		viewBuffer = new byte[60];
		fillPattern = new byte[60];
		workBuffer = new byte[60];
		columnMask = new byte[72];
		
		for(int i = 0; i < 72; i++) {
			if((i&1) == 0) columnPattern[i] = 0x55;
			else columnPattern[i] = (byte)0xaa;
			columnMask[i] = (byte)0xff;
		}
		
		for(int i=0; i<5; i++) {
			for(int j=0; j<12; j++) {
				if((i&1) == 0) {
					viewBuffer[(i*12+j)] = 0x55;
					fillPattern[(i*12+j)] = 0x55;
				} else {
					viewBuffer[(i*12+j)] = (byte)0xaa;
					fillPattern[(i*12+j)] = (byte)0xaa;
				}
			}
		}
		
		barImage = new ExtendedImage(Image.createImage(96, 5));
		sideImage = new ExtendedImage(Image.createImage(8, 72));
	}

	public final void showVertical(int start) {
		resetSide();
		fillColumn(start);
		sideImage.blitToScreen(93, 0);
	}

	public final void showHorizontal(int start) {
		resetBar();
		drawMarker(start);
		barImage.blitToScreen(0, 72);
	}

	/**
	* Sets the horizontal bar background with the given 5-pixel-high bitmap
	* placed at its right end.
	*
	* @param encodedText Coded text as a byte array.
	*/
	public final void setTextRight(byte[] encodedText) {
		barImage.setPixels(fillPattern, 0, 0, 96, 5);
		// Each 5 bytes of the label make one 8-pixel column of width; 20 bytes give 32 pixels,
		// starting at x = 65.
		barImage.setPixels(encodedText, 96 - encodedText.length/5 * 8 + 1, 0, encodedText.length/5 * 8, 5);
		// The label-bearing background is kept so resetBar restores it before each marker is
		// drawn.
		barImage.getPixelBytes(viewBuffer, 0, 0, 96, 5);
	}
    
	/**
	* Sets the horizontal bar background with the given 5-pixel-high bitmap
	* placed at its left end.
	*
	* @param encodedText Text coded as a byte array.
	*/
	public final void setTextLeft(byte[] encodedText) {
		barImage.setPixels(fillPattern, 0, 0, 96, 5);
		barImage.setPixels(encodedText, 0, 0, encodedText.length/5 * 8, 5);
		barImage.getPixelBytes(viewBuffer, 0, 0, 96, 5);
	}

	private void fillColumn(int start) {
		sideImage.setPixels(columnMask, 0, start, 8, height);
	}

	private void drawMarker(int x) {
		barImage.getPixelBytes(workBuffer, 0, 0, 96, 5);
		applyMask(x);
		barImage.setPixels(workBuffer, 0, 0, 96, 5);
	}

	// sets the bits of columns x .. x+span-1 in all 5 rows of the bar
	private void applyMask(int x) {
		boolean markLeft, markRight;
        markLeft = markRight = true;
		
		barImage.getPixelBytes(workBuffer, 0, 0, 96, 5);
		
		int left = x, right = x + span - 1;
		int lByte = left / 8, rByte = right / 8;
		int lBit = left % 8, rBit = right % 8;
		
        // A byte-aligned edge gets filled as a whole byte, so its partial mask is skipped and the
        // byte is moved into the full-byte range.
        if(lBit == 0) {markLeft = false; lByte--;}
		if(rBit == 7) {markRight = false; rByte++;}

        // Whole bytes strictly between lByte and rByte are set to 0xff in each row.
        if((rByte - lByte) >= 2)
            for(int i=0; i<5; i++)
                System.arraycopy(columnMask, 0, workBuffer, (lByte+1)+(12*i), (rByte-lByte-1));
				
		// Both edges fall in one byte, so the two masks are ANDed; for x=10, span=2, byte 1 gets
		// 0x3f & 0xf0 = 0x30.
		if(markLeft && markRight && ((lByte) == rByte)) {
            for(int i=0; i<5; i++)
			    workBuffer[(lByte)+(12*i)] |= (leftMask[lBit] & rightMask[rBit]);
		} else {
            if(markLeft) { 
                for(int i=0; i<5; i++)
				    workBuffer[(lByte)+(12*i)] |= leftMask[lBit];
            }
            if(markRight) { 
                for(int i=0; i<5; i++)
				    workBuffer[(rByte)+(12*i)] |= rightMask[rBit];
            }
        }
	}

	private void resetSide() {
		sideImage.setPixels(columnPattern, 0, 0, 8, 72);
	}

	private void resetBar() {
		barImage.setPixels(viewBuffer, 0, 0, 96, 5);
	}
}
