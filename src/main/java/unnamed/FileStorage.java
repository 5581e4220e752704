/*
 * Backs the file list with the handset's file API. Names are checked with File.exists, files are
 * read whole into a byte array, and writes go out after any old copy is deleted. Each open handle
 * is closed in a finally block, with close errors ignored so they do not hide the real failure.
 */
package unnamed;

import com.renrorex.gmv.PictureView;
import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Command;

public final class FileStorage
    extends FileListScreen
{
	public FileStorage(PictureView owner)
	{
		super(owner);
	}

	public final boolean isValidLine(String name)
	{
		try
		{
			// Any non-negative result counts as present; a name the API rejects with
			// IllegalArgumentException reads as invalid.
			if (File.exists(name) >= 0)
				return true;
			else
				return false;
		}
		catch (IllegalArgumentException ex)
		{
			return false;
		}
	}

	public final byte[] readFile(String name)
	    throws IOException
	{
		int handle = -1;
		File reader = null;
		byte[] content;
		try
		{
			if ((handle = (reader = new File()).open(name)) < 0)
				throw new IOException("Failed to open file '" + name + "'");
			int len;
			if ((len = reader.length(handle)) < 0)
				throw new IOException("Failed to get length of file '" + name + "'");
			content = new byte[len];
			int bytesRead;
			// A short read fails the same as a negative one, so a returned array is always filled
			// to its full length.
			if ((bytesRead = reader.read(handle, content, 0, len)) < len || bytesRead < 0)
				throw new IOException("Error in reading file '" + name + "'");
		}
		finally
		{
			try
			{
				reader.close(handle);
			}
			catch (Exception ex)
			{
			}
		}
		return content;
	}

	public final void deleteFile(String name)
	    throws IOException
	{
		File.delete(name);
	}

	public final void writeBytes(String name, byte[] content, int length)
	    throws IOException
	{
		int handle = -1;
		File writer = null;
		try
		{
			try
			{
				// A failed delete, as when no file exists yet, is ignored.
				deleteFile(name);
			}
			catch (Exception ex)
			{
			}
			handle = (writer = new File()).open(name);
			if (writer.write(handle, content, 0, length) < 0)
				throw new IOException("Error in writing file '" + name + "'");
		}
		finally
		{
			try
			{
				writer.close(handle);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public final boolean handleCommand(Command command, int idx)
	{
		return super.handleCommand(command, idx);
	}
}
