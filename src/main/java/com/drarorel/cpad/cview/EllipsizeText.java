package com.drarorel.cpad.cview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A multi-line TextView that cuts its text to the lines it has room for (its height, and
 * maxLines when set) and ends the last line with an ellipsis.
 */
public class EllipsizeText extends TextView {
	private static final String ELLIPSIS = "…";
	/** 完整文本 */
	private CharSequence mFullText;
	/** 正在显示截断后的文本 */
	private boolean mApplying;

	public EllipsizeText(Context context) {
		super(context);
	}

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mApplying) {
			mFullText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitText();
	}

	/** Shows as much of the full text as fits, or the full text when it all fits. */
	private void fitText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (mFullText == null || width <= 0 || height <= 0) {
			return;
		}
		Layout layout = makeLayout(mFullText, width);
		// Lines that fit in the height, at least one, and no more than maxLines.
		int lines = 1;
		while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= height) {
			lines++;
		}
		lines = Math.min(lines, getMaxLines());
		CharSequence shown = mFullText;
		if (layout.getLineCount() > lines) {
			String cut = mFullText.subSequence(0, layout.getLineEnd(lines - 1)).toString().trim();
			while (cut.length() > 0 && makeLayout(cut + ELLIPSIS, width).getLineCount() > lines) {
				cut = cut.substring(0, cut.length() - 1);
			}
			shown = cut + ELLIPSIS;
		}
		if (!TextUtils.equals(shown, getText())) {
			mApplying = true;
			setText(shown);
			mApplying = false;
		}
	}

	private Layout makeLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}
