/*
 * Holds a singleton of colour constants built with Android's Color.rgb, which packs red, green and
 * blue components into one int with full opacity. The static initializer runs once, when the class
 * is first used, and stores three of the packed values in static fields. The getters on INSTANCE
 * read those fields, so callers get fixed ints that can go straight to Android drawing calls.
 */
package app.colors;

import android.graphics.Color;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * 140 Colors
 *
 */
public final class Colors {
	/**
	 * Single shared instance through which callers reach the getters; the private constructor
	 * leaves no other way to get one.
	 */
	@NotNull
	public static final Colors INSTANCE = new Colors();

	/**
	 * Packed ARGB ints as returned by Color.rgb; being static final, each must be assigned exactly
	 * once in the static initializer below, which the compiler checks.
	 */
	private static final int cornflowerBlue;
	private static final int darkGreen;
	private static final int darkOrange;

	static {
		// Each call packs its three components, each in 0–255, into one int whose alpha byte is
		// 255.
		Color.rgb(240, 248, 255);
		Color.rgb(250, 235, 215);
		Color.rgb(0, 255, 255);
		Color.rgb(127, 255, 212);
		Color.rgb(240, 255, 255);
		Color.rgb(245, 245, 220);
		Color.rgb(255, 228, 196);
		Color.rgb(0, 0, 0);
		Color.rgb(255, 235, 205);
		Color.rgb(0, 0, 255);
		Color.rgb(138, 43, 226);
		Color.rgb(165, 42, 42);
		Color.rgb(222, 184, 135);
		Color.rgb(95, 158, 160);
		Color.rgb(127, 255, 0);
		Color.rgb(210, 105, 30);
		Color.rgb(255, 127, 80);
		// For example (100, 149, 237) packs as 0xFF6495ED: alpha FF, then 0x64, 0x95 and 0xED.
		cornflowerBlue = Color.rgb(100, 149, 237);
		Color.rgb(255, 248, 220);
		Color.rgb(220, 20, 60);
		Color.rgb(0, 255, 255);
		Color.rgb(0, 0, 139);
		Color.rgb(0, 139, 139);
		Color.rgb(184, 134, 11);
		Color.rgb(169, 169, 169);
		// Kept the same way; (0, 100, 0) packs as 0xFF006400.
		darkGreen = Color.rgb(0, 100, 0);
		Color.rgb(189, 183, 107);
		Color.rgb(139, 0, 139);
		Color.rgb(85, 107, 47);
		// (255, 140, 0) packs as 0xFFFF8C00.
		darkOrange = Color.rgb(255, 140, 0);
		Color.rgb(153, 50, 204);
		Color.rgb(139, 0, 0);
		Color.rgb(233, 150, 122);
		Color.rgb(143, 188, 139);
		Color.rgb(72, 61, 139);
		Color.rgb(47, 79, 79);
		Color.rgb(0, 206, 209);
		Color.rgb(148, 0, 211);
		Color.rgb(255, 20, 147);
		Color.rgb(0, 191, 255);
		Color.rgb(105, 105, 105);
		Color.rgb(30, 144, 255);
		Color.rgb(178, 34, 34);
		Color.rgb(255, 250, 240);
		Color.rgb(34, 139, 34);
		Color.rgb(255, 0, 255);
		Color.rgb(220, 220, 220);
		Color.rgb(248, 248, 255);
		Color.rgb(255, 215, 0);
		Color.rgb(218, 165, 32);
		Color.rgb(128, 128, 128);
		Color.rgb(0, 128, 0);
		Color.rgb(173, 255, 47);
		Color.rgb(240, 255, 240);
		Color.rgb(255, 105, 180);
		Color.rgb(205, 92, 92);
		Color.rgb(75, 0, 130);
		Color.rgb(255, 255, 240);
		Color.rgb(240, 230, 140);
		Color.rgb(230, 230, 250);
		Color.rgb(255, 240, 245);
		Color.rgb(124, 252, 0);
		Color.rgb(255, 250, 205);
		Color.rgb(173, 216, 230);
		Color.rgb(240, 128, 128);
		Color.rgb(224, 255, 255);
		Color.rgb(250, 250, 210);
		Color.rgb(211, 211, 211);
		Color.rgb(144, 238, 144);
		Color.rgb(255, 182, 193);
		Color.rgb(255, 160, 122);
		Color.rgb(32, 178, 170);
		Color.rgb(135, 206, 250);
		Color.rgb(119, 136, 153);
		Color.rgb(176, 196, 222);
		Color.rgb(255, 255, 224);
		Color.rgb(0, 255, 0);
		Color.rgb(50, 205, 50);
		Color.rgb(250, 240, 230);
		Color.rgb(255, 0, 255);
		Color.rgb(128, 0, 0);
		Color.rgb(102, 205, 170);
		Color.rgb(0, 0, 205);
		Color.rgb(186, 85, 211);
		Color.rgb(147, 112, 219);
		Color.rgb(60, 179, 113);
		Color.rgb(123, 104, 238);
		Color.rgb(0, 250, 154);
		Color.rgb(72, 209, 204);
		Color.rgb(199, 21, 133);
		Color.rgb(25, 25, 112);
		Color.rgb(245, 255, 250);
		Color.rgb(255, 228, 225);
		Color.rgb(255, 228, 181);
		Color.rgb(255, 222, 173);
		Color.rgb(0, 0, 128);
		Color.rgb(253, 245, 230);
		Color.rgb(128, 128, 0);
		Color.rgb(107, 142, 35);
		Color.rgb(255, 165, 0);
		Color.rgb(255, 69, 0);
		Color.rgb(218, 112, 214);
		Color.rgb(238, 232, 170);
		Color.rgb(152, 251, 152);
		Color.rgb(175, 238, 238);
		Color.rgb(219, 112, 147);
		Color.rgb(255, 239, 213);
		Color.rgb(255, 218, 185);
		Color.rgb(205, 133, 63);
		Color.rgb(255, 192, 203);
		Color.rgb(221, 160, 221);
		Color.rgb(176, 224, 230);
		Color.rgb(128, 0, 128);
		Color.rgb(255, 0, 0);
		Color.rgb(188, 143, 143);
		Color.rgb(65, 105, 225);
		Color.rgb(139, 69, 19);
		Color.rgb(250, 128, 114);
		Color.rgb(244, 164, 96);
		Color.rgb(46, 139, 87);
		Color.rgb(255, 245, 238);
		Color.rgb(160, 82, 45);
		Color.rgb(192, 192, 192);
		Color.rgb(135, 206, 235);
		Color.rgb(106, 90, 205);
		Color.rgb(112, 128, 144);
		Color.rgb(255, 250, 250);
		Color.rgb(0, 255, 127);
		Color.rgb(70, 130, 180);
		Color.rgb(210, 180, 140);
		Color.rgb(0, 128, 128);
		Color.rgb(216, 191, 216);
		Color.rgb(255, 99, 71);
		Color.rgb(64, 224, 208);
		Color.rgb(238, 130, 238);
		Color.rgb(245, 222, 179);
		Color.rgb(255, 255, 255);
		Color.rgb(245, 245, 245);
		Color.rgb(255, 255, 0);
		Color.rgb(154, 205, 50);
	}

	/**
	 * Private so that INSTANCE stays the only object. INSTANCE is created before the static
	 * initializer sets the fields, but this constructor reads none of them, so no getter sees an
	 * unset value.
	 */
	private Colors() {
	}

	/**
	 * The getters are instance methods returning static state, so every call gives the same value.
	 */
	public final int getCornflowerBlue() {
		return cornflowerBlue;
	}

	public final int getDarkGreen() {
		return darkGreen;
	}

	public final int getDarkOrange() {
		return darkOrange;
	}
}
