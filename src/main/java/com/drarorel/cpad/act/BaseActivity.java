package com.drarorel.cpad.act;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类（支持support Fragment）
 */
public class BaseActivity extends FragmentActivity {
}
