import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slides the old picture out and the new page in.
 */
public final class SlideTransition extends Transition {
	final void paint(Graphics g, Image target) {
		g.setColor(0);
		g.fillRect(0, 0, target.getWidth(), target.getHeight());
		if (source != null)
			g.drawImage(source, sx, sy, Graphics.TOP | Graphics.LEFT);
		g.drawImage(target, tx, ty, Graphics.TOP | Graphics.LEFT);
	}
}
