/*
 * Stand-in for JSR-135's javax.microedition.media.control.MetaDataControl, which MicroEmulator
 * 2.0.4 does not ship. Interface only: the stand-in player offers no such control.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {
	String getKeyValue(String key);
}
