package com.drarorel.cpad.recharge.entity;

/**
 * A recharge amount in yuan and its label (e.g. "30元" or a 知网券 bonus). The amount is a double
 * because the list cell cuts String.valueOf(sums) at the ".".
 */
public class Money {
	private final double sums;
	private final String description;

	public Money(double sums, String description) {
		this.sums = sums;
		this.description = description;
	}

	public double getSums() {
		return sums;
	}

	public String getDescription() {
		return description;
	}
}
