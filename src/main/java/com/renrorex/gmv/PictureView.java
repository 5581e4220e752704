/*
 * Runs the picture viewer. startApp shows the file list once, then spins polling needsLoad; when
 * it is set, the canvas opens fileName, the name is appended to the list if isNewFile, and the
 * canvas loop runs. When that loop ends, or the open fails, the list comes back. The public fields
 * are the state that the screens built here share with this loop, and startApp does not return
 * while running stays true.
 */
package com.renrorex.gmv;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FileListScreen;
import unnamed.FileStorage;
import unnamed.InputForm;
import unnamed.MessageForm;
import unnamed.PlayCanvas;

public final class PictureView
    extends MIDlet
{
	public String fileName;
	public volatile boolean needsLoad;
	public boolean isNewFile;
	public boolean running;
	public Display display;
	public FileListScreen fileList;
	public InputForm inputScreen;
	public MessageForm messageScreen;
	public PlayCanvas displayPanel;
	private boolean listShown;

	public PictureView()
	{
		fileName = null;
		needsLoad = false;
		isNewFile = false;
		running = true;
		listShown = false;
		display = null;
		inputScreen = new InputForm(this);
		messageScreen = new MessageForm(this);
		fileList = new FileStorage(this);
		displayPanel = new PlayCanvas();
	}

	public final void showMessage(String text)
	{
		// The error stays up until the user dismisses it.
		Alert alert = new Alert("Error", text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}

	public final void exit()
	{
		destroyApp(false);
	}

	public final void pauseApp()
	{
	}

	public final void startApp()
	{
		display = Display.getDisplay(this);
		// Polls for load requests raised by the file list screen
		while (running)
		{
			if (needsLoad)
			{
				// Cleared before opening, so a request raised during the open sets it again and is
				// handled on the next pass.
				needsLoad = false;
				// Only a result of 0 shows the picture; any other result goes straight back to the
				// list.
				if (displayPanel.openFile(fileName) == 0)
				{
					if (isNewFile)
						fileList.appendName(fileName);
					showPicture();
				}
				else
					display.setCurrent(fileList);
			}
			else if (!listShown)
			{
				display.setCurrent(fileList);
				listShown = true;
			}
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		display.setCurrent(null);
		notifyDestroyed();
	}

	private void showPicture()
	{
		display.setCurrent(displayPanel);
		try
		{
			System.gc();
			displayPanel.runLoop();
		}
		catch (InterruptedException ex)
		{
		}
		finally
		{
			// Runs whether runLoop returns or is interrupted, so the list always comes back after
			// a picture.
			display.setCurrent(fileList);
		}
	}
}
