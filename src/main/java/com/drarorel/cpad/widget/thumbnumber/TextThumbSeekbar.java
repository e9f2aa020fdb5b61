/*
 * Paints a rounded label with text over the seek bar's thumb, after the normal SeekBar drawing.
 * setThumbText stores the text and invalidates the view. onMeasure grows any height the parent
 * does not fix so the label fits. onDraw finds the thumb's centre, sizes the label from the text
 * bounds and font metrics, then draws the label and the text. An empty text skips the label
 * entirely.
 */
package com.drarorel.cpad.widget.thumbnumber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that draws a short text (the reader's 1-based page number) in a small label centred
 * on its thumb. The text is set with setThumbText.
 */
public class TextThumbSeekbar extends SeekBar {
	/**
	 * Never null, because setThumbText maps null to "". onDraw treats "" as no label.
	 */
	private String mThumbText = "";
	private Paint mTextPaint;
	private Paint mBgPaint;
	/**
	 * Both rectangles are reused on every draw so onDraw allocates nothing.
	 */
	private final Rect mTextBounds = new Rect();
	private final RectF mLabel = new RectF();
	private float mPad;

	public TextThumbSeekbar(Context context) {
		super(context);
		init();
	}

	public TextThumbSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextThumbSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setColor(0xCC3A7BD5);
		// Padding inside the label around the text: 4dp converted to pixels.
		mPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
	}

	/** 设置滑块上显示的文字 */
	public void setThumbText(String text) {
		mThumbText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Leaves room for the label when the bar itself is lower than the text.
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// One line of text plus padding above and below, plus the view's own vertical padding.
		// Rounded up so the text is not clipped.
		int labelHeight = (int) Math.ceil(fm.descent - fm.ascent + 2 * mPad) + getPaddingTop() + getPaddingBottom();
		// An EXACTLY height from the parent is kept even if the label will not fit.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getMeasuredHeight() < labelHeight) {
			setMeasuredDimension(getMeasuredWidth(), labelHeight);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mThumbText.length() == 0) {
			return;
		}
		// Centre of the thumb: its drawable bounds when there is one, else the progress position.
		float cx;
		Drawable thumb = getThumb();
		if (thumb != null && !thumb.getBounds().isEmpty()) {
			// SeekBar draws the thumb shifted by the left padding minus the thumb offset, so that
			// shift is added back to get the canvas x.
			cx = getPaddingLeft() - getThumbOffset() + thumb.getBounds().exactCenterX();
		} else {
			int available = getWidth() - getPaddingLeft() - getPaddingRight();
			// Fallback example: width 300, 10px padding on each side, max 100 and progress 25 give
			// cx = 10 + 280 × 0.25 = 80. A max of 0 pins the label to the left padding.
			cx = getPaddingLeft() + (getMax() > 0 ? available * (float) getProgress() / getMax() : 0);
		}
		float cy = getHeight() / 2f;
		mTextPaint.getTextBounds(mThumbText, 0, mThumbText.length(), mTextBounds);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Half-width is never below half the line height plus padding, so even one digit gets a
		// label wider than it is tall.
		float halfW = Math.max(mTextBounds.width() / 2f + mPad, (fm.descent - fm.ascent) / 2f + mPad);
		float halfH = (fm.descent - fm.ascent) / 2f + mPad / 2;
		mLabel.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
		// A corner radius equal to half the height gives fully rounded ends.
		canvas.drawRoundRect(mLabel, halfH, halfH, mBgPaint);
		// Subtracting the mean of ascent and descent puts the text's vertical middle on cy.
		canvas.drawText(mThumbText, cx, cy - (fm.ascent + fm.descent) / 2f, mTextPaint);
	}
}
