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
	public String filePath;
	public boolean loadRequested;
	public boolean storeOnLoad;
	public boolean running;
	public Display display;
	public FileListScreen mainCanvas;
	public InputForm lastCanvas;
	public MessageForm stateCanvas;
	public PlayCanvas displayPanel;
	private boolean canvasShown;

	public PictureView()
	{
		filePath = null;
		loadRequested = false;
		storeOnLoad = false;
		running = true;
		canvasShown = false;
		display = null;
		mainCanvas = null;
		lastCanvas = new InputForm(this);
		stateCanvas = new MessageForm(this);
		mainCanvas = new FileStorage(this);
		displayPanel = new PlayCanvas();
	}

	public final void showError(String text)
	{
		// A timeout of -2 is Alert.FOREVER, so the error stays up until the user dismisses it.
		Alert alert;
		(alert = new Alert("Error", text, null, AlertType.ERROR)).setTimeout(-2);
		display.setCurrent(alert);
	}

	public final void quit()
	{
		destroyApp(false);
	}

	public final void pauseApp()
	{
	}

	/**
	 * startApp does not return while running stays true; all loads run on this loop.
	 */
	public final void startApp()
	{
		display = Display.getDisplay(this);
		// Polls for load requests raised by the file list screen
		while (running)
		{
			if (loadRequested)
			{
				// Cleared before opening, so a request raised during playback is kept for the next
				// pass.
				loadRequested = false;
				// Zero means the file opened; any other result goes back to the list without
				// playback.
				if (displayPanel.openFile(filePath) == 0)
				{
					if (storeOnLoad)
						mainCanvas.appendName(filePath);
					showLoading();
				}
				else
					display.setCurrent(mainCanvas);
			}
			else if (!canvasShown)
			{
				display.setCurrent(mainCanvas);
				// Set once so the list is not re-shown on every idle pass over another screen.
				canvasShown = true;
			}
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		display.setCurrent(null);
		notifyDestroyed();
	}

	private void showLoading()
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
			// Runs whether the play loop ends or is interrupted, so the list always returns.
			display.setCurrent(mainCanvas);
		}
	}
}
