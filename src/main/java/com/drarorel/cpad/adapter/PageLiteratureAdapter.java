/*
 * Lists literature libraries, each with a toggle that switches between subscribed and not
 * subscribed. The data comes from the constructor or from noticeChange, and a null list is
 * replaced by an empty one. On each bind a row's toggle state is read from
 * CommonVariables.sLiteraSubCodes, and a new OnLiteraSubscribeBtnClickListener is attached. That
 * listener reports back through one shared result callback. Success refreshes the whole list and
 * logs a StatService event; failure shows a toast.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.listener.OnLiteraSubscribeBtnClickListener;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;
import java.util.List;

/**
 * 文献库列表展示适配器
 */
public class PageLiteratureAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    private List<LiteratureBean> mList;
    /**
     * One callback serves every row. On success, notifyDataSetChanged makes getView check each
     * code against sLiteraSubCodes again, so the toggles are redrawn.
     */
    private OnLiteraSubscribeBtnClickListener.ILiteratureResult result = new OnLiteraSubscribeBtnClickListener.ILiteratureResult() {

        // Nothing is done when a subscribe or unsubscribe call begins.
        @Override
        public void start() {
        }

        @Override
        public void delSuccess() {
            PageLiteratureAdapter.this.notifyDataSetChanged();
            StatService.onEvent(mContext,"取消订阅文献库", "取消订阅文献库", 1);
        }

        @Override
        public void delFailure() {
            Toast.makeText(mContext, "取消订阅失败，请稍后重试！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void AddSuccess() {
            PageLiteratureAdapter.this.notifyDataSetChanged();
            StatService.onEvent(mContext,"订阅中心订阅文献库", "订阅中心订阅文献库", 1);
        }

        @Override
        public void AddFailure() {
            Toast.makeText(mContext, "添加订阅失败，请稍后重试！", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * A null list becomes an empty one, so getCount never sees null.
     */
    public PageLiteratureAdapter(Context context, List<LiteratureBean> data) {
        mContext = context;
        if (data != null) {
            mList = data;
        } else {
            mList = new ArrayList<LiteratureBean>();
        }
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the data and refreshes in one call, with the same null handling as the constructor.
     */
    public void noticeChange(List<LiteratureBean> data) {
        if (data != null) {
            mList = data;
        } else {
            mList = new ArrayList<LiteratureBean>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder mViewholder;
        if (convertView == null) {
            mViewholder = new Viewholder();
            convertView = mInflater.inflate(R.layout.item_lv_subject_resources, parent, false);

            mViewholder.mTitleText = (TextView) convertView.findViewById(R.id.tv_subject_resources);
            mViewholder.mSwitcherState = (ViewAnimator) convertView.findViewById(R.id.va_item_lv_subject_resources);

            convertView.setTag(mViewholder);
        } else {
            mViewholder = (Viewholder) convertView.getTag();
        }
        LiteratureBean bean = mList.get(position);
        // A row whose code and username are both empty shows the bare name and hides the toggle.
        // Every other row gets the "学科馆：" prefix and a visible toggle.
        if (TextUtils.isEmpty(bean.getCode()) && TextUtils.isEmpty(bean.getUsername())) {
            mViewholder.mTitleText.setText(bean.getName());
            mViewholder.mSwitcherState.setVisibility(View.GONE);
        } else {
            mViewholder.mTitleText.setText("学科馆：" + bean.getName());
            mViewholder.mSwitcherState.setVisibility(View.VISIBLE);
        }
        // A null code set counts as no subscriptions. Both branches set the child, so recycled
        // rows never keep the wrong state.
        if (CommonVariables.sLiteraSubCodes != null && CommonVariables.sLiteraSubCodes.contains(bean.getCode())) {
            // The enum ordinal is the animator child index: Subscribed shows child 0 and
            // NotSubscribe child 1. Reordering the enum swaps which child appears.
            mViewholder.mSwitcherState.setDisplayedChild(State.Subscribed.ordinal());
        } else {
            mViewholder.mSwitcherState.setDisplayedChild(State.NotSubscribe.ordinal());
        }
        // 配置监听器
        mViewholder.mSwitcherState
                .setOnClickListener(new OnLiteraSubscribeBtnClickListener(
                        mContext, bean, result));
        // A fresh listener is attached on every bind, so a recycled toggle always acts on the bean
        // now shown.
        return convertView;
    }

    /**
     * Declaration order fixes the ordinals used as animator child indexes, and must match the
     * child order in the item layout.
     */
    enum State {
        Subscribed, NotSubscribe
    }

    public class Viewholder {
        TextView mTitleText;
        /**
         * 操作按钮“+,-”
         **/
        ViewAnimator mSwitcherState;
    }
}
