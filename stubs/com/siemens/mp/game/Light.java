/*
 * Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light): MicroEmulator has no
 * backlight, so the new state is printed. Only the members PictureView calls.
 */
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
        System.out.println("Light: on");
    }

    public static void setLightOff() {
        System.out.println("Light: off");
    }
}
