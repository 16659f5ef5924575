/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DeviceControl (not on the host): setLights
 * only remembers the level asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	/** the level last set with setLights, 0-100 */
	public static int lights = 100;

	public static void setLights(int num, int level) {
		lights = level;
	}
}
