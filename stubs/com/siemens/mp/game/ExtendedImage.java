/*
 * Stand-in for the Siemens phone's 1-bit image (com.siemens.mp.game.ExtendedImage), so that
 * PictureView runs in MicroEmulator. Pixels are kept one bit each as on the phone: in the byte
 * arrays of setPixels and getPixelBytes a row is w/8 bytes, the most significant bit leftmost, a
 * set bit dark. blitToScreen draws onto MicroEmulator's screen. Only the members PictureView calls.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class ExtendedImage {
    private final int width;
    private final int height;
    private final boolean[] dark;

    public ExtendedImage(Image image) {
        width = image.getWidth();
        height = image.getHeight();
        dark = new boolean[width * height];
    }

    /** Colour 0 makes every pixel light, any other every pixel dark. */
    public void clear(byte color) {
        java.util.Arrays.fill(dark, color != 0);
    }

    /** Pixels that fall outside the image are dropped. */
    public void setPixels(byte[] pixels, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col++)
                if (x + col >= 0 && x + col < width && y + row >= 0 && y + row < height)
                    dark[(y + row) * width + x + col] =
                        (pixels[row * (w / 8) + col / 8] & (0x80 >> (col % 8))) != 0;
    }

    public void getPixelBytes(byte[] pixels, int x, int y, int w, int h) {
        for (int row = 0; row < h; row++)
            for (int col = 0; col < w; col += 8) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++)
                    if (dark[(y + row) * width + x + col + bit])
                        bits |= 0x80 >> bit;
                pixels[row * (w / 8) + col / 8] = (byte) bits;
            }
    }

    /** x and y count from the top left of the canvas, as on the phone, where it fills the screen. */
    public void blitToScreen(int x, int y) {
        DeviceDisplay display = DeviceFactory.getDevice().getDeviceDisplay();
        Image screen = display.getDisplayImage();
        // There is no screen image before the first repaint, nor when the emulator runs headless.
        if (screen == null)
            return;
        Rectangle canvas = ((J2SEDeviceDisplay) display).getDisplayPaintable();
        x += canvas.x;
        y += canvas.y;
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++)
            rgb[i] = dark[i] ? 0xff000000 : 0xffffffff;
        // The emulator's repaint paints the current screen into its image at once and shows the
        // image later, so the pixels drawn after it stay on top, as on the phone's display.
        display.repaint(x, y, width, height);
        screen.getGraphics().drawRGB(rgb, 0, width, x, y, width, height, false);
    }
}
