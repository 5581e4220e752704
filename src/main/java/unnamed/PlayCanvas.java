/*
 * Shows a loaded picture by blitting FrameCache frames straight to the screen, so paint does
 * nothing. runLoop busy-waits about 18 ms between frames and handles at most one key per frame.
 * keyPressed runs on the event thread and records the key under the object lock. In mode 1, number
 * keys move the view offset and navigation keys start a slight move that runLoop advances each
 * frame. In mode 0 the same keys move a cursor, key -11 switches between the two modes, key -12
 * stops the loop, and openFile has to succeed before runLoop starts.
 */
package unnamed;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayCanvas extends Canvas {
    private FrameCache game = null;
    /**
     * The image is static, so it is created and cleared once for all canvases. It is blitted to
     * blank the screen before each jump.
     */
    private static ExtendedImage backImg = null;
    
    /**
     * Both fields are written by keyPressed on the event thread and read in handleKey under the
     * same lock.
     */
    public boolean keyPending;
    public int lastKey;
    
    /**
     * 1 moves the view offset and 0 moves the cursor. openFile starts in mode 1.
     */
    public int mode;
    /**
     * Single-element arrays so game.moveBy can update them in place; -1 in movePhase[0] means
     * no slight move is running.
     */
    public int[] movePhase, moveProgress;
    public int moveDx, moveDy;
    
    public boolean running;
    /**
     * The field is static, so the toggle state lasts across canvases. It records the last state
     * this code set.
     */
    private static boolean lightStatus = false; 
	    
    public PlayCanvas() throws IllegalArgumentException {
        movePhase = new int[1];
        moveProgress = new int[1];
        movePhase[0] = -1; moveProgress[0] = -1;
        if(backImg == null) {
            backImg = new ExtendedImage(Image.createImage(96, 72));
            backImg.clear((byte)0);
        }
        game = FrameCache.getInstance();
    }
    
    public final int openFile(String filename) {
        int rt;
        // On a 0 result, the key and move state is cleared and the view is placed at 0,0. With
        // true, moveBy takes a target position, as the number-key cases show when they pass
        // offsetX plus or minus 12.
        if((rt = game.load(filename)) == 0) {
            keyPending = false; lastKey = 0;
            movePhase[0] = -1; moveProgress[0] = -1;
            mode = 1;
            game.moveBy(true, 0, 0, null, null);
        }
        return rt;
    }
    
    public final void paint(Graphics g) {
    }
    
    private void handleKey() {
        int lastKey;
        synchronized(this) {
            // The flag is cleared and the key copied inside one lock, so a key arriving during
            // handling sets keyPending again rather than being lost.
            keyPending = false; lastKey = this.lastKey;
        }
		
        switch(lastKey) {
            case -12:
                running = false;
			    break;
			case KEY_STAR:
                if(! lightStatus) Light.setLightOn();
                else Light.setLightOff();
                lightStatus = ! lightStatus;
                break;
		}
		
        // The mode is tested after the common keys, so -11 flips the mode only once per key.
        if(mode == 1) {
            switch(lastKey) {
				case KEY_NUM1:
					backImg.blitToScreen(0, 0);
					// From offset 40,30 this jumps to 28,21, which is 12 pixels left and 9 pixels
					// up.
					game.moveBy(true, game.offsetX - 12, game.offsetY - 9, null, null);
					break;
				case KEY_NUM2:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX, game.offsetY - 9, null, null);
					break;
				case KEY_NUM3:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX + 12, game.offsetY - 9, null, null);
					break;
				case KEY_NUM4:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX - 12, game.offsetY, null, null);
					break;
				case KEY_NUM5:
					backImg.blitToScreen(0, 0);
					// For an image 200 pixels wide, the target x is 100, which centers the image
					// whatever the current offset is.
					game.moveBy(true, game.imageWidth / 2, game.imageHeight / 2, null, null);
					break;
				case KEY_NUM6:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX + 12, game.offsetY, null, null);
					break;
				case KEY_NUM7:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX - 12, game.offsetY + 9, null, null);
					break;
				case KEY_NUM8:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX, game.offsetY + 9, null, null);
					break;
				case KEY_NUM9:
					backImg.blitToScreen(0, 0);
					game.moveBy(true, game.offsetX + 12, game.offsetY + 9, null, null);
					break;
				case -11://switch mode
					mode = 0;
					backImg.blitToScreen(0, 0);
					game.resetView();
					break;
					
				// Navigation keys only start a slight move; runLoop then calls game.moveBy each
				// frame until the flags return to -1.
				case -62:
					// Until moveBy sets movePhase back to -1, keyPressed does not set keyPending,
					// so further keys are ignored.
					movePhase[0] = 1; moveProgress[0] = 1;
					moveDx = 1; moveDy = 0;
					break;
				case -61:
					movePhase[0] = 1; moveProgress[0] = 1;
					moveDx = -1; moveDy = 0;
					break;
				case -60:
					movePhase[0] = 1; moveProgress[0] = 1;
					moveDx = 0; moveDy = 1;
					break;
				case -59:
					movePhase[0] = 1; moveProgress[0] = 1;
					moveDx = 0; moveDy = -1;
					break;
			}
		} else {
			switch(lastKey) { 
				case KEY_NUM1:
					// Each number key moves the cursor 8 pixels in absolute terms, while the
					// navigation keys below move it 1 pixel with false.
					game.moveCursor(true, game.cursorX - 8, game.cursorY - 8);
					break;
				case KEY_NUM2:
					game.moveCursor(true, game.cursorX, game.cursorY - 8);
					break;
				case KEY_NUM3:
					game.moveCursor(true, game.cursorX + 8, game.cursorY - 8);
					break;
				case KEY_NUM4:
					game.moveCursor(true, game.cursorX - 8, game.cursorY);
					break;
				case KEY_NUM5:
					game.moveCursor(true, game.viewWidth / 2, game.viewHeight / 2);
					break;
				case KEY_NUM6:
					game.moveCursor(true, game.cursorX + 8, game.cursorY);
					break;
				case KEY_NUM7:
					game.moveCursor(true, game.cursorX - 8, game.cursorY + 8);
					break;
				case KEY_NUM8:
					game.moveCursor(true, game.cursorX, game.cursorY + 8);
					break;
				case KEY_NUM9:
					game.moveCursor(true, game.cursorX + 8, game.cursorY + 8);
					break;
				case -11://switch mode
					mode = 1;
					backImg.blitToScreen(0, 0);
					// Leaving mode 0 calls applyView, matching the resetView call made when mode 0
					// was entered.
					game.applyView();
					break;
				
				case -62:
				    game.moveCursor(false, 1, 0);
					break;
				case -61:
					game.moveCursor(false, -1, 0);
					break;
				case -60:
					game.moveCursor(false, 0, 1);
					break;
				case -59:
					game.moveCursor(false, 0, -1);
					break;
			}
		}
	}
	
	public final synchronized void keyPressed(int lastKey) {
        this.lastKey = lastKey;
		// keys are only taken while no slight move is running
		if(movePhase[0] == -1) keyPending = true;
	}
    
    /**
     * Key repeats are treated as presses, so holding a key keeps repeating its move.
     */
    public final void keyRepeated(int lastKey) {
        keyPressed(lastKey);
    }
	
	/**
	 * Draws frames cyclically about every 18 ms, handling one pending key per frame. Expects
	 * nextFrame to fill frameSize[0] with at least 1, or frames[0] and the wrap would fail.
	 */
	public final void runLoop() throws InterruptedException {
		ExtendedImage[] frames = null;
		// frameSize is a one-element array so that nextFrame can report the frame count through
		// it.
		int[] frameSize = new int[1];

        running = true;
        frameSize[0] = 0;
		long nexttime = 0;
        frames = game.nextFrame(frameSize);
		int frameId = 0;
		
		while(running) {
			long start;
			// busy-wait until the next frame is due
            while ((start = System.currentTimeMillis()) < nexttime) ;
            
			// nexttime is counted from the start of this frame, so frames come 18 ms apart unless
			// the work takes longer.
			frames[frameId].blitToScreen(0, 0);
			// The yield gives the event thread a chance to run, because the wait above never
			// sleeps.
			Thread.yield();
			nexttime = start+18;
			
			if(keyPending) {
				handleKey();
			}
			
            // A fresh frame set is fetched only when the cache reports a change. frameId carries
            // on from its current value.
            if(game.dirty) {
				frames = game.nextFrame(frameSize);
			}
            if(movePhase[0] != -1) {
				game.moveBy(false, moveDx, moveDy, movePhase, moveProgress);
			}
			
			frameId ++;
            if (frameId == frameSize[0]) {
				frameId = 0;
            }
		}
        // The loop ends only after key -12 clears running, and the reader is then closed.
        game.closeReader();
	}
}
