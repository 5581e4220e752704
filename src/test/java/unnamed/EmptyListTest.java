/*
 * Checks that without PictureView.cfg the list starts empty, an empty cfg is left behind, and
 * Delete shows an alert asking to choose a file.
 */
package unnamed;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EmptyListTest {
	@Test
	public void withoutACfgTheListIsEmptyAndDeleteAsksToChooseAFile() throws Exception {
		new File("PictureView.cfg").delete();
		Phone.start();
		assertEquals(0, Phone.viewer.fileList.size());
		// Files.readAllBytes throws on a missing file, so this also shows that the start created
		// the cfg.
		assertEquals("", Phone.read("PictureView.cfg"));

		Phone.viewer.fileList.commandAction(FileListScreen.deleteCommand, Phone.viewer.fileList);
		Phone.waitFor(() -> Phone.viewer.display.getCurrent() instanceof Alert);
		assertEquals("You have to choose file first.", ((Alert) Phone.viewer.display.getCurrent()).getString());
	}
}
