/*
 * Binds a grid of literature items from a list passed to the constructor. Each cell is inflated
 * once and its views are cached in a ViewHolder tag for reuse. getView picks a child of the cell's
 * view animator: child 1 for the item named "AddSubscription" (any case), otherwise child 0. An
 * item named "none" gets a blank cell. Any other item shows its name, plus a picture decoded from
 * the assets folder on every bind.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.utils.log.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 文刊库列表页面的GridView适配器
 */
public class LiteratureGridViewAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<LiteratureBean> lstDate;
    private Context context;

    public LiteratureGridViewAdapter(Context mContext,
                                     ArrayList<LiteratureBean> list) {
        super();
        this.context = mContext;
        this.lstDate = list;
        // The size is read here, so a null list throws at construction.
        DebugLog.i("info", "list.size()=" + list.size());
    }

    @Override
    public int getCount() {
        return lstDate.size();
    }

    @Override
    public Object getItem(int position) {
        return lstDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_literature_grid_view, parent, false);
            holder = new ViewHolder();
            holder.mIconView = (ImageView) convertView.findViewById(R.id.iv_lite_pic);
            holder.mTitleView = (TextView) convertView.findViewById(R.id.txt_lite_name);
            // The title's original background is saved once per cell, so a cell blanked by the
            // "none" branch can restore it when reused for a normal item.
            holder.mTitleBackground = holder.mTitleView.getBackground();
            holder.mSwitcherView = (ViewAnimator) convertView.findViewById(R.id.va_item_literature_grid_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LiteratureBean literatureEntity = lstDate.get(position);
        // A null entry leaves a recycled cell showing whatever it held before.
        if (literatureEntity != null) {
            String code = literatureEntity.getCode();
            String name = literatureEntity.getName();
            // This check ignores case, but the "none" check below is case-sensitive and throws on
            // a null name.
            if ("AddSubscription".equalsIgnoreCase(name)) {
                // The add-subscription child is shown without touching the title or icon, which
                // stay on the hidden child.
                holder.mSwitcherView.setDisplayedChild(1);
            } else {
                if (name.equals("none")) {
                    holder.mSwitcherView.setDisplayedChild(0);
                    holder.mTitleView.setText("");
                    // Text, background and bitmap are all cleared because a recycled cell may
                    // still show a previous item.
                    holder.mTitleView.setBackgroundDrawable(null);
                    holder.mIconView.setImageBitmap(null);
                } else {
                    holder.mSwitcherView.setDisplayedChild(0);

                    holder.mTitleView.setText(name);
                    holder.mTitleView.setBackgroundDrawable(holder.mTitleBackground);
                    // 设置图标图片
                    Bitmap bitmap = getImageFromAssetsFile(code + ".jpg");
                    // A code of "ABC" loads "litepic/ABC.jpg". A missing file gives a null bitmap,
                    // which clears the icon.
                    holder.mIconView.setImageBitmap(bitmap);
                }
            }
        }
        return convertView;
    }

    /**
     * 加载assets下的图片资源
     */
    private Bitmap getImageFromAssetsFile(String picName) {
        // Returns null when the asset cannot be opened. The IOException is only printed, so
        // callers must accept a null image.
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open("litepic/" + picName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Caches the cell's child views, plus the title's default background used to restore it.
     */
    static class ViewHolder {
        ImageView mIconView;
        TextView mTitleView;
        ViewAnimator mSwitcherView;
        Drawable mTitleBackground;
    }

}
