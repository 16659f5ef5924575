import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Recommend-to-a-friend form: a phone number and a message, which send() hands to the phone as a
 * text message.
 */
public final class SmsForm extends Form implements CommandListener {
	private final TextField number = new TextField("号码", "", 20, TextField.PHONENUMBER);
	private final TextField message = new TextField("内容", Codec.decode(TTPod.TTPOD_TAG3), 160, TextField.ANY);

	public SmsForm() {
		super(LanguageStrings.labels[50]);
		append(number);
		append(message);
		OptionsForm.okCancel(this, this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			send(number.getString(), message.getString());
		}
		Screen.getInstance().back();
	}

	/**
	 * Asks the phone to send text to number through an "sms:" request. A phone that cannot do it
	 * (the emulator returns false or throws) leaves it unsent.
	 */
	public static void send(String number, String text) {
		try {
			TTPod.getInstance().platformRequest("sms:" + number + "?body=" + Codec.urlEncode(text));
		} catch (Exception e) {
			ErrorDialog.show(e.getMessage(), false);
		}
	}
}
