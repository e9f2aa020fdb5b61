package com.drarorel.cpad.animation;

/**
 * Raw TypeEvaluator, so evaluate takes plain Objects. Both values must be Integer colors, or the
 * casts throw.
 */
public class ArgbEvaluator implements TypeEvaluator {

	/**
	 * This function returns the result of linearly interpolating the start and
	 * end values, with <code>fraction</code> representing the proportion
	 * between the start and end values. The calculation is a simple parametric
	 * calculation on each of the separate components in the 32-bit int
	 * representing the color (alpha, red, green, blue), where the component
	 * values are first extracted from the int, operated on, and then recombined
	 * into an int to return.
	 * 
	 * @param fraction
	 *            A fraction between 0 and 1, representing the proportion
	 *            between the start and end values.

	 * @param startValue
	 *            The first value in the animation.
	 * @param endValue
	 *            The second value in tHe animation.
	 * @return A linearly interpolated color value.
	 */
	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		// A null start or end value throws here when it is unboxed.
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24);
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = (startInt >> 0) & 0xff;

		int endInt = (Integer) endValue;
		int endA = (endInt >> 24);
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = (endInt >> 0) & 0xff;

		// Each channel is start + (end - start) * fraction, and the int cast cuts toward zero. Red
		// going from 0 to 255 at fraction 0.5 gives 127, not 128.
		return ((int)((endA - startA) * fraction) + startA) << 24
				| ((int)((endR - startR) * fraction) + startR) << 16
				| ((int)((endG - startG) * fraction) + startG) << 8
				| ((int)((endB - startB) * fraction) + startB) << 0;
	}
}
