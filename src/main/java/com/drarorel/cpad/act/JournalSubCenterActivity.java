/*
 * Shows subscription packs in two swipeable pages, academic journals first and popular magazines
 * second, and keeps a two-state SwitchView in step with the ViewPager. Each pack becomes a titled
 * grid, and tapping a grid item opens JournalSubPageActivity for that entry. The pack lists live
 * in static fields of CommonVariables and are read from the database only when one of them is
 * null, so later openings reuse what is already loaded. onCreate runs init, which registers a
 * receiver for the ActionFinishSelf broadcast, loads the data, finds the views and then builds the
 * pages; the receiver is unregistered in onDestroy. A non-blank keyword from the search box opens
 * JournalSearchActivity.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalSubscribeAdapter;
import com.drarorel.cpad.bean.JournalSubscribeEntity;
import com.drarorel.cpad.bean.JournalSubscribePackEntity;
import com.drarorel.cpad.broadcast.ActFinshSelfReceiver;
import com.drarorel.cpad.cview.SwitchView;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.variable.CommonVariables;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p><b>类名</b></P>
 * <P>
 * 包名：com.drarorel.cpad.act
 * 类名：JournalSubCenterActivity
 * </P>
 * <p><b>描述</b></p>
 * <P> 期刊订刊中心界面 </P>
 */

public class JournalSubCenterActivity extends BaseActivity implements SwitchView.OnCheckedChangeListener, View.OnClickListener {
    private SwitchView switchview_container;
    private ViewPager vp_pager;
    private EditText et_journal_center_key_word;
    private TextView btn_journal_center_search;
    private LinearLayout ll_journal_center_back;

    private LinearLayout ll_academic_journals;
    private LinearLayout ll_popular_magazine;

    private ScrollView scrollViewJournals;
    private ScrollView scrollViewMagazine;

