/*
 * Checks that the Exit command ends the viewer, so the emulator's current MIDlet stops being it
 * within ten seconds.
 */
package unnamed;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Phone.start();
		Phone.viewer.fileList.commandAction(FileListScreen.exitCommand, Phone.viewer.fileList);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.viewer);
	}
}
