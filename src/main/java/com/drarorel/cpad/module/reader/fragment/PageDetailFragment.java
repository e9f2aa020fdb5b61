package com.drarorel.cpad.module.reader.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarorel.android.cnkireader.ReaderExLib;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.ParseTask;
import com.drarorel.cpad.module.reader.common.HackyViewPager;
import com.drarorel.cpad.module.reader.proxy.Gvariable;
import com.drarorel.cpad.module.reader.proxy.MemoryCache;

/**
 * One page of ReaderActivity's pager. The page bitmap comes from MemoryCache, or is rendered on
 * TaskPool's thread and cached. While the page seek bar is dragged (Gvariable.isAdd2TasksCache)
 * only the visible page queues its rendering; the others wait until they are shown. A tap shows
 * or hides the reader's controls.
 */
public class PageDetailFragment extends Fragment {
	private static final String ARG_POSITION = "position";
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/** 页码，从 0 开始 */
	private int mPosition;
	private HackyViewPager mPager;
	private ImageView mImageView;
	private View mLoadView;
	private ParseTask mTask;
	private boolean mShown;

	public PageDetailFragment() {
	}

	public static PageDetailFragment newInstance(int position, HackyViewPager pager) {
		PageDetailFragment fragment = new PageDetailFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		fragment.mPager = pager;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments() != null ? getArguments().getInt(ARG_POSITION) : 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_detail_fragment, container, false);
		mImageView = (ImageView) view.findViewById(R.id.gesImageView);
		mLoadView = view.findViewById(R.id.fragment_load_view);
		mShown = false;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleControls();
			}
		});
		Bitmap cached = MemoryCache.getInstance().get(mPosition);
		if (cached != null) {
			showPage(cached);
		} else if (!Gvariable.isAdd2TasksCache || getUserVisibleHint()) {
			render();
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The shown page renders even when its task was dropped from the queue.
		if (isVisibleToUser && mImageView != null && !mShown) {
			render();
		}
	}

	@Override
	public void onDestroyView() {
		TaskPool.cancel(mTask);
		mImageView = null;
		mLoadView = null;
		super.onDestroyView();
	}

	/** Queues the rendering of this page unless it is already queued or running. */
	private void render() {
		if (TaskPool.isPending(mTask) || Gvariable.mHandle == 0) {
			return;
		}
		final int page = mPosition;
		// The document open now: a render still running when it closes keeps no page.
		final int generation = MemoryCache.getInstance().getGeneration();
		final ParseTask task = new ParseTask();
		task.setNum(page);
		task.setThread(new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = MemoryCache.getInstance().get(page);
					if (bitmap == null) {
						bitmap = renderPage(page);
						MemoryCache.getInstance().put(generation, page, bitmap);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} finally {
					final Bitmap result = bitmap;
					// Always reported, or the queue would stop.
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							TaskPool.finishTask(task);
							if (mTask == task && mImageView != null) {
								showPage(result);
							}
						}
					});
				}
			}
		}));
		mTask = task;
		TaskPool.postParseTask(task);
	}

	/** Renders page (0-based) at the screen width, keeping the page's proportions. */
	private static Bitmap renderPage(int page) {
		int width = Gvariable.mScreenWider > 0 ? Gvariable.mScreenWider : Gvariable.mPageWider;
		int height = Gvariable.mPageWider > 0
				? (int) ((long) Gvariable.mPageHight * width / Gvariable.mPageWider) : Gvariable.mScreenHight;
		if (width <= 0 || height <= 0) {
			return null;
		}
		// The renderer is used by one thread at a time.
		synchronized (Gvariable.lock) {
			return ReaderExLib.RenderPage(Gvariable.mHandle, page + 1, width, height);
		}
	}

	private void showPage(Bitmap bitmap) {
		if (mLoadView != null) {
			mLoadView.setVisibility(View.GONE);
		}
		if (bitmap != null && mImageView != null) {
			mImageView.setImageBitmap(bitmap);
			mShown = true;
		}
	}

	/** Shows or hides the reader's control panel (activity_page_detail_fl_controler). */
	private void toggleControls() {
		View root = mPager != null ? mPager.getRootView()
				: getActivity() != null ? getActivity().getWindow().getDecorView() : null;
		View controler = root == null ? null : root.findViewById(R.id.activity_page_detail_fl_controler);
		if (controler != null) {
			controler.setVisibility(controler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}
}
