/*
 * Keeps an implicit list of file names that is stored in "PictureView.cfg", one name per line, and
 * routes every command from this list and from the shared input and message forms through
 * handleCommand. Selecting or creating a name sets viewer.fileName, isNewFile and needsLoad and
 * then shows the ViewScreen instance. Deleting a name asks for confirmation first, then removes
 * the file, the list entry and the saved line. Storage goes through the overridable methods
 * readFile, writeBytes, deleteFile and isValidLine.
 */
package unnamed;

import com.renrorex.gmv.PictureView;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FileListScreen extends List implements CommandListener {
	public static final Command exitCommand =
		new Command("Exit", Command.EXIT, 3);
	public static final Command openCommand =
		new Command("Open File...", Command.SCREEN, 1);
	public static final Command deleteCommand =
		new Command("Delete File", Command.SCREEN, 2);
	public static final Command helpCommand =
		new Command("--- Help ---", Command.HELP, 4);
	public static final Command cancelCommand =
		new Command("Cancel", Command.CANCEL, 0);
	public static final Command okOpenCommand =
		new Command("Ok", Command.OK, 0);
	public static final Command okDeleteCommand =
		new Command("Ok", Command.OK, 0);

	public PictureView viewer;

	public FileListScreen(PictureView viewer) {
		super("PictureView[V2.1]", List.IMPLICIT);
		this.viewer = viewer;
		
		addCommand(exitCommand);
		addCommand(deleteCommand);
		addCommand(openCommand);
		addCommand(helpCommand);
		
		// Loading and then saving at once rewrites the config file with only the lines that
		// isValidLine accepted.
		loadLines("PictureView.cfg", '\n');
		saveLines("PictureView.cfg", '\n');

		setCommandListener(this);
	}

	public final void showList() {
		viewer.display.setCurrent(this);
	}

	public final void appendName(String fileName) throws IndexOutOfBoundsException {
		int lastIdx = this.size();
		this.append(fileName, null);
		// The new entry becomes the selection, and the list is saved straight away so the file
		// matches the screen.
		this.setSelectedIndex(lastIdx, true);
		saveLines("PictureView.cfg", '\n');
	}

	public final void commandAction(Command c, Displayable d) {
		// When the list is empty this is -1, and the getString calls below then throw
		// IndexOutOfBoundsException.
		int idx = this.getSelectedIndex();

		if(! handleCommand(c, idx))
			viewer.showMessage(c.getLabel() + " is not implemented yet");
	}

	/**
	 * Commands are compared by identity, so okOpenCommand and okDeleteCommand stay distinct even
	 * though their labels and types are the same.
	 */
	public boolean handleCommand(Command c, int idx) {
		if(c == exitCommand) {
			viewer.exit();
		} else if(c == openCommand) {
			showTextInput("Open File", "File name:", okOpenCommand);
		} else if(c == okOpenCommand) {
			// This command comes from the input form, which forwards it here. The typed text is
			// read back from that form.
			createFile(viewer.inputScreen.getInput());
		} else if(c == List.SELECT_COMMAND) {
			openEntry(idx);
		} else if(c == deleteCommand) {
			confirmDelete(idx);
		} else if(c == okDeleteCommand) {
			// The list keeps its selection while the message form is shown, so idx is still the
			// entry that was confirmed.
			removeEntry(idx);
		} else if(c == helpCommand) {
			Alert help = new Alert("Help", "Choose a file or open a new file, "
			                       +"then view it!"+"    Call Key : Switch between \"Stretch Mode\" "
								   +"and \"Full Size Mode\"; "+"Navy Key : 4_Direction Slight Move; "
								   +"Number Key 5 : Scroll to Center; "+"Number Key 1~4 6~9 : 8_Direction "
								   +"Big Move; "+"Star Key : Light Off/On; "+"End Key : Back to File List."
								   +"   Author : Robin Vale (robin@mail.example).", null, AlertType.INFO);
			help.setTimeout(Alert.FOREVER);
			viewer.display.setCurrent(help);
		} else return false;
		return true;
	}

    private void removeEntry(int idx) {
		try {
			// The file is deleted before the entry. If deleteFile throws, the entry and the config
			// file stay as they were.
			deleteFile(getString(idx));
			delete(idx);

			saveLines("PictureView.cfg", '\n');
			showList();
		} catch(IndexOutOfBoundsException e) {
			viewer.showMessage("IndexOutOfBoundsException. " + e.getMessage());
		} catch(IllegalArgumentException e) {
			viewer.showMessage("IllegalArgumentException. " + e.getMessage());
		} catch(IOException e) {
			viewer.showMessage("IOException. " + e.getMessage());
		}
	}

	private void confirmDelete(int idx) {
    	try {
			String fileName = getString(idx);

			// The shared message form is reused, and its action becomes okDeleteCommand, which the
			// form passes back to this list.
			viewer.messageScreen.setText("Delete file '" + fileName + "' ?");
			viewer.messageScreen.setActionCommand(okDeleteCommand);
			viewer.messageScreen.setTitle("Delete File");

			viewer.display.setCurrent(viewer.messageScreen);
		} catch(IndexOutOfBoundsException e) {
			viewer.showMessage("You have to choose file first.");
		}
	}

	private void createFile(String name) {
		try {
			// The name is lowercased, and ".data" is added only if it appears nowhere in it. So
			// "Pic" becomes "pic.data", while "a.data.x" is kept as it is.
			name = name.toLowerCase();
			
			if(name.indexOf(".data") == -1) {
				name = name + ".data";
			}
			int i;
			for(i = 0; i < this.size(); i++)
				if(name.compareTo(this.getString(i)) == 0)
					break;
			// i reaches size() only when no entry equals the name exactly.
			if(i == this.size()) {
				viewer.fileName = name;
				viewer.display.setCurrent(ViewScreen.getInstance());
				
				viewer.isNewFile = true;
				viewer.needsLoad = true;
			} else {
				viewer.showMessage("File with this name already exists in list.");
			}
		} catch(IndexOutOfBoundsException e) {
			viewer.showMessage("IndexOutOfBoundsException. " + e.getMessage());
		}
	}

	public final void showTextInput(String title, String label, Command action) {
		viewer.inputScreen.setTitle(title);
		viewer.inputScreen.setMessage(label);
		viewer.inputScreen.setActionCommand(action);
		viewer.display.setCurrent(viewer.inputScreen);
	}

	private void openEntry(int idx) {
		String fileName = getString(idx);
		viewer.fileName = fileName;
		viewer.display.setCurrent(ViewScreen.getInstance());
		
		viewer.isNewFile = false;
		viewer.needsLoad = true;
	}
    
    /**
     * Splits the file at sep. For "a\nb\n", the passes yield "a", "b" and a trailing "", and the
     * empty piece is skipped.
     */
    private void loadLines(String filename, char sep) {
		byte[] data = null;
		try {
		    data = readFile(filename);
		} catch(IOException e) {
			// On a read error the list is left as it is, and the constructor's following save
			// writes it out anyway.
			viewer.showMessage("IOException. " + e.getMessage());
			return;
		}
    
		String lines = new String(data);
		int start = -1;
		boolean hasMore = true;

		while(hasMore) {
			int idx = 1 + start;
			String line;
			if((start = lines.indexOf(sep, idx)) < 0) {
				hasMore = false;
				line = lines.substring(idx);
			} else line = lines.substring(idx, start);

			if(line.length() == 0)
				continue;
			if(isValidLine(line))
				append(line, null);
		}
    }

	/**
	 * Writes each name followed by sep, including the last one, so two names give "a\nb\n".
	 */
	public final void saveLines(String filename, char sep) {
	    try {
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<this.size(); i++)
				sb.append(this.getString(i) + sep);

			byte[] data = sb.toString().getBytes();
			writeBytes(filename, data, data.length);
		} catch(IOException e) {
			viewer.showMessage("IOException. " + e.getMessage());
		}
	}

	/**
	 * loadLines calls this for every non-empty line and keeps only the lines that return true.
	 */
	public boolean isValidLine(String fileName) {
		return false;
	}

	public byte[] readFile(String filename) throws IOException {
		return null;
	}

	public void deleteFile(String filename) throws IOException {
	}

	public void writeBytes(String filename, byte[] data, int len) throws IOException {
	}

}
