/*
 * ListView with a pull-to-refresh header. The header is measured once and hidden above the first
 * row with a negative top padding. Touch moves while the list sits at its top drag the header into
 * view by half the finger distance. A PullRefreshState machine swaps the arrow, progress bar and
 * tip text, and releasing past the header height shows the header fully, enters loading and calls
 * the RefreshListener. Loading lasts until resetHeader hides the header again, while onScroll
 * tracks the first visible position that gates the start of a drag.
 */
package com.branelia.wallsync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branelia.wallsync.R;

public class DragListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Inflated from R.layout.head and added as the list's first, non-selectable header.
     */
    private View headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView tipsText;

    /**
     * Turns the arrow from 0 to -180 degrees when the pull passes the header height. fillAfter
     * keeps it turned after the animation ends.
     */
    private RotateAnimation rotateUpAnim; // up
    /**
     * Plays the reverse turn, used when a pull drops back below the header height.
     */
    private RotateAnimation rotateDownAnim; // down
    /**
     * Y position where the drag began. It is recorded only while position 0 is the first visible
     * item.
     */
    private int downY;
    /**
     * Measured once in init. It serves both as the hidden offset and as the pull distance needed
     * before release triggers a refresh.
     */
    private int headerHeight;
    /**
     * Starts at -1, so no drag can begin until onScroll has reported the list's position.
     */
    private int firstVisibleItem = -1;
    private int currentY;
    private int headerWidth;
    /**
     * True from the moment a drag is recorded at the top of the list until ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean touchStarted = false;
    private PullRefreshState state = PullRefreshState.LV_NORMAL;

    /**
     * Set only on the way from release back to pull, so the reverse turn runs only after the
     * forward turn has run.
     */
    private boolean pendingRelease = false;
    private RefreshListener refreshListener;
    /**
     * When false, the rest of the gesture is consumed here instead of scrolling the list.
     * ACTION_UP or ACTION_CANCEL sets it back to true.
     */
    private boolean interceptTouch = true;

    public DragListView(Context context) {
        super(context, null);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private LoadMoreState loadMoreState = LoadMoreState.LV_NORMAL;

    private void init(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.head, null);
        arrowImage = (ImageView) headerView
                .findViewById(R.id.head_arrowImageView);
        arrowImage.setMinimumWidth(60);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
        // measure the header so its height is known before layout
        final View view = headerView;
        ViewGroup.LayoutParams lp = view
                .getLayoutParams();
        // If the header carries no layout params, it is measured as full width with wrapped
        // height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthPadding = 0;
        int childWidthSpec = 0;
        // A parent spec of 0 is unspecified mode with size 0, so the width comes from the header's
        // own content.
        childWidthSpec = ViewGroup
                .getChildMeasureSpec(widthPadding, 0, lp.width);
        final int lpHeight = lp.height;
        int heightSpec = 0;
        // A fixed positive height is measured exactly. Otherwise an unspecified spec lets the
        // header report its natural height.
        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, heightSpec);

        headerWidth = headerView.getMeasuredWidth();

        headerHeight = headerView.getMeasuredHeight();
        // Added with null data and isSelectable false, so the header row cannot be selected.
        addHeaderView(headerView, null, false);
        // A top padding of minus the height pushes the header content fully above the top edge.
        // For example, a height of 80 gives a padding of -80.
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(250);
        rotateDownAnim.setFillAfter(true);
        // The view listens to its own scrolling so that firstVisibleItem stays current.
        setOnScrollListener(this);
    }

    /**
     * Updates the header widgets for the target state, then records it. The old state is not
     * consulted, so calling it with the same state repeats the changes.
     */
    private void setState(PullRefreshState newState) {
        switch (newState) {
            // Only resets the arrow image. The tip text, progress bar and arrow visibility are
            // left as they are until the next pull state sets them.
            case LV_NORMAL:// 1
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.arrow_down);
                break;
            case LV_PULL_REFRESH:// 2
                progressBar.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                tipsText.setText("下拉刷新");
                arrowImage.clearAnimation();
                // The reverse turn plays only when coming back from release. Entering from normal
                // leaves the arrow pointing down.
                if (pendingRelease) {
                    pendingRelease = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDownAnim);
                }
                break;
            case LV_RELEASE_REFRESH:// 3
                progressBar.setVisibility(View.GONE);
                arrowImage.setVisibility(View.VISIBLE);
                tipsText.setText("松开获取更多");
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUpAnim);
                break;
            // While in this state, onTouchEvent skips all drag handling, so moves go straight to
            // ListView.
            case LV_LOADING:// 4
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText("载入中...");
                break;
        }
        state = newState;
    }

    /**
     * This is the only way out of loading. The refresh owner must call it when done, or the header
     * stays shown and pulls stay disabled.
     */
    public final void resetHeader() {
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        setState(PullRefreshState.LV_NORMAL);
    }

    public final void setRefreshListener(
            RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstItem, int visibleItemCount,
                         int totalItemCount) {
        // Only the first visible position is kept. Position 0 is the header row, and a drag may
        // start only while it is the first visible item.
        this.firstVisibleItem = firstItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts here only when the list is already at its top.
                if (!touchStarted && firstVisibleItem == 0) {
                    downY = (int) event.getY();
                    touchStarted = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = (int) event.getY();
                // Starting on a move as well lets a gesture that began mid-list become a pull once
                // the list reaches the top. downY is then the current point, so the offset starts
                // at 0.
                if (!touchStarted && firstVisibleItem == 0) {
                    downY = (int) event.getY();
                    touchStarted = true;
                }
                if (touchStarted && state != PullRefreshState.LV_LOADING) {

                    // Halving adds resistance. With a header height of 80, a 200-pixel finger move
                    // gives an offset of 100, which is over 80 and leads to release.
                    int offsetY = (currentY - downY) / 2;
                    switch (state) {
                        case LV_NORMAL:
                            // Only a downward move leaves normal. A padding of offsetY minus
                            // headerHeight reveals offsetY pixels of the header.
                            if (offsetY > 0) {
                                headerView.setPadding(0, offsetY
                                        - headerHeight, 0, 0);
                                setState(PullRefreshState.LV_PULL_REFRESH);
                            }
                            break;
                        case LV_PULL_REFRESH:
                            // Keeps the list pinned to its first row while the header is being
                            // dragged.
                            setSelection(0);
                            headerView
                                    .setPadding(0, offsetY - headerHeight,
                                            0, 0);

                            // When the finger goes back above the start point, the pull is dropped
                            // and the remaining moves of this gesture are not passed to ListView.
                            if (offsetY < 0) {
                                interceptTouch = false;
                                setState(PullRefreshState.LV_NORMAL);
                            } else if (offsetY > headerHeight) {
                                setState(PullRefreshState.LV_RELEASE_REFRESH);
                            }
                            break;
                        case LV_RELEASE_REFRESH:
                            setSelection(0);
                            headerView.setPadding(0, offsetY - headerHeight, 0, 0);
                            if (offsetY < 0) {
                                /** 清楚动画并回滚到初始状态  **/
                                setState(PullRefreshState.LV_NORMAL);
                            } else if (offsetY <= headerHeight) {
                                pendingRelease = true;
                                setState(PullRefreshState.LV_PULL_REFRESH);
                            }
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing these flags on up or cancel lets the next gesture start fresh.
                touchStarted = false;
                interceptTouch = true;
                pendingRelease = false;
                if (state != PullRefreshState.LV_LOADING) {
                    switch (state) {
                        case LV_NORMAL:
                            break;
                        case LV_PULL_REFRESH:
                            // A pull that never passed the threshold snaps the header back out of
                            // sight.
                            headerView.setPadding(0, -1 * headerHeight, 0, 0);
                            setState(PullRefreshState.LV_NORMAL);
                            break;
                        case LV_RELEASE_REFRESH:
                            // A padding of 0 shows the header at its natural height while loading.
                            headerView.setPadding(0, 0, 0, 0);
                            setState(PullRefreshState.LV_LOADING);
                            // The listener is optional. Without one, the list stays in loading
                            // until resetHeader is called.
                            if (refreshListener != null) {
                                refreshListener.onRefresh();
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // ACTION_UP and ACTION_CANCEL have already reset interceptTouch, so they always reach
        // ListView.
        if (interceptTouch) {
            return super.onTouchEvent(event);
        } else {
            // Returning true consumes the move without letting ListView scroll.
            return true;
        }
    }

}
