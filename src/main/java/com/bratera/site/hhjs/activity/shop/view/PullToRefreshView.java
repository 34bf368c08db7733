/*
 * Wraps a list or scroll view between a hidden header and a footer, turning a drag past the
 * content's top or bottom edge into a refresh or load-more callback. Both effects change only the
 * header's top margin: -headerHeight hides it, 0 shows it, and -(headerHeight + footerHeight)
 * pushes the content up to expose the footer. onInterceptTouchEvent takes the gesture once
 * canPullBy finds the content at an edge; onTouchEvent then moves the margin and, on release,
 * refreshes or snaps back. Pulls stay blocked until the caller resets the refreshing side with
 * onHeaderRefreshComplete, resetHeader or resetFooter.
 */
package com.bratera.site.hhjs.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratera.site.hhjs.R;
import com.bratera.site.hhjs.activity.Fragment1ECShop;

public class PullToRefreshView extends LinearLayout{
    /**
     * FOOTER_REFRESH and HEADER_REFRESH are the two values of pullDirection, naming the edge the
     * current drag pulls at.
     */
    private static final int FOOTER_REFRESH = 0;    // 底部刷新
    private static final int HEADER_REFRESH = 1;    // 头部刷新
    /**
     * The three stage values are shared by headerState and footerState; the footer reuses these
     * HEADER_ names for its own stages.
     */
    private static final int HEADER_INIT = 2;       // 头部初始状态
    private static final int HEADER_PULLING = 3;    // 头部正在下拉
    private static final int HEADER_REFRESHING = 4; // 头部正在刷新

    private View headerView;
    private TextView headerText;
    private TextView lastUpdatedText;
    private ProgressBar headerProgress;

    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    private AdapterView<?> adapterView;
    private ScrollView scrollView;

    private ImageView headerImage;
    private ImageView footerImage;

    private RotateAnimation flipAnimation;         // 箭头翻转动画
    private RotateAnimation reverseFlipAnimation;  // 箭头反向翻转动画

    /**
     * Both heights are measured once, when each view is added, and every margin threshold in the
     * drag logic is built from them.
     */
    private int headerHeight; // 头部的高度
    private int footerHeight; // 脚部的高度
    private int headerState;  // 头部状态
    private int footerState;  // 尾部状态
    /**
     * Raw screen Y, so the layout's own children shifting under a changed margin does not distort
     * the next offset.
     */
    private int lastTouchY;   // 滑动的最后触摸点
    /**
     * Written only by canPullBy and kept after the gesture ends, so the release branch in
     * onTouchEvent reads the direction chosen during the drag.
     */
    private int pullDirection; // 滑动方向

    private LayoutInflater inflater;

    private OnFooterRefreshListener footerListener;
    private OnHeaderRefreshListener headerListener;