    private DBOprator oprator;
    private ActFinshSelfReceiver finshSelfReceiver;
    /**
     * The two page roots, in a fixed order: index 0 is the journals page and index 1 the magazines
     * page. The pager adapter, the switch handlers and the "Guider" extra all rely on this order.
     */
    private ArrayList<View> views;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_normal_journal_subscribe);
        init();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in regiRecr, so the receiver does not outlive the activity.
        unregisterReceiver(finshSelfReceiver);
        super.onDestroy();
    }

    private void init() {
        // The order is required: initView inflates with the inflater created in initData, and
        // packView fills the layouts and the views list created by the two steps before it.
        regiRecr();
        initData();
        initView();
        packView();
    }

    //注册广播
    private void regiRecr() {
        finshSelfReceiver = new ActFinshSelfReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.ActionFinishSelf);
        // JournalSubPageActivity sends this action from its back-home button, so the receiver
        // registered here hears it as well.
        registerReceiver(finshSelfReceiver, filter);
    }

    private void initData() {
        views = new ArrayList<View>();
        inflater = LayoutInflater.from(this);
        // If either list is null, both are queried again, so the two lists are always refreshed
        // together.
        if (CommonVariables.JournalSubscribePacks == null || CommonVariables.MagazineSubscribePacks == null) {
            oprator = new DBOprator(this);
            CommonVariables.JournalSubscribePacks = oprator.queryJournalSubscribePackInfo();
            CommonVariables.MagazineSubscribePacks = oprator.queryMagazineSubscribePackInfo();
        }
    }

    private void initView() {
        ll_journal_center_back = (LinearLayout) findViewById(R.id.ll_journal_center_back);
        ll_journal_center_back.setOnClickListener(this);
        et_journal_center_key_word = (EditText) findViewById(R.id.et_journal_center_key_word);
        btn_journal_center_search = (TextView) findViewById(R.id.btn_journal_center_search);
        btn_journal_center_search.setOnClickListener(this);


        switchview_container = (SwitchView) findViewById(R.id.switchview_container);
        switchview_container.setOnCheckedChangeListener(this);
        switchview_container.setChecked(true);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        vp_pager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());

        // Both pages inflate the same template with no parent, so each gets its own LinearLayout
        // and ScrollView instance, which are added to their parents later in packView.
        ll_academic_journals = (LinearLayout) inflater.inflate(R.layout.layout_linearlayout_template_standard, null);
        ll_popular_magazine = (LinearLayout) inflater.inflate(R.layout.layout_linearlayout_template_standard, null);

        scrollViewJournals = (ScrollView) inflater.inflate(R.layout.layout_scrollview_template_standard, null);
        scrollViewMagazine = (ScrollView) inflater.inflate(R.layout.layout_scrollview_template_standard, null);
    }

    private void packView() {
        for (int i = 0; i < CommonVariables.JournalSubscribePacks.size(); i++) {
            // i % 3 cycles the colour type through 0, 1 and 2; for example, packs 0 to 4 get 0, 1,
            // 2, 0, 1.
            ll_academic_journals.addView(instantiateJournalsView(CommonVariables.JournalSubscribePacks.get(i), i % 3));
        }

        for (int i = 0; i < CommonVariables.MagazineSubscribePacks.size(); i++) {
            ll_popular_magazine.addView(instantiateJournalsView(CommonVariables.MagazineSubscribePacks.get(i), i % 3));
        }

        // The filled layouts are placed inside the scroll views only after every pack has been
        // added.
        scrollViewJournals.addView(ll_academic_journals);
        scrollViewMagazine.addView(ll_popular_magazine);

        views.add(scrollViewJournals);
        views.add(scrollViewMagazine);

        // The adapter is set last, once views holds both pages, because getCount reads
        // views.size().
        vp_pager.setAdapter(new ViewPagerAdapter());
    }

    private View instantiateJournalsView(final JournalSubscribePackEntity journalSubscribePackEntity, int colorType) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.item_journal_subscribe_pack, null);
        ((TextView) layout.findViewById(R.id.tv_title)).setText(journalSubscribePackEntity.getName());
        GridView cgv_content = (GridView) layout.findViewById(R.id.cgv_content);

        ArrayList<JournalSubscribeEntity> subscribeEntities = journalSubscribePackEntity.getSubscribeEntities();
        // A pack with no entries gets one placeholder entry that carries the pack's own code and
        // name, so its grid still shows one tappable item. The placeholder is added to the list
        // returned by getSubscribeEntities, and the click handler later reads from that same
        // getter.
        if (subscribeEntities.size() == 0) {
            JournalSubscribeEntity journalSubscribe = new JournalSubscribeEntity();
            journalSubscribe.setCode(journalSubscribePackEntity.getCode());
            journalSubscribe.setName(journalSubscribePackEntity.getName());
            subscribeEntities.add(journalSubscribe);
        }

        cgv_content.setAdapter(new JournalSubscribeAdapter(getApplicationContext(), colorType, subscribeEntities));
        cgv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), JournalSubPageActivity.class);
                // The position is looked up again through getSubscribeEntities at click time. The
                // "Guider" value follows the page that is showing at that moment, and
                // JournalSubPageActivity uses it to choose the journal or magazine endpoint.
                intent.putExtra("JournalSubscribeEntity", (Serializable) (journalSubscribePackEntity.getSubscribeEntities().get(position)));
                if (vp_pager.getCurrentItem() == 0) {
                    intent.putExtra("Guider", "Academic");
                } else {
                    intent.putExtra("Guider", "Magazine");
                }
                startActivity(intent);
            }
        });

        return layout;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Checked means the first page (journals) and unchecked means the second page (magazines),
        // which matches the order of views.
        if (isChecked) {
            vp_pager.setCurrentItem(0);
        } else {
            vp_pager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_journal_center_back:
                finish();
                break;
            case R.id.btn_journal_center_search:
                doSearchAction();
                break;
        }
    }

    //搜索Journal
    private void doSearchAction() {
        // The text is trimmed, so a keyword made only of spaces is rejected with a toast and no
        // activity is started.
        if (et_journal_center_key_word.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "检索词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), JournalSearchActivity.class);
            intent.putExtra("KeyWord", et_journal_center_key_word.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Serves the two prebuilt pages. instantiateItem returns the page view itself as the key,
     * which is why isViewFromObject can compare by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the view. The same objects stay in views and are added again when the
            // page comes back.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Mirrors onCheckedChanged in the other direction: swiping to page 0 checks the
            // switch, and swiping to any other page unchecks it.
            if (arg0 == 0) {
                switchview_container.setChecked(true);
            } else {
                switchview_container.setChecked(false);
            }
        }
    }

}
