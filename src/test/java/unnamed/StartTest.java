/*
 * Checks the start. Only the cfg entries whose files exist are listed, in order, skipping the
 * blank line and gone.data, and the cfg is rewritten to just those names, each ended by a newline.
 */
package unnamed;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void listsTheCfgEntriesWhoseFilesExistAndRewritesTheCfg() throws Exception {
		Phone.write("one.data", Phone.picture(12, 9, 8));
		Phone.write("two.data", Phone.picture(13, 9, 8));
		new File("gone.data").delete();
		Phone.write("PictureView.cfg", "one.data\n\ngone.data\ntwo.data".getBytes());

		Phone.start();

		assertEquals("PictureView[V2.1]", Phone.viewer.fileList.getTitle());
		assertArrayEquals(new String[] { "one.data", "two.data" }, Phone.entries());
		assertEquals("one.data\ntwo.data\n", Phone.read("PictureView.cfg"));
	}
}
