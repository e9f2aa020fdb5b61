/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.CnkiRechargeMethod): the
 * payment methods.
 */
package com.drarorel.cnkipayservice;

public enum CnkiRechargeMethod {
	知网卡, 微信, 支付宝, 电信短信, 移动短信, 手机充值卡
}
