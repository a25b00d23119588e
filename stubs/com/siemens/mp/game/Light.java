package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's display light, which this machine lacks: each call prints one
 * line.
 */
public class Light {
	public static void setLightOn() {
		System.out.println("Light: on");
	}

	public static void setLightOff() {
		System.out.println("Light: off");
	}
}
