/*
 * Shows a document as a swipeable pager of page fragments, with a page counter, a page seek bar, a
 * brightness overlay and an orientation toggle. onCreate works out the file path from either a
 * view intent or extras, registers it with Gvariable, and builds the adapter, which sets mSize;
 * the seek-bar scale and the pager both depend on Gvariable.mPageCount being filled by that
 * registration. The page listener and the seek-bar listener keep each other in step through
 * mSeekBarRes, mProGress and the Gvariable.isAdd2TasksCache flag. The shared MemoryCache is
 * cleared when the activity is destroyed.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.drarorel.cpad.R;
import com.drarorel.cpad.module.reader.common.HackyViewPager;
import com.drarorel.cpad.module.reader.fragment.PageDetailFragment;
import com.drarorel.cpad.module.reader.fragment.TaskPool;
import com.drarorel.cpad.module.reader.proxy.Gvariable;
import com.drarorel.cpad.module.reader.proxy.MemoryCache;
import com.drarorel.cpad.widget.thumbnumber.TextThumbSeekbar;

import java.io.File;

public class ReaderActivity extends BaseActivity implements View.OnClickListener{
	
	private ViewAnimator mBottomSwitcher;
	private FrameLayout mControler;
	private TextView mBrightControl;
	private TextView mDirectionControl;
	private ImageView mBack;
	private TextView mReadPage;
	private TextThumbSeekbar mTextSeekbar;
	private TextView mArticleTitle;
	private FrameLayout mBright;
	private SeekBar mLightBar;
	private LinearLayout mCatalogShow;
	private HackyViewPager mViewPager;
	private PagerDetailAdapter mPagerAdapter;
	/**
	 * Brightness level from 0 to mBrightness; a higher value gives a more transparent black
	 * overlay in mBright.
	 */
	private int mScreenBrightness;
	private SharedPreferences mPreferences;
	private String mFilePath;
	private String mFileName;
	private String mFileCode;
	/**
	 * Zero-based page index to open, taken from the intent or the catalog result, and updated on
	 * every page change.
	 */
	private int mProGress;
	private int mSize;
	/**
	 * Seek-bar units per page, so page i sits at progress i * mSeekBarRes.
	 */
	private int mSeekBarRes;
	private TextView mEnd;
	private TextView mStart;
	private Animation mAnimationReaderEndAppear;
	private Animation mAnimationReaderStartAppear;
	public static final int CATALOG_CODE = 0;
	/**
	 * Maximum of the brightness bar and the default brightness when none is saved.
	 */
	private static final int mBrightness = 99;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_detail_pager);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			// Media-store file URIs are resolved through the _data column to a filesystem path; if
			// the query gives no row, the content URI's own path is used.
			if (uri.toString().startsWith("content://media/external/file")) {
				Cursor cursor = this
						.getContentResolver()
						.query(uri, new String[] { "_data" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					uri = Uri.parse(cursor.getString(0));
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			mFilePath = Uri.decode(uri.getEncodedPath());
		} else {
			mFileCode = intent.getStringExtra("fileCode");
			mFilePath = intent.getStringExtra("filePath");
			mFileName = intent.getStringExtra("fileName");
			mProGress = intent.getIntExtra("proGress", 0);
		}
		
		if (mFilePath != null) {
			File f = new File(mFilePath);
			// Files of 1024 bytes or less are rejected with a toast and the activity finishes
			// before any view is bound.
			if (f.exists() && f.length() > 1024) {
				Gvariable.setPdfPath(mFilePath);
				Gvariable.initPdfInfo(this);
			} else {
				Toast.makeText(getApplicationContext(), "文件已损坏，请删除后重新下载", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		
		mArticleTitle = (TextView) findViewById(R.id.tv_article_title);
		if (mFileName != null && mFileName.trim().length() > 0) {
			mArticleTitle.setText(mFileName);
		} else {
			mArticleTitle.setText(getFileName(mFilePath));
		}
		
		mBottomSwitcher = (ViewAnimator) findViewById(R.id.activity_page_detail_bottom_switcher);
		mPreferences = getSharedPreferences("PDFConfig", MODE_PRIVATE);
		mScreenBrightness = mPreferences.getInt("ScreenBrightness", mBrightness);
		
		mReadPage = (TextView) findViewById(R.id.activity_page_detail_tv_readpage);

		mBack = (ImageView) findViewById(R.id.activity_page_detail_iv_back);
		mControler = (FrameLayout) findViewById(R.id.activity_page_detail_fl_controler);
		mBrightControl = (TextView) findViewById(R.id.activity_page_detail_tv_bright_control);
		mCatalogShow = (LinearLayout) findViewById(R.id.activity_page_detail_ll_show_catalog);
		mDirectionControl = (TextView) findViewById(R.id.activity_page_detail_tv_control_direction);

		mBack.setOnClickListener(this);
		mBrightControl.setOnClickListener(this);
		mDirectionControl.setOnClickListener(this);

		mTextSeekbar = (TextThumbSeekbar) findViewById(R.id.activity_page_detail_textseekbar);
		mTextSeekbar.setOnSeekBarChangeListener(seekBarListener);

		mLightBar = (SeekBar) findViewById(R.id.activity_page_detail_bright_seekbar);
		mLightBar.setMax(mBrightness);
		mLightBar.setProgress(mPreferences.getInt("ScreenBrightness", mBrightness));
		mLightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves only when the drag ends, under the same key that onCreate reads back on
				// the next launch.
				mPreferences.edit().putInt("ScreenBrightness", seekBar.getProgress()).commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags repaint the overlay; the setProgress call during setup would
				// otherwise do it a second time.
				if (fromUser) {
					mBright.setBackgroundColor(getColor_2(progress));
				}
			}
		});

		/** 计算刻度间隔，刻度间隔为1000的整数倍 */
		int smax = Math.max(mSize - 1, 1);
		mSeekBarRes = ((smax + 10 - 1) / smax) * 1000;
		// Scaling by mSeekBarRes puts the last page exactly at the maximum: with 5 pages, the
		// maximum is 4 * 10000 = 40000.
		mTextSeekbar.setMax((Gvariable.mPageCount - 1) * mSeekBarRes);
		
		mBright = (FrameLayout) findViewById(R.id.fl_brightness);
		mBright.setBackgroundColor(getColor_2(mScreenBrightness));
		
		mEnd = (TextView) findViewById(R.id.activity_reader_notice_end);
		mStart = (TextView) findViewById(R.id.activity_reader_notice_start);
		
		mViewPager = (HackyViewPager) findViewById(R.id.activity_reader_viewpager);
		mPagerAdapter = new PagerDetailAdapter(getSupportFragmentManager(),
				Gvariable.mPageCount);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewpagerListener());
		mViewPager.setPageMargin(2);
		mViewPager.setOffscreenPageLimit(2);
		
		mAnimationReaderEndAppear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_reader_end_notice_appear);
		mAnimationReaderStartAppear = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.activity_reader_start_notice_appear);
		
		// A saved page past the end falls back to the first page: with 10 pages, a saved index of
		// 12 opens page 0.
		mViewPager.setCurrentItem(mProGress > Gvariable.mPageCount - 1 ? 0 : mProGress);
		
		initDirection();
	}
	
	/**
	 * Locks the activity to whatever orientation it starts in, and labels the toggle with the
	 * orientation it would switch to.
	 */
	private void initDirection() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			//设置横屏图片
			Drawable vertical = getResources().getDrawable(R.drawable.activity_direction_icon_vertical);
			vertical.setBounds(0, 0, vertical.getMinimumWidth(), vertical.getMinimumHeight());
			mDirectionControl.setCompoundDrawables(null, vertical, null, null);
			mDirectionControl.setText("竖屏");
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			//设置竖屏图片
			Drawable vertical = getResources().getDrawable(R.drawable.activity_direction_icon_horizonta);
			vertical.setBounds(0, 0, vertical.getMinimumWidth(), vertical.getMinimumHeight());
			mDirectionControl.setCompoundDrawables(null, vertical, null, null);
			mDirectionControl.setText("横屏");
		}
	}
	@Override
	public void onResume() {   
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The cache is cleared before super.onDestroy so that the pages cached for this document
		// are not kept for the next one.
		MemoryCache.getInstance().clearCache();
		super.onDestroy();
	}
	
	private class ViewpagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Any change in scroll state ends the seek-bar mode that onStartTrackingTouch set, and
			// hides an open brightness panel, returning the bottom bar to its main child.
			Gvariable.isAdd2TasksCache = false;
			if (mControler.getVisibility() == View.VISIBLE) {
				mBottomSwitcher.setDisplayedChild(OperationBottomMode.Main.ordinal());
				mControler.setVisibility(View.GONE);
			}
			switch (state) {
			/** 正在滑动状态 */
			case 1:

				break;
			/** 滑动完毕状态 */
			case 2:
				break;
			/** 空闲状态 */
			case 0:

				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Keeps the counter, the thumb text and the seek-bar position in step with swipes; the
			// counter shows one-based numbers, so position 0 of 8 shows "1/8".
			mReadPage.setText(String.valueOf(position + 1) + "/" + mSize);
			mTextSeekbar.setProgress(mSeekBarRes * position);
			mTextSeekbar.setThumbText(String.valueOf(position + 1));
			mProGress = position;
			
			// The start and end notices appear only for documents of more than one page; each one
			// hides itself when its animation ends, and on middle pages both notices are cleared.
			if (mSize > 1) {
				if (position == 0) {
					mAnimationReaderStartAppear.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mStart.setVisibility(View.GONE);
						}
					});
					mStart.setVisibility(View.VISIBLE);
					mStart.startAnimation(mAnimationReaderStartAppear);
					mEnd.setVisibility(View.GONE);
				} else if (position == mSize - 1) {
					mAnimationReaderEndAppear.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mEnd.setVisibility(View.GONE);
						}
					});
					mEnd.setVisibility(View.VISIBLE);
					mEnd.startAnimation(mAnimationReaderEndAppear);
					mStart.setVisibility(View.GONE);
				} else {
					mEnd.clearAnimation();
					mStart.clearAnimation();
					mEnd.setVisibility(View.GONE);
					mStart.setVisibility(View.GONE);
				}
				
			}
		}

	}
	
	/**
	 * Returns the last path segment without its extension: "/x/book.pdf" gives "book", and a null
	 * path gives the fixed text "FileName".
	 */
	private CharSequence getFileName(String xmlPath) {
		if (xmlPath == null) {
			return "FileName";
		}
		int start = xmlPath.lastIndexOf("/") + 1;
		int end = xmlPath.lastIndexOf(".");
		// 没有扩展名时取到路径末尾
		if (end < start) {
			end = xmlPath.length();
		}
		return xmlPath.subSequence(start, end);
	}

	/**
	 * Turns seek-bar positions into page indexes by rounding to the nearest page, and only moves
	 * the pager when the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Page index worked out from the last reading, shared by the progress and stop callbacks.
		private int seek;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				Gvariable.isAdd2TasksCache = true;
				// Each user move drops the queued parse tasks, so work is not piled up for pages
				// that are only passed over.
				TaskPool.parseTasks.clear();
				/** 根据坐标位置 与总刻度数的比 划算出当前页 */
				seek = (seekBar.getProgress() + mSeekBarRes / 2)
						/ mSeekBarRes;
				mReadPage.setText(String.valueOf(seek + 1) + "/" + mSize);
				mTextSeekbar.setThumbText(String.valueOf(seek + 1));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Gvariable.isAdd2TasksCache = true;
			mCatalogShow.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seek = (seekBar.getProgress() + mSeekBarRes / 2) / mSeekBarRes;
			// Gvariable.currentPage is one-based, unlike the pager index.
			Gvariable.currentPage = seek + 1;
			mViewPager.setCurrentItem(seek);
			// Snaps the thumb onto the exact position of the chosen page.
			mTextSeekbar.setProgress(seek * mSeekBarRes);
			mReadPage.setText(String.valueOf(seek + 1) + "/" + mSize);
			mCatalogShow.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_page_detail_iv_back:
			finish();
			break;
		case R.id.activity_page_detail_tv_control_direction:
			//设置屏幕方向
			settingDirection();
			break;
		case R.id.activity_page_detail_tv_bright_control:
			mBottomSwitcher.setDisplayedChild(OperationBottomMode.Edit.ordinal());
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The catalog returns a zero-based "Page" extra; an index past the end opens page 0, and a
		// cancelled result with no data leaves the current page as it is.
		switch (requestCode) {
		case CATALOG_CODE:
			if (data == null) {
				break;
			}
			mProGress  = data.getIntExtra("Page", 0);
			
			mViewPager.setCurrentItem(mProGress > Gvariable.mPageCount - 1 ? 0 : mProGress);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the orientation opposite to the current one, and sets the icon and label to show
	 * the orientation the next tap would switch back to.
	 */
	private void settingDirection() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			//设置竖屏图片
			Drawable vertical = getResources().getDrawable(R.drawable.activity_direction_icon_horizonta);
			vertical.setBounds(0, 0, vertical.getMinimumWidth(), vertical.getMinimumHeight());
			mDirectionControl.setCompoundDrawables(null, vertical, null, null);
			mDirectionControl.setText("横屏");
		}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			//设置横屏图片
			Drawable vertical = getResources().getDrawable(R.drawable.activity_direction_icon_vertical);
			vertical.setBounds(0, 0, vertical.getMinimumWidth(), vertical.getMinimumHeight());
			mDirectionControl.setCompoundDrawables(null, vertical, null, null);
			mDirectionControl.setText("竖屏");
		}
	}

	/**
	 * Builds "#" + two digits + "000000", which parseColor reads as ARGB with the digits as the
	 * alpha byte. Brightness 99 gives "#00000000" (fully transparent), 59 gives "#40000000", and 0
	 * gives "#99000000", the darkest overlay.
	 */
	private int getColor_2(int brightness) {

		final String BRIGHT_STR = "#";

		StringBuffer sb = new StringBuffer();
		
		int br = mBrightness - brightness;

		sb.append(BRIGHT_STR);

		
		// Pads single-digit values so the colour string always has eight digits: brightness 95
		// gives br 4, written as "04".
		sb.append(br >= 10 ? br : ("0" + br));

		sb.append("000000");

		return Color.parseColor(sb.toString());
	}

	/**
	 * Sets the shared mSize when it is built, so it must be created after mTextSeekbar and
	 * mReadPage are bound.
	 */
	private class PagerDetailAdapter extends FragmentStatePagerAdapter {
		public PagerDetailAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
			// A single-page document has nothing to seek, so the page seek bar is hidden.
			if (mSize == 1) {
				mTextSeekbar.setVisibility(View.GONE);
			}
			mReadPage.setText("1/" + mSize);
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is made for each position requested; the state adapter drops
			// fragments that move out of the offscreen limit.
			return PageDetailFragment.newInstance(position, mViewPager);
		}
	}

	/**
	 * The ordinals are used as child indexes of mBottomSwitcher: Main is 0 and Edit is 1.
	 */
	public enum OperationBottomMode {
		Main, Edit
	}

}
