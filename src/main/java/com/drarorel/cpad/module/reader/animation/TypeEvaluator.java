package com.drarorel.cpad.module.reader.animation;

/**
 * 数值估计器
 * 
 * @param <T>
 */
public interface TypeEvaluator<T> {

	/**
	 * 返回开始数值到结束数值之间的属性值
	 * @param fraction
	 *            开始值到结束值之间的一个小数
	 */
	public T evaluate(float fraction, T startValue, T endValue);
}
