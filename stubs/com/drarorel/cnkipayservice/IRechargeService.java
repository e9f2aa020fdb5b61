/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.IRechargeService). Each call
 * answers with exactly one Message on the given Handler whose obj is an ErrorMessageEntity.
 */
package com.drarorel.cnkipayservice;

import android.os.Handler;

public interface IRechargeService {

	/** Creates a recharge order paid by info's method. */
	void CnkiCardRecharge(AccountEntity account, RechargeInfo info, String captchaCode, Handler handler);

	/** Queries the state of the order tradeNumber. */
	void CnkiRechargeResult(String tradeNumber, Handler handler);
}
