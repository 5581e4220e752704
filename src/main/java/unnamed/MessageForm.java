/*
 * Provides a form that shows one text and offers Cancel plus one replaceable action command.
 * FileListScreen uses it to confirm a deletion, and both commands lead back to the file list.
 */
package unnamed;

import com.renrorex.gmv.PictureView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form for displaying a simple message.
 */
public final class MessageForm extends Form implements CommandListener {
	private Command actionCommand = null;
	private StringItem textItem = new StringItem(null, null);

	private PictureView owner;

	public MessageForm(PictureView owner) {
		super(null);
		append(textItem);
		addCommand(FileListScreen.cancelCommand);
		setCommandListener(this);

		this.owner = owner;
	}

	public final void setText(String text) {
		textItem.setText(text);
	}
	
	public final void setActionCommand(Command action) {
		// The old action is removed first, so setting a new one never leaves two actions on the
		// form.
		if(actionCommand != null) removeCommand(actionCommand);
		actionCommand = action;
		addCommand(action);
	}

	public final void commandAction(Command c, Displayable d) {
		if(c == actionCommand) {
			// The action is passed on to the list, which acts on its current selection.
			owner.fileList.commandAction(c, null);
		} else if(c == FileListScreen.cancelCommand) {
			owner.fileList.showList();
		}
	}

}
