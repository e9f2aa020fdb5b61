/*
 * A search-only subscription centre. The back button and the system back key both close the screen
 * with a slide-out-to-right animation. The search button first logs a Baidu Mobile Stats event,
 * then opens JournalSearchActivity with the trimmed keyword and a slide-in-from-right animation,
 * or shows a toast if the keyword is blank. This class registers no receivers and loads no data.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;

/**
 * <p><b>类名</b></P>
 * <P>
 * 包名：com.drarorel.cpad.act
 * 类名：JournalSubCenterActivityB
 * </P>
 * <p><b>描述</b></p>
 * <P> 订刊中心界面 </P>
 */

public class JournalSubCenterActivityB extends BaseActivity implements View.OnClickListener {
    private EditText et_journal_center_key_word;
    private TextView btn_journal_center_search;
    private LinearLayout ll_journal_center_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_normal_journal_subscribes);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        ll_journal_center_back = (LinearLayout) findViewById(R.id.ll_journal_center_back);
        ll_journal_center_back.setOnClickListener(this);
        et_journal_center_key_word = (EditText) findViewById(R.id.et_journal_center_key_word);
        btn_journal_center_search = (TextView) findViewById(R.id.btn_journal_center_search);
        btn_journal_center_search.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_journal_center_back:
                finish();
                // Called right after finish so the exit uses this animation; 0 for the entering
                // screen means no enter animation.
                overridePendingTransition(0, R.anim.slide_out_to_right);
                break;
            case R.id.btn_journal_center_search:
                // The event is logged before the keyword is checked, so searches with an empty
                // keyword are counted too.
                StatService.onEvent(this, "搜索期刊", "搜索期刊", 1);
                doSearchAction();
                break;
        }
    }

    //搜索Journal
    private void doSearchAction() {
        // Trimming means input made only of spaces counts as empty.
        if (et_journal_center_key_word.getText().toString().trim().isEmpty()) {
            Toast.makeText(getApplicationContext(), "检索词不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getApplicationContext(), JournalSearchActivity.class);
            intent.putExtra("KeyWord", et_journal_center_key_word.getText().toString().trim());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Gives the system back key the same slide-out exit as the back button in the layout.
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
        super.onBackPressed();
    }
}
