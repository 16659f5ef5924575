import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Gauge;

final class ProgressThread extends Thread {

  private ListView owner;

  /**
   * Prepare process indicator.
   * @param owner progress recipient 
   */
  ProgressThread(ListView owner) {
    this.owner = owner;
  }

  public final void run() {
    Alert prog = new Alert(LanguageStrings.labels[112], 
      LanguageStrings.labels[192], 
      null,AlertType.INFO);
    // The alert stays up until it is replaced; its commands go to owner.
    prog.setTimeout(Alert.FOREVER);
    Gauge gauge = new Gauge(null, false, 100, 0);
    try {
      prog.setIndicator(gauge);
    } catch (IllegalArgumentException e) {
      // MicroEmulator 2.0.4 refuses every gauge as an alert indicator; the alert then shows without it.
    }
    prog.setCommandListener(owner);
    Screen.getInstance().show(prog);
    // The gauge is polled without pause until the owner's task is gone, then shown full at 100.
    while (ListView.getTask(owner) != null) {
      gauge.setValue(Progress.get());
    }
    gauge.setValue(100);
  }
}
