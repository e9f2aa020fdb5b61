package com.drarorel.cpad.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 跳转接口
 */
public interface OnChangeActivity {
    /**
     * 待添加内容
     *
     * @param fragment
     * @param args
     */
    public void addFragment(Fragment fragment, Bundle args);

    /**
     * 待替代内容
     *
     * @param fragment
     * @param args
     */
    public void changeAct(Fragment fragment, Bundle args);

    /**
     * 待关闭内容
     *
     * @param fragment
     */
    public void removeFrag(Fragment fragment);
}
