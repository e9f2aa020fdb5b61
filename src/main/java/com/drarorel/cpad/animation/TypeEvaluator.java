package com.drarorel.cpad.animation;

/**
 * Interface used to evaluate start object to object based on fraction between
 * them
 */
public interface TypeEvaluator<T> {

	/**
	 * Interface used to evaluate start value to end value based on fraction
	 * between them
	 * 
	 * @param fraction
	 *            fraction between start and end value
	 */
	T evaluate(float fraction, T startValue, T endValue);
}
