/*
 * ListView whose rows slide their front view left by translationX, kept within -backWidth..0. A
 * down records the touched row's front, the back width and the starting translation. A mostly
 * horizontal move past the slop becomes a swipe, which cancels the list's own handling and then
 * drags the front. On release the row snaps open when more than half the back is showing, and
 * mOpenedPosition records it. layoutChildren reapplies the open offset after rows are recycled,
 * and dismiss slides a row fully out before calling the listener.
 */
package com.ralvinia.funs.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.ralvinia.funs.R;

/**
 * 行可以左滑的 ListView。每行里 id 为 front 的前景盖在 id 为 back 的背景（靠右、宽度自适应）上，
 * 左滑前景露出背景；同一时间只开一行。dismiss(position) 让该行滑出后回调 onDismiss，数据不删。
 */
public class SwipeListView extends ListView {

	private static final int DURATION = 200;

	private BaseSwipeListViewListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private View mFront;
	private int mBackWidth;
	/**
	 * Flat list position of the down, header views included, or INVALID_POSITION.
	 */
	private int mDownPosition = INVALID_POSITION;
	/**
	 * Front translation at the down, so dragging an open row continues from -backWidth.
	 */
	private float mStartTranslation;
	private boolean mSwiping;
	/**
	 * Limits the list to one synthetic ACTION_CANCEL per swipe.
	 */
	private boolean mSuperCancelled;
	/** 左滑打开着的行（适配器位置），没有为 -1 */
	private int mOpenedPosition = -1;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	private View rowAt(int position) {
		// position is an adapter position; adding the headers and subtracting the first visible
		// position gives the child index. For example, position 5 with 1 header and first visible
		// 3 is child 3; rows off screen give null.
		int index = position + getHeaderViewsCount() - getFirstVisiblePosition();
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** 收回打开着的行 */
	public void closeOpenedItems() {
		View row = mOpenedPosition < 0 ? null : rowAt(mOpenedPosition);
		if (row != null && row.findViewById(R.id.front) != null) {
			// Only a visible row is animated back. An off-screen row is laid out closed later by
			// layoutChildren, since mOpenedPosition is cleared.
			row.findViewById(R.id.front).animate().translationX(0).setDuration(DURATION);
		}
		mOpenedPosition = -1;
	}

	/** 第 position 行滑出，随后回调 onDismiss 并把这一行复原 */
	public void dismiss(final int position) {
		View row = rowAt(position);
		final View front = row == null ? null : row.findViewById(R.id.front);
		if (front == null) {
			// Without a visible front, the listener is told at once.
			fireDismiss(position, null);
			return;
		}
		// The front slides left by the full row width. After the animation, fireDismiss resets the
		// translation so the recycled row appears closed.
		front.animate().translationX(-row.getWidth()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				fireDismiss(position, front);
			}
		});
	}

	private void fireDismiss(int position, View front) {
		if (mListener != null) {
			// Always a one-element array holding the given position.
			mListener.onDismiss(new int[] { position });
		}
		if (front != null) {
			front.setTranslationX(0);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mListener != null) {
			// ListView positions count header views while the listener receives adapter positions,
			// so a click on the single header at position 0 gives -1.
			mListener.onClickFrontView(position - getHeaderViewsCount());
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 行被复用后按是否打开摆好前景
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			View back = getChildAt(i).findViewById(R.id.back);
			if (front != null && back != null) {
				// Child i shows flat position firstVisible + i; subtracting the headers compares
				// it with the open row's adapter position.
				boolean open = getFirstVisiblePosition() + i - getHeaderViewsCount() == mOpenedPosition;
				// The back view's current width is used as the open offset.
				front.setTranslationX(open ? -back.getWidth() : 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mSuperCancelled = false;
			mFront = null;
			mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition returns a flat position; subtracting the first visible position
			// gives the child index.
			View row = mDownPosition == INVALID_POSITION ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
			if (row != null && row.findViewById(R.id.front) != null && row.findViewById(R.id.back) != null) {
				mFront = row.findViewById(R.id.front);
				mBackWidth = row.findViewById(R.id.back).getWidth();
				// A row without both a front and a back leaves mFront null, so it can never swipe.
				mStartTranslation = mFront.getTranslationX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsSwipe(ev)) {
				// Returning true takes the gesture from the children once a swipe starts.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// The swipe is decided once per gesture; later calls just return the stored state.
		if (!mSwiping && mFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
			int position = mDownPosition - getHeaderViewsCount();
			// Starting to swipe a different row closes the open one first, so at most one row
			// stays open.
			if (mOpenedPosition != position) {
				closeOpenedItems();
			}
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			if (!mSuperCancelled) {
				// 列表自己不再当作点击或滚动
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The list receives a cancel copy so it drops a pending click, long press or
				// scroll; the copy is recycled after use.
				super.onTouchEvent(cancel);
				cancel.recycle();
				mSuperCancelled = true;
			}
			// The front follows the finger from its start translation. For example, from -200 with
			// a 200 px back, a 50 px move right gives -150.
			float x = mStartTranslation + ev.getX() - mDownX;
			mFront.setTranslationX(Math.max(-mBackWidth, Math.min(0, x)));
			return true;
		}
		if (mSwiping && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
			mSwiping = false;
			// The row snaps open when more than half the back is revealed; with a 200 px back that
			// is a translation below -100.
			boolean open = mFront.getTranslationX() < -mBackWidth / 2f;
			mFront.animate().translationX(open ? -mBackWidth : 0).setDuration(DURATION);
			// The open row is stored as an adapter position, matching the comparison in
			// layoutChildren.
			mOpenedPosition = open ? mDownPosition - getHeaderViewsCount() : -1;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
