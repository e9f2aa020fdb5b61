/*
 * Interpolates between two colours packed as ARGB ints, one 8-bit channel at a time; both values
 * must be Integer or the casts throw ClassCastException.
 */
package com.drarorel.cpad.module.reader.animation;

public class ArgbEvaluator implements TypeEvaluator {

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {

		int startA = (((Integer) startValue) >> 24) & 0xFF;
		int startR = (((Integer) startValue) >> 16) & 0xFF;
		int startG = (((Integer) startValue) >> 8) & 0xFF;
		int startB = (((Integer) startValue) >> 0) & 0xFF;

		int endA = (((Integer) endValue) >> 24) & 0xFF;
		int endR = (((Integer) endValue) >> 16) & 0xFF;
		int endG = (((Integer) endValue) >> 8) & 0xFF;
		int endB = (((Integer) endValue) >> 0) & 0xFF;

		// Each channel step truncates toward zero. Example: fraction 0.5 from 0xFF000000 to
		// 0xFFFFFFFF keeps alpha 255 and gives each colour 0 + (int)(255 * 0.5) = 127, so
		// 0xFF7F7F7F.
		return (startA + (int) ((endA - startA) * fraction)) << 24 | (startR + (int) ((endR - startR) * fraction)) << 16
				| (startG + (int) ((endG - startG) * fraction)) << 8 | (startB + (int) ((endB - startB) * fraction));
	}

}
