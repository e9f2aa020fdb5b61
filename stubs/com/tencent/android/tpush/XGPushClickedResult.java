/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushClickedResult): a notification click. The app only
 * uses it as a parameter type, so it carries nothing.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
