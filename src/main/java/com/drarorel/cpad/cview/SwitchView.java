/*
 * Builds a two-label toggle from an inflated layout and styles its labels, sizes and backgrounds
 * from XML attributes once, in the constructor. The one state flag, mChecked, changes on a tap or
 * through setChecked. Both paths go through updateState, which marks the matching label selected
 * and requests a layout. The cursor moves only in onLayout, because label positions and widths are
 * known only after layout, so a state change shows on the next layout pass.
 */
package com.drarorel.cpad.cview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;

/**
 * Two-label switch (layout_switch_view): a cursor slides under the label of the current state,
 * textTrue when checked and textFalse when not. A tap toggles it and tells the listener;
 * setChecked only changes what is shown and does not call the listener.
 */
public class SwitchView extends FrameLayout implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private View mContainer;
	private View mCursor;
	private TextView mTextTrue;
	private TextView mTextFalse;
	private boolean mChecked;
	private OnCheckedChangeListener mListener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attaching to this FrameLayout makes the layout's views children of this view, so the
		// lookups below find them. Any view the layout lacks stays null and is skipped by the null
		// checks.
		LayoutInflater.from(context).inflate(R.layout.layout_switch_view, this, true);
		mContainer = findViewById(R.id.sv_container);
		mCursor = findViewById(R.id.iv_switch_cursor);
		mTextTrue = (TextView) findViewById(R.id.switch_text_true);
		mTextFalse = (TextView) findViewById(R.id.switch_text_false);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchView, defStyle, 0);
		String textTrue = a.getString(R.styleable.SwitchView_textTrue);
		String textFalse = a.getString(R.styleable.SwitchView_textFalse);
		if (textTrue != null && mTextTrue != null) {
			mTextTrue.setText(textTrue);
		}
		if (textFalse != null && mTextFalse != null) {
			mTextFalse.setText(textFalse);
		}
		// A default of -1 marks the attribute as absent, and applySize then leaves that side as
		// the layout file set it.
		applySize(mContainer, a.getDimensionPixelSize(R.styleable.SwitchView_container_Width, -1),
				a.getDimensionPixelSize(R.styleable.SwitchView_container_Hight, -1));
		applySize(mCursor, a.getDimensionPixelSize(R.styleable.SwitchView_cursor_Width, -1),
				a.getDimensionPixelSize(R.styleable.SwitchView_cursor_Hight, -1));
		applyBackground(mContainer, a.getDrawable(R.styleable.SwitchView_container_Background));
		applyBackground(mCursor, a.getDrawable(R.styleable.SwitchView_cursor_Background));
		a.recycle();

		setOnClickListener(this);
		// Shows the initial unchecked state, with the false label selected.
		updateState();
	}

	private static void applySize(View view, int width, int height) {
		if (view == null || (width < 0 && height < 0)) {
			return;
		}
		// Only the given sides change, and setLayoutParams applies the change.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (width >= 0) {
			params.width = width;
		}
		if (height >= 0) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	private static void applyBackground(View view, Drawable background) {
		if (view != null && background != null) {
			view.setBackgroundDrawable(background);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	/** Shows the given state without calling the listener. */
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			updateState();
		}
	}

	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void onClick(View v) {
		// The state flips before the listener runs, so the listener gets the new value.
		mChecked = !mChecked;
		updateState();
		if (mListener != null) {
			mListener.onCheckedChanged(mChecked);
		}
	}

	private void updateState() {
		if (mTextTrue != null) {
			mTextTrue.setSelected(mChecked);
		}
		if (mTextFalse != null) {
			mTextFalse.setSelected(!mChecked);
		}
		// The layout pass reaches onLayout, which moves the cursor under the label just selected.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		moveCursor();
	}

	/** Centres the cursor under the label of the current state. */
	private void moveCursor() {
		TextView label = mChecked ? mTextTrue : mTextFalse;
		if (mCursor == null || label == null) {
			return;
		}
		// Example: a label at left 100 and 80 wide has its centre at 140. A cursor 40 wide laid
		// out at left 20 gets translation 140 - 20 - 20 = 100, so it spans 120 to 160.
		float labelCenter = leftInSelf(label) + label.getWidth() / 2f;
		float cursorLeft = leftInSelf(mCursor);
		mCursor.setTranslationX(labelCenter - mCursor.getWidth() / 2f - cursorLeft);
	}

	/** Left edge of view in this view's coordinates, before any translation. */
	private int leftInSelf(View view) {
		// Adds getLeft of each view up to this one. getLeft ignores translation, so the cursor's
		// previous shift does not skew the next one.
		int left = 0;
		View v = view;
		while (v != null && v != this) {
			left += v.getLeft();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return left;
	}
}
