/*
 * Drives the view's keys on one 30x20-cell picture and checks each frame shown against the
 * picture's bytes. The emulator starts once for the class. Before each test, a running view is
 * left with End and the picture is reopened from the list, so each test starts from a freshly
 * opened view. Key codes are the device's, and number keys are passed as their characters.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The view's keys on a picture of 30x20 cells: the detail window is 12x9 cells; the overview is
 * 96x64 pixels.
 */
public class ViewerTest {
	static final byte[] PICTURE = Phone.picture(30, 20, 8);
	static final int CALL = -11, END = -12, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62;

	@BeforeClass
	public static void start() throws Exception {
		Phone.write("big.data", PICTURE);
		Phone.write("PictureView.cfg", "big.data\n".getBytes());
		Phone.start();
	}

	@Before
	public void openThePicture() {
		if (Phone.viewer.displayPanel.running)
			Phone.press(END);
		Phone.waitForScreen(Phone.viewer.fileList);
		Phone.viewer.fileList.commandAction(List.SELECT_COMMAND, Phone.viewer.fileList);
		Phone.waitForView();
	}

	@Test
	public void numberKeysMoveTheWindowByTwelveByNineCellsClampedAtTheEdges() throws Exception {
		// The far edges are 30-12=18 and 20-9=11. '6' goes right 12, then clamps at 18. '2' goes
		// up and stays at row 0. '5' jumps to the middle cell (15,10). '7' goes left and down:
		// 15-12=3, and 10+9=19 is clamped to 11. '1' goes left and up: 3-12 is clamped to 0, and
		// 11-9=2.
		Phone.press('6');
		Phone.assertShows(PICTURE, 12, 0);
		Phone.press('6');
		Phone.assertShows(PICTURE, 18, 0);
		Phone.press('2');
		Phone.assertShows(PICTURE, 18, 0);
		Phone.press('5');
		Phone.assertShows(PICTURE, 15, 10);
		Phone.press('7');
		Phone.assertShows(PICTURE, 3, 11);
		Phone.press('1');
		Phone.assertShows(PICTURE, 0, 2);
	}

	@Test
	public void navigationKeysMoveTheWindowOneCellAndNotPastAnEdge() throws Exception {
		Phone.press(LEFT);
		Phone.press(UP);
		Phone.assertShows(PICTURE, 0, 0);
		Phone.press(RIGHT);
		Phone.assertShows(PICTURE, 1, 0);
		Phone.press(DOWN);
		Phone.assertShows(PICTURE, 1, 1);
		Phone.press(LEFT);
		Phone.assertShows(PICTURE, 0, 1);
		Phone.press(UP);
		Phone.assertShows(PICTURE, 0, 0);
		// Two presses of '9' reach the far corner (18,11), from which RIGHT and DOWN must not move
		// further.
		Phone.press('9');
		Phone.press('9');
		Phone.press(RIGHT);
		Phone.press(DOWN);
		Phone.assertShows(PICTURE, 18, 11);
	}

	@Test
	public void callKeyShowsTheOverviewAndReturnsToTheDetailAtTheCursor() throws Exception {
		Phone.press('5');
		Phone.press(CALL);
		for (int frame = 0; frame < 8; frame++)
			assertArrayEquals(Arrays.copyOfRange(PICTURE, 5 + 864 * frame, 5 + 864 * (frame + 1)), Phone.shown(frame));
		// The cursor starts at the window's top-left cell (15,10), pixel (48,32), goes 8 pixels left
		// and one down, to (40,33), whose cell is rounded up: (13,11).
		Phone.press('4');
		Phone.press(DOWN);
		Phone.press(CALL);
		Phone.assertShows(PICTURE, 13, 11);
	}

	@Test
	public void starKeySwitchesTheBacklightOnAndOff() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Phone.press('*');
			Phone.press('*');
		} finally {
			System.setOut(out);
		}
		assertEquals("Light: on\nLight: off\n", printed.toString().replace("\r", ""));
	}

	@Test
	public void endKeyReturnsToTheList() {
		Phone.press(END);
		Phone.waitForScreen(Phone.viewer.fileList);
		assertFalse(Phone.viewer.displayPanel.running);
	}
}
