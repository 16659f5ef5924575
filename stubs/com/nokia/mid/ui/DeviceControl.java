/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (not on the host, which has no
 * backlight): setLights only remembers the level.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	static int level;

	public static void setLights(int num, int level) {
		DeviceControl.level = level;
	}
}