    public PullToRefreshView(Context context) {
        super(context);
        initView();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Measures a freshly inflated view before any layout pass so its height can be read. A
     * positive layout height is measured exactly. Wrap or match values fall to an unspecified
     * height, so the view reports its natural size.
     */
    private void measureChild(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Decides whether a drag of offset pixels (positive means the finger moved down) starts a
     * pull, and records which edge in pullDirection. An offset of 0 matches no branch and returns
     * false.
     */
    private boolean canPullBy(int offset) {

        // Blocks any new pull while either side is refreshing; the reset methods lift this by
        // leaving the refreshing state.
        if (headerState == HEADER_REFRESHING || footerState == HEADER_REFRESHING){
            return false;
        }

        // 如果是adapterview
        if (adapterView != null) {
            // 判断是否滚动到顶部
            if (offset > 0) {
                // 第一个view
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    // 如果没有view，则不能下拉
                    return false;
                }
                // 如果第一个item的置顶和AdapterView的置顶一致并且就是第一个item则代表已经滚到置顶了
                if (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = HEADER_REFRESH;//下拉刷新
                    return true;
                }
                // Allows for list padding: with paddingTop 10 and the first child at top 14, |14 -
                // 10| = 4 is within 8, so the list still counts as at its top.
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                if (adapterView.getFirstVisiblePosition() == 0
                        && Math.abs(top - padding) <= 8) {
                    pullDirection = HEADER_REFRESH;//下拉刷新
                    return true;
                }

            } else if (offset < 0) {
                //最后一个view
                View lastChild = adapterView.getChildAt(adapterView
                        .getChildCount() - 1);
                if (lastChild == null) {
                    // 如果没有view，则不能上拉
                    return false;
                }
                // 最后一个子view的底部没有超出本布局并且最后一个item可见则代表已经滚到底部了
                if (lastChild.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                        .getCount() - 1) {
                    pullDirection = FOOTER_REFRESH;//上拉刷新
                    return true;
                }
            }
        }

        // If both an AdapterView and a ScrollView were found, a false result from the list checks
        // falls through to these. Bottom example: child 2000 tall, layout 800, scrollY 1200 gives
        // 2000 <= 2000, so a footer pull starts.
        if (scrollView != null) {
            View scrollViewChild = scrollView.getChildAt(0);
            if (offset > 0 && scrollView.getScrollY() == 0) {
                pullDirection = HEADER_REFRESH;
                return true;
            } else if (offset < 0
                    && scrollViewChild.getMeasuredHeight() <= getHeight()
                    + scrollView.getScrollY()) {
                pullDirection = FOOTER_REFRESH;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the header and flips the arrow once on crossing margin 0. Reaching 0 means the header
     * is fully shown, so the prompt switches to release-to-refresh. Going back above the hidden
     * position while pulling flips the arrow back.
     */
    private void onHeaderMove(int offset) {
        int margin = moveHeaderBy(offset);
        if (margin >= 0 && headerState != HEADER_PULLING) {
            headerText.setText("松开后刷新");
            lastUpdatedText.setVisibility(VISIBLE);
            headerImage.clearAnimation();
            headerImage.startAnimation(flipAnimation);
            headerState = HEADER_PULLING;
        } else if ((margin < 0 && margin > -headerHeight) && headerState == HEADER_PULLING) {
            headerImage.clearAnimation();
            headerImage.startAnimation(reverseFlipAnimation);
            headerText.setText("下拉刷新");
            headerState = HEADER_INIT;
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // 初始化动画
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());

        // Runs in the constructor, before inflation adds the XML children, so the header becomes
        // child 0.
        initHeaderView();
    }

    /**
     * Uses the same header margin as a header pull. The content rises with the margin until the
     * footer scrolls into view.
     */
    private void onFooterMove(int offset) {

        int margin = moveHeaderBy(offset);
        // hasMore is a static flag on Fragment1ECShop. When it is false, only the end-of-list text
        // shows and the arrow stage is left alone.
        if (!Fragment1ECShop.hasMore) {
            footerText.setText("已经到底了...");
        }else if (Math.abs(margin) >= headerHeight + footerHeight && footerState != HEADER_PULLING) {
                footerText.setText("松开后加载");
                footerImage.clearAnimation();
                footerImage.startAnimation(flipAnimation);
                footerState = HEADER_PULLING;
        } else if (Math.abs(margin) < headerHeight + footerHeight && footerState == HEADER_PULLING) {
                footerImage.clearAnimation();
                footerImage.startAnimation(reverseFlipAnimation);
                footerText.setText("上拉加载更多");
                footerState = HEADER_INIT;

        }

    }

    /**
     * Damps the finger by 0.3: a 100 px move shifts the margin 30 px. The (int) cast truncates
     * toward zero. Returns the resulting margin either way.
     */
    private int moveHeaderBy(int offset) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        float newOffset = layoutParams.topMargin + offset * 0.3f;
        // 上拉时不允许把头部拉回到隐藏位置以下，下拉时不允许超过隐藏位置
        if (offset > 0 && pullDirection == FOOTER_REFRESH && Math.abs(layoutParams.topMargin) <= headerHeight){
            return layoutParams.topMargin;
        }
        // During a header pull an upward move stops once the margin is at or below -headerHeight.
        // The test reads the margin before the move, so one step can land slightly past it.
        if (offset < 0 && pullDirection == HEADER_REFRESH && Math.abs(layoutParams.topMargin) >= headerHeight){
            return layoutParams.topMargin;
        }
        layoutParams.topMargin = (int) newOffset;
        headerView.setLayoutParams(layoutParams);
        invalidate();
        return layoutParams.topMargin;
    }
    private void initHeaderView() {
        // 默认把头布局放在顶部
        headerView = inflater.inflate(R.layout.refresh_header, this, false);

        headerImage = (ImageView) headerView
                .findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_text);
        lastUpdatedText = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_updated_at);
        headerProgress = (ProgressBar) headerView
                .findViewById(R.id.pull_to_refresh_progress);

        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                headerHeight);

        // 设置topMargin的值为负的header View高度,即将其隐藏在最上方
        params.topMargin = -headerHeight;

        // Added here with a fixed height equal to its measured size, hidden by the negative top
        // margin.
        addView(headerView, params);

    }

