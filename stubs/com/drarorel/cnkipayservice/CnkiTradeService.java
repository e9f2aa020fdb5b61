/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.CnkiTradeService). Billing
 * stand-in: there is no payment backend, so every call answers unpaid. It sends exactly one
 * message, what = WHAT_FAILED with a non-null ErrorMessageEntity saying the recharge failed; it
 * never answers an order-created or success code. Safe from any thread, needs no Looper.
 */
package com.drarorel.cnkipayservice;

import android.content.Context;
import android.os.Handler;

public class CnkiTradeService implements IRechargeService {

	/** Message.what of a failed call. */
	public static final int WHAT_FAILED = 0;

	static final String FAILED_MESSAGE = "充值失败：充值服务暂不可用";

	private CnkiTradeService() {
	}

	public static IRechargeService CreateService(Context context) {
		return new CnkiTradeService();
	}

	@Override
	public void CnkiCardRecharge(AccountEntity account, RechargeInfo info, String captchaCode, Handler handler) {
		fail(handler, null);
	}

	@Override
	public void CnkiRechargeResult(String tradeNumber, Handler handler) {
		fail(handler, tradeNumber);
	}

	private static void fail(Handler handler, String tradeNumber) {
		handler.obtainMessage(WHAT_FAILED,
				new ErrorMessageEntity(String.valueOf(WHAT_FAILED), FAILED_MESSAGE, tradeNumber)).sendToTarget();
	}
}
