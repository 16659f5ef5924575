import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Panel widget; most of its handlers do nothing.
 */
public final class ScreenPanel extends Widget implements Scrollable, ActionListener, CommandListener {

    /** Style model */
    private SkinStyle model;

    /**
     * Gets the style model.
     */
    public final SkinStyle getModel() {
        return model;
    }

    /**
     * Nothing to configure.
     */
    public final void applyConfig() {
    }

    /**
     * Clears the panel's image.
     */
    public final void reset() {
        this.setImage(null);
    }

    /**
     * Ignored.
     */
    public final void onTick(int event) {
    }

    /**
     * Ignored.
     */
    public final void handleKey(int key) {
    }

    /**
     * Ignored.
     */
    public final void onCommand(Event event) {
    }

    /**
     * Ignored.
     */
    public final void commandAction(Command cmd, Displayable disp) {
    }
}
