package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's backlight control, which no package registry serves: on the
 * emulator there is no backlight, so the call changes nothing.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
