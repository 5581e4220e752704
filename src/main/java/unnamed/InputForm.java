/*
 * Provides a form with one text field and a message line, filled in by
 * FileListScreen.showTextInput. Its single action command and Cancel both hand control back to the
 * file list. The action goes to fileList.commandAction, which then reads the text through
 * getInput.
 */
package unnamed;

import com.renrorex.gmv.PictureView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A form used to input a single text value.
 */
public final class InputForm extends Form implements CommandListener {
	private Command actionCommand = null;
	/**
	 * Input is limited to 15 characters of any kind.
	 */
	private TextField inputField = new TextField(null, "", 15, TextField.ANY);
	private StringItem messageItem = new StringItem(null, "");

	private PictureView owner;

	public InputForm(PictureView owner) {
		super("");
		addCommand(FileListScreen.cancelCommand);
		append(messageItem);
		append(inputField);
		setCommandListener(this);

		this.owner = owner;
	}

	public final void setActionCommand(Command action) {
		// Only one action command is attached at a time. The previous one is removed before the
		// new one is added.
		if(actionCommand != null) removeCommand(actionCommand);
		actionCommand = action;
		addCommand(action);
	}

	public final void setMessage(String msg) {
		messageItem.setText(msg);
	}

	public final String getInput() {
		return inputField.getString();
	}

	// CommandListener
	public final void commandAction(Command c, Displayable d) {
		if(c == actionCommand) {
			// The displayable is passed as null. The list uses its own selection and reads the
			// text from this form.
			owner.fileList.commandAction(c, null);
		} else if(c == FileListScreen.cancelCommand) {
			owner.fileList.showList();
		}
	}

}
