/*
 * A list view with a pull-to-refresh header, a load-more footer and an optional pinned header
 * drawn over its top rows. The constructor adds the header and footer and registers the view as
 * its own scroll listener, which passes scroll events on to any listener the caller sets. Touch
 * handling makes the header taller as the finger moves down. On release, a header taller than its
 * layout height starts a refresh. A footer tap, or scrolling the footer into view, starts a load.
 * Both stay busy until the caller calls stopRefresh or stopLoadMore. controlPinnedHeader lays out
 * the pinned view, and dispatchDraw paints it after the rows.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;

/**
 * ListView with a pull-to-refresh header (always list position 0, before the caller's headers),
 * a load-more footer and an optional pinned section header drawn over the top of the list.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Adapter side of the pinned header. States: 0 hidden, 1 shown, 2 pushed up by the next section. */
    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    /**
     * Raw screen Y of the last DOWN or MOVE event, used to measure each move.
     */
    private float mLastY;
    private boolean mPulling;

    private View mHeaderContent;
    private TextView mHeaderText;
    /**
     * Release threshold and resting height while refreshing, read once from the header text's
     * layout height.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * mPullRefreshing and mPullLoading block a second onRefresh or onLoadMore while one is still
     * running.
     */
    private boolean mPullRefreshing;

    private TextView mFooterText;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    private View mPinnedHeader;
    private PinnedHeaderAdapter mPinnedAdapter;
    private boolean mPinnedVisible;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super because this class's setOnScrollListener only stores the caller's
        // listener, so this view stays the base class's one listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
        mHeaderText = (TextView) headerView.findViewById(R.id.xlistview_header_text);
        mHeaderHeight = mHeaderText.getLayoutParams().height;
        // Added before any header the caller adds, so it is list position 0. It is not selectable.
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterText = (TextView) footerView.findViewById(R.id.xlistview_footer_text);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /** false hides the footer; true shows "加载更多". */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Clears any load in progress along with the footer text.
        mPullLoading = false;
        mFooterText.setText("加载更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Shows "没有更多数据" in the footer; it stays until the next setPullLoadEnable or setFooterState. */
    public void setFooterNoData() {
        mFooterText.setText("没有更多数据");
        mFooterText.setVisibility(View.VISIBLE);
    }

    /** Puts the footer back to the state of the current load setting, dropping "没有更多数据". */
    public void setFooterState() {
        setPullLoadEnable(mEnablePullLoad);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setText("下拉刷新");
            // Collapses the header, which stayed at mHeaderHeight during the refresh.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("加载更多");
        }
    }

    public void setPinnedHeader(View view) {
        mPinnedHeader = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Tested on the caller's adapter; the list itself may wrap it once headers and footers
        // exist.
        mPinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
        super.setAdapter(adapter);
    }

    /** Called with the raw first visible list position (headers included) from the adapter's onScroll. */
    public void controlPinnedHeader(int position) {
        if (mPinnedHeader == null || mPinnedAdapter == null) {
            return;
        }
        int state = mPinnedAdapter.getPinnedHeaderState(position);
        // dispatchDraw reads this flag, so state 0 stops the view being painted.
        mPinnedVisible = state != 0;
        if (mPinnedVisible) {
            measureChild(mPinnedHeader, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            int height = mPinnedHeader.getMeasuredHeight();
            int y = 0;
            int alpha = 255;
            View first = getChildAt(0);
            // Pushes the header up by the overlap and fades it. With height 40 and a first-row
            // bottom of 30: y = -10, alpha = 255*30/40 = 191.
            if (state == 2 && first != null && first.getBottom() < height) {
                y = first.getBottom() - height;
                alpha = 255 * (height + y) / height;
            }
            mPinnedAdapter.configurePinnedHeader(mPinnedHeader, position, alpha);
            mPinnedHeader.layout(0, y, mPinnedHeader.getMeasuredWidth(), height + y);
        }
        // Runs even when the state is 0, so a header painted earlier is cleared.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedVisible && mPinnedHeader != null) {
            canvas.save();
            // The pinned view is not a child of the list, so it is drawn after the rows at the top
            // it was laid out with.
            canvas.translate(0, mPinnedHeader.getTop());
            mPinnedHeader.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; onScrollStateChanged and onScroll forward to it.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last item: once it is on screen the next page is asked for.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Sets the starting point so the first MOVE's delta is measured from where the finger
            // went down.
            mLastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A positive deltaY means the finger moved down; the pull starts only with the
                // list at its first position and no refresh running.
                if (!mPulling && mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0 && deltaY > 0) {
                    // A pull-down at the top: the header takes the rest of the gesture, the list lets go.
                    mPulling = true;
                    // A copied CANCEL makes the base list drop its own scroll or press for this
                    // gesture; the copy is recycled after use.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    // Each move adds the delta to the header height. From 0, a 30 px move gives
                    // 30, and upward moves shrink it down to 0.
                    setHeaderHeight((int) (mHeaderContent.getLayoutParams().height + deltaY));
                    mHeaderText.setText(mHeaderContent.getLayoutParams().height > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // With a 60 px threshold, releasing at 80 starts a refresh and settles the
                    // header at 60; releasing at 50 collapses it to 0.
                    if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        mPullRefreshing = true;
                        mHeaderText.setText("正在加载...");
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        // Keeps the height at 0 or above when the finger moves back up past the start.
        params.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(params);
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterText.setText("正在加载...");
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }
}
