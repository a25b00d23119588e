package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's dynamic light LEDs, which this machine lacks: each call prints
 * one line.
 */
public class DynamicLight {
	private static String pattern;

	public static void setPattern(String file) {
		pattern = file;
		System.out.println("DynamicLight: pattern " + file);
	}

	public static void startPattern() {
		System.out.println("DynamicLight: start " + pattern);
	}

	public static void stopPattern() {
		System.out.println("DynamicLight: stop");
	}
}