    private void initFooterView() {
        // Called from onFinishInflate, after the XML children exist, so the footer ends up as the
        // last child.
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);

        footerImage = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);

        measureChild(footerView);
        footerHeight = footerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                footerHeight);
        // Has no negative margin; it sits below the content and is revealed only by moving the
        // header margin down.
        addView(footerView, params);

    }

    /**
     * Needs header, content and footer, hence at least three children. The loop stops before the
     * last child, the footer. If several children match a type, the last one wins.
     */
    private void findContentView() {
        int childCount = getChildCount();
        if (childCount < 3) {
            throw new IllegalArgumentException(
                    "This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }

        for (int i = 0; i < childCount - 1; i++) {
            View view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }

        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    private void onHeaderRefreshing() {
        // Set before the listener runs, so canPullBy rejects further pulls until a reset.
        headerState = HEADER_REFRESHING;
        // A margin of 0 holds the header fully open while refreshing.
        setHeaderTopMargin(0);
        headerImage.setVisibility(View.GONE);
        headerImage.clearAnimation();
        // The arrow image is cleared here, so resetHeader has to set it again.
        headerImage.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText("正在刷新...");
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    /**
     * Reads the header's top margin, which alone records how far either edge has been pulled.
     */
    private int getHeaderTopMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
                .getLayoutParams();
        return params.topMargin;
    }

    private void onFooterRefreshing() {
        footerState = HEADER_REFRESHING;
        // Example: header 150 and footer 120 give -270, shifting the content up far enough to show
        // the whole footer.
        int top = -(headerHeight + footerHeight);
        setHeaderTopMargin(top);
        footerImage.setVisibility(View.GONE);
        footerImage.clearAnimation();
        footerImage.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("加载中...");

        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    /**
     * setLayoutParams requests a new layout, which moves the header and everything below it.
     */
    private void setHeaderTopMargin(int top) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        layoutParams.topMargin = top;
        headerView.setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Hides the header again and restores the arrow image that onHeaderRefreshing removed. Setting
     * HEADER_INIT lets new pulls start.
     */
    public void resetHeader() {
        setHeaderTopMargin(-headerHeight);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageResource(R.mipmap.ic_pulltorefresh_arrow);
        headerText.setText("下拉刷新");
        headerProgress.setVisibility(View.GONE);
        headerState = HEADER_INIT;
    }
    /**
     * A null text hides the last-updated line before the header is reset.
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        resetHeader();
    }
    /**
     * A margin of -headerHeight both hides the header and drops the footer back below the content.
     */
    public void resetFooter() {
        setHeaderTopMargin(-headerHeight);
        footerImage.setVisibility(View.VISIBLE);
        footerImage.setImageResource(R.mipmap.ic_pulltorefresh_arrow_up);
        footerText.setText("上拉加载更多");
        footerProgress.setVisibility(View.GONE);
        footerState = HEADER_INIT;
    }

    /**
     * Order matters: the footer must be added before findContentView, which counts it as a
     * required child and skips it.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFooterView();
        findContentView();
    }

    /**
     * DOWN records the start point; a MOVE that canPullBy accepts returns true, which sends the
     * rest of the gesture to onTouchEvent. lastTouchY is not updated here, so the offset spans
     * from DOWN to the current point.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int y=(int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int offset = y - lastTouchY;
                if (canPullBy(offset)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int y=(int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is updated after each move, so every later offset covers only the
                // distance since the previous event.
                int offset = y - lastTouchY;
                if (pullDirection == HEADER_REFRESH) {
                    onHeaderMove(offset);
                } else if (pullDirection == FOOTER_REFRESH) {
                    onFooterMove(offset);
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel, the margin reached decides whether to refresh or snap
                // back. A header refresh needs margin 0 or above; anything less returns the header
                // to -headerHeight.
                int topMargin = getHeaderTopMargin();
                if (pullDirection == HEADER_REFRESH) {
                    if (topMargin >= 0) {
                        onHeaderRefreshing();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == FOOTER_REFRESH) {
                    // The footer must be fully exposed. With nothing more to load it resets
                    // instead of calling the listener.
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        if (!Fragment1ECShop.hasMore) {
                            resetFooter();
                        }else{
                            onFooterRefreshing();
                        }
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Null hides the last-updated line; any other text shows it.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            lastUpdatedText.setVisibility(View.VISIBLE);
            lastUpdatedText.setText(lastUpdated);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    /**
     * Called once the footer enters its loading stage.
     */
    public interface OnFooterRefreshListener {
        public void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * Called once the header enters its refreshing stage.
     */
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshView view);
    }

}
