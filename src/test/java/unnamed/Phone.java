package unnamed;

import com.renrorex.gmv.PictureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.siemens.mp.game.ExtendedImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs PictureView headless in MicroEmulator, once per test JVM, in the working directory (the
 * phone's file system), and writes the .data pictures the tests open.
 */
final class Phone {
	static PictureView viewer;

	static void start() {
		Thread emulator = new Thread(() -> Headless.main(new String[] {
			"--usesystemclassloader", "--device", "siemens/device.xml", "com.renrorex.gmv.PictureView" }));
		// A daemon thread, so the emulator does not keep the test JVM alive after the tests.
		emulator.setDaemon(true);
		emulator.start();
		// Also waits for display, since fileList is reached through it next.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof PictureView
			&& ((PictureView) MIDletBridge.getCurrentMIDlet()).display != null);
		viewer = (PictureView) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> viewer.display.getCurrent() == viewer.fileList);
	}

	static void waitFor(BooleanSupplier condition) {
		// Every wait fails with an assertion after 10 seconds, polling every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void waitForScreen(Displayable screen) {
		waitFor(() -> viewer.display.getCurrent() == screen);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void showList() {
		viewer.fileList.showList();
		waitForScreen(viewer.fileList);
	}

	static void waitForView() {
		waitFor(() -> viewer.displayPanel.running && !FrameCache.getInstance().dirty
			&& viewer.display.getCurrent() == viewer.displayPanel);
	}

	/** Presses a key on the view and waits until the view has handled it. */
	static void press(int key) {
		viewer.displayPanel.keyPressed(key);
		// The view must look idle on two checks 100 ms apart, not just on one.
		for (int i = 0; i < 2; i++) {
			waitFor(() -> !viewer.displayPanel.keyPending && viewer.displayPanel.movePhase[0] == -1
				&& !FrameCache.getInstance().dirty);
			sleep(100);
		}
	}

	/** Every frame the view shows is the picture's 96x72 pixels from the cell (cellX, cellY). */
	static void assertShows(byte[] picture, int cellX, int cellY) throws Exception {
		// Width is big-endian in bytes 0 and 1; 0x00, 0x1E gives 30 cells.
		int width = (picture[0] & 255) << 8 | picture[1] & 255;
		int frames = picture[4];
		for (int frame = 0; frame < frames; frame++) {
			// The window is 12x9 cells of 8x8 one-bit pixels: 72 rows of 12 bytes, 864 bytes.
			byte[] window = new byte[864];
			for (int y = 0; y < 72; y++)
				for (int x = 0; x < 12; x++)
					window[y * 12 + x] = picture[5 + 864 * frames
						+ (((cellY + y / 8) * width + cellX + x) * 8 + y % 8) * frames + frame];
			assertArrayEquals("frame " + frame, window, shown(frame));
		}
	}

	/** The 96x72 pixels of a frame of the set the view shows, 12 bytes a row. */
	static byte[] shown(int frame) throws Exception {
		FrameCache cache = FrameCache.getInstance();
		Field sets = FrameCache.class.getDeclaredField("frames");
		Field drawing = FrameCache.class.getDeclaredField("frameIndex");
		sets.setAccessible(true);
		drawing.setAccessible(true);
		byte[] pixels = new byte[864];
		((ExtendedImage[][]) sets.get(cache))[1 - drawing.getInt(cache)][frame].getPixelBytes(pixels, 0, 0, 96, 72);
		return pixels;
	}

	/** A picture of random pixels in the .data format: header, preview tiles, cells. */
	static byte[] picture(int width, int height, int frames) {
		// Header, 864 preview bytes per frame, 8 bytes per cell per frame: 12x9 cells, 8 frames
		// gives 5 + 6912 + 6912 = 13829.
		byte[] data = new byte[5 + 864 * frames + width * height * 8 * frames];
		// Seeded by the size, so the same dimensions always give the same bytes.
		new Random(width * 1000 + height).nextBytes(data);
		data[0] = (byte) (width >> 8);
		data[1] = (byte) width;
		data[2] = (byte) (height >> 8);
		data[3] = (byte) height;
		// frames is stored in one byte and read back signed, so it must stay below 128.
		data[4] = (byte) frames;
		return data;
	}

	static void write(String name, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(name)) {
			out.write(data);
		}
	}

	static String read(String name) throws IOException {
		// Decodes with the platform's default charset.
		return new String(Files.readAllBytes(new File(name).toPath()));
	}

	static String[] entries() {
		String[] names = new String[viewer.fileList.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = viewer.fileList.getString(i);
		return names;
	}
}
