/*
 * Helpers for packed ARGB int colors. lighten, darken and shade add one offset to red, green and
 * blue and leave alpha unchanged, using shiftChannels, which clamps each channel to 0–255.
 * hsvToColor converts hue, saturation and value by splitting the hue into 60-degree sectors, and
 * parseColor and toHsv wrap Android's Color parsing and HSV conversion.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.graphics.Color;

import com.pelrizo.more.util.java.StringUtils;

public class ColorUtils {

	public static final float DEFAULT_SHADE_RATIO = 0.1f;

	public static int darken(int color, float ratio) {
		// The cast applies before the negation: ratio 0.1 gives 255 × 0.1 = 25.5, truncated to 25,
		// then -25; ratios outside 0–1 are clamped first.
		int newShadeValue = (int) Math.min(Math.max(255f * ratio, 0), 255f) * -1;
		return shiftChannels(color, newShadeValue);
	}

	public static int hsvToColor(float h, float s, float v) {
		int color = 0;
		float chroma = v * s;
		float x = chroma * (1 - Math.abs(h / 60 % 2 - 1));
		float m = v - chroma;
		// The sector index is h / 60 truncated. For h = 90, s = 1, v = 1: chroma = 1, x = 1 × (1 −
		// |1.5 − 1|) = 0.5, m = 0, sector 1, giving rgb(128, 255, 0). A hue of 360 or more, or a
		// negative hue, reaches default and returns 0.
		switch ((int) (h / 60)) {
		case 0:
			color = chromaToRgb(chroma, x, 0, m);
			break;
		case 1:
			color = chromaToRgb(x, chroma, 0, m);
			break;
		case 2:
			color = chromaToRgb(0, chroma, x, m);
			break;
		case 3:
			color = chromaToRgb(0, x, chroma, m);
			break;
		case 4:
			color = chromaToRgb(x, 0, chroma, m);
			break;
		case 5:
			color = chromaToRgb(chroma, 0, x, m);
			break;
		default:
			break;
		}

		return color;
	}

	public static int lighten(int color, float ratio) {
		int newShadeValue = (int) Math.min(Math.max(255f * ratio, 0), 255f);
		return shiftChannels(color, newShadeValue);
	}

	public static int parseColor(String colorString) {
		boolean empty = StringUtils.isEmpty(colorString);
		try {
			if (!empty) {
				// Accepts hex with or without a leading '#'; empty input or any text
				// Color.parseColor rejects returns 0.
				if (colorString.startsWith("#") == false) {
					colorString = "#" + colorString;
				}
				return Color.parseColor(colorString);
			}
		}
		catch (Exception error) {
		}

		return 0;
	}

	public static float[] toHsv(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv;
	}

	public static float[] toHsvFromString(String argb) {
		return toHsv(parseColor(argb));
	}

	public static int shade(int color, float ratio) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		int shadeValue = (int) Math.min(Math.max(255f * ratio, 0), 255f);

		// Lightens when subtracting would push any channel below zero: with ratio 0.1 the offset
		// is 25, so (20, 200, 200) becomes (45, 225, 225) instead of being darkened.
		if (r - shadeValue < 0 || g - shadeValue < 0 || b - shadeValue < 0) {
			//lighten
			return shiftChannels(color, shadeValue);
		}
		else {
			//darken
			return shiftChannels(color, shadeValue * -1);
		}
	}

	public static int shadeDefault(int color) {
		return shade(color, DEFAULT_SHADE_RATIO);
	}

	private static int chromaToRgb(float r, float g, float b, float m) {
		// Rounds each channel up, so 127.5 becomes 128.
		return Color.rgb((int) Math.ceil(255 * (r + m)), (int) Math.ceil(255 * (g + m)),
				(int) Math.ceil(255 * (b + m)));
	}

	public static int shiftChannels(int color, int shadeValue) {
		int a = Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// Clamping keeps each channel between 0 and 255, so a large offset saturates to black or
		// white rather than overflowing into the adjacent byte.
		r = Math.min(Math.max(r + shadeValue, 0), 255);
		g = Math.min(Math.max(g + shadeValue, 0), 255);
		b = Math.min(Math.max(b + shadeValue, 0), 255);

		return Color.argb(a, r, g, b);
	}
}
