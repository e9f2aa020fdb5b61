/*
 * Draws a repeating shelf bitmap behind a grid so each visible row, and the empty space below the
 * last row, sits on a shelf. dispatchDraw paints one strip per row from the first child of that
 * row, fills the remaining height with strips of the same size, and only then draws the children
 * on top. Row height is shared through CommonVariables.itemHight so an empty grid can still be
 * tiled.
 */
package com.drarorel.cpad.cview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.variable.CommonVariables;

/**
 * <p>
 * Title:ShelfGridView
 * </p>
 * <p>
 * Description:书架GridView控件
 * </p>
 */
public class ShelfGridView extends GridView {
	private Paint paint;
	private Bitmap background;
	private int numColumns;

	public ShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public ShelfGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context) {
		this.paint = new Paint();
		this.background = BitmapFactory.decodeResource(getResources(),
				R.drawable.bacground_bookshelf);
		SharedPreferences sp = context.getSharedPreferences("appConfig",
				Context.MODE_PRIVATE);
		// Must match the grid's real column count: dispatchDraw steps through children by this
		// value to reach the first child of each row.
		numColumns = sp.getInt("numColumns", 4);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int count = this.getChildCount(); // 子View数量
		int itemWidth = this.getWidth();
		int viewHeight = this.getHeight();
		View v = null;
		int rowCount = 0;
		int headerHeight = 0;
		int headerTempTop = 0;
		int headerShowHeight = 0;
		int headerbotton = 0;
		// 准备画笔和bitmap
		Bitmap bitmap = background;
		Paint paint = this.paint;
		int itemHight = CommonVariables.itemHight;
		if (count == 0) // 在解析布局资源的时候可能不能取到View。可以把背景放到一个背景view中。
		{
			// Uses the row height recorded by an earlier draw and rounds up so the last partial
			// strip is covered; e.g. height 1000 with rows of 300 gives 3, plus 1 for the
			// remaining 100, so 4 strips.
			int headerCount = viewHeight / itemHight;
			if (viewHeight % itemHight > 0) {
				headerCount++;
			}

			for (int i = 0; i < headerCount; i++) {
				canvas.drawBitmap(bitmap, null, new Rect(0, i * itemHight,
						itemWidth, (i + 1) * itemHight), paint);
			}
			return;
		}
		// 每行取第一个子View，画该行背景
		for (int i = 0; i < count; i+=numColumns) {
				v = this.getChildAt(i);
				bitmap = background;
				CommonVariables.itemHight = v.getHeight(); // 记录itemHight
				int top = v.getTop();
				int bottom = v.getBottom();
				canvas.drawBitmap(bitmap, null, new Rect(0, top, itemWidth,
						bottom), paint);
				rowCount++;
		}
		if (count > 0) {
			headerHeight = v.getHeight();
			// v is the first child of the last visible row, so the filler strips start one row
			// height below it.
			headerTempTop = v.getTop() + headerHeight;
			headerbotton = v.getBottom() + headerHeight;
		}
		// 处理剩余部分
		int headerCount = viewHeight / headerHeight;
		if ((viewHeight % headerHeight) > 0)
			headerCount++;
		// Filler count is the rows that fit in the view minus rows already drawn; e.g. height
		// 1000, rows of 300 and two drawn rows give 4 - 2 = 2 filler strips.
		if (headerCount > rowCount) {
			headerShowHeight = headerCount - rowCount;
			for (int i = 0; i < headerShowHeight; i++) // 每次绘制剩余部分。
			{
				bitmap = background;
				canvas.drawBitmap(bitmap, null, new Rect(0, headerTempTop
						+ headerHeight * i, itemWidth, headerbotton
						+ headerHeight * i), paint);
			}
		}
		// Called last so the children are painted over the shelf background.
		super.dispatchDraw(canvas);
	}
}
