/*
 * Shows a row of four image buttons and, below them, a ContentFragment chosen by the button last
 * clicked. onCreateView inflates the layout and registers this fragment as the click listener of
 * all four buttons. onActivityCreated runs after it and opens the content for iv_aboutus. Each
 * click first goes through reSetView, which puts every button back on its _n drawable. The clicked
 * button then gets its _c drawable, and showContent is called with that button's view id, which
 * serves as the ContentFragment index.
 */
package com.drarorel.cpad.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarorel.cpad.R;

/**
 * Tabs: setting, CheckUpdate, ToFedback, AboutUs
 */
public class TabPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView and read by reSetView to restore the unselected drawables.
     */
    private ImageView iv_setting, iv_cupdate, iv_aboutus, iv_fedback;

    private LinearLayout view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showContent(R.id.iv_aboutus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root are not applied; the fragment
        // manager attaches the returned view.
        view =
                (LinearLayout) inflater.inflate(R.layout.tab_chanel_more, null);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        iv_cupdate = (ImageView) view.findViewById(R.id.iv_cupdate);
        iv_aboutus = (ImageView) view.findViewById(R.id.iv_aboutus);
        iv_fedback = (ImageView) view.findViewById(R.id.iv_fedback);
        iv_setting.setOnClickListener(this);
        iv_cupdate.setOnClickListener(this);
        iv_aboutus.setOnClickListener(this);
        iv_fedback.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Resetting first means that only the button set below keeps a _c drawable.
        reSetView();
        switch (v.getId()) {
        case R.id.iv_setting:
            ((ImageView) view.findViewById(R.id.iv_setting))
                    .setImageResource(R.drawable.btn_more_setting_c);
            showContent(R.id.iv_setting);
            break;
        case R.id.iv_cupdate:
            ((ImageView) view.findViewById(R.id.iv_cupdate))
                    .setImageResource(R.drawable.btn_more_cupdate_c);
            showContent(R.id.iv_cupdate);
            break;
        case R.id.iv_aboutus:
            ((ImageView) view.findViewById(R.id.iv_aboutus))
                    .setImageResource(R.drawable.btn_more_aboutus_c);
            showContent(R.id.iv_aboutus);
            break;
        case R.id.iv_fedback:
            ((ImageView) view.findViewById(R.id.iv_fedback))
                    .setImageResource(R.drawable.btn_more_fedback_c);
            showContent(R.id.iv_fedback);
            break;
        default:
            break;
        }
    }

    /**
     * The view id doubles as the content index. The fragment in fl_content is kept when its
     * getIndex matches, so clicking the button already shown starts no transaction. Otherwise a
     * new instance from ContentFragment.getInstance replaces it.
     */
    private void showContent(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        ContentFragment m_ContentFragment =
                (ContentFragment) fragmentManager
                        .findFragmentById(R.id.fl_content);
        if (m_ContentFragment == null
                || m_ContentFragment.getIndex() != index) {
            m_ContentFragment = ContentFragment.getInstance(index);
            // 开始事务
            FragmentTransaction transaction =
                    fragmentManager.beginTransaction();
            // 重载并加载内容框
            transaction.replace(R.id.fl_content, m_ContentFragment);
            // 事务提交
            transaction.commit();
        }
    }

    private void reSetView() {
        iv_setting.setImageResource(R.drawable.btn_more_setting_n);
        iv_cupdate.setImageResource(R.drawable.btn_more_cupdate_n);
        iv_aboutus.setImageResource(R.drawable.btn_more_aboutus_n);
        iv_fedback.setImageResource(R.drawable.btn_more_fedback_n);
    }

}
