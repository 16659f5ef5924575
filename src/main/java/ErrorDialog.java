import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Reports errors: a log line, and with alert set an alert over the current screen.
 */
public final class ErrorDialog {
	public static void show(String message, boolean alert) {
		System.out.println("ERROR: " + message);
		if (alert)
			Screen.getInstance().show(new Alert(null, message, null, AlertType.ERROR));
	}

	/** An error about an address: logged with the address. */
	public static void show(String message, String url) {
		System.out.println("ERROR: " + message + " (" + url + ")");
	}
}
