/*
 * Exercises the list's Delete and Help commands on three pictures named in the cfg, with one
 * emulator started for the whole class. Delete opens the message screen, whose OK or Cancel
 * command returns to the list. askToDelete and answer wrap that round trip, and backToList shows
 * the list after each test so the next one starts from it. The tests share the list, so each
 * compares against the entries it finds at its start rather than a fixed list.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListTest {
	@BeforeClass
	public static void start() throws Exception {
		// Each picture is 12x9 cells of 8 frames, exactly one detail window.
		for (String name : new String[] { "a.data", "b.data", "c.data" })
			Phone.write(name, Phone.picture(12, 9, 8));
		Phone.write("PictureView.cfg", "a.data\nb.data\nc.data\n".getBytes());
		Phone.start();
	}

	@After
	public void backToList() {
		Phone.showList();
	}

	@Test
	public void deleteAsksThenOkDeletesTheFileTheEntryAndItsCfgLine() throws Exception {
		String[] before = Phone.entries();
		askToDelete("b.data");
		assertEquals("Delete file 'b.data' ?", ((StringItem) Phone.viewer.messageScreen.get(0)).getText());
		answer(FileListScreen.cancelCommand);
		assertArrayEquals(before, Phone.entries());
		assertTrue(new File("b.data").exists());

		askToDelete("b.data");
		answer(FileListScreen.okDeleteCommand);
		ArrayList<String> left = new ArrayList<>(Arrays.asList(before));
		left.remove("b.data");
		assertEquals(left, Arrays.asList(Phone.entries()));
		assertEquals(String.join("\n", left) + "\n", Phone.read("PictureView.cfg"));
		assertFalse(new File("b.data").exists());
	}

	@Test
	public void aDeleteThatFailsSaysWhyAndKeepsTheListAndCfg() throws Exception {
		String[] before = Phone.entries();
		String cfg = Phone.read("PictureView.cfg");
		// Removing the file behind the viewer's back makes the file API's delete throw, and the
		// alert shows that message after 'IOException. '.
		new File("c.data").delete();
		askToDelete("c.data");
		// The failure shows an alert instead of the list, so this waits for the alert rather than
		// going through answer, which waits for the list.
		Phone.viewer.messageScreen.commandAction(FileListScreen.okDeleteCommand, Phone.viewer.messageScreen);
		Phone.waitFor(() -> Phone.viewer.display.getCurrent() instanceof Alert);
		assertEquals("IOException. File 'c.data' does not exist", ((Alert) Phone.viewer.display.getCurrent()).getString());
		assertArrayEquals(before, Phone.entries());
		assertEquals(cfg, Phone.read("PictureView.cfg"));
	}

	@Test
	public void helpShowsTheHelpAlertUntilDismissed() {
		Phone.viewer.fileList.commandAction(FileListScreen.helpCommand, Phone.viewer.fileList);
		Phone.waitFor(() -> Phone.viewer.display.getCurrent() instanceof Alert);
		Alert help = (Alert) Phone.viewer.display.getCurrent();
		assertEquals("Help", help.getTitle());
		assertEquals(Alert.FOREVER, help.getTimeout());
	}

	private static void askToDelete(String name) {
		// The index is looked up each time, since earlier deletes shift the entries.
		Phone.viewer.fileList.setSelectedIndex(Arrays.asList(Phone.entries()).indexOf(name), true);
		Phone.viewer.fileList.commandAction(FileListScreen.deleteCommand, Phone.viewer.fileList);
		Phone.waitForScreen(Phone.viewer.messageScreen);
	}

	private static void answer(Command command) {
		Phone.viewer.messageScreen.commandAction(command, Phone.viewer.messageScreen);
		Phone.waitForScreen(Phone.viewer.fileList);
	}
}
