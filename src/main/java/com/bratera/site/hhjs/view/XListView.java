package com.bratera.site.hhjs.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh and load more. Pulling the top of the list down opens a header
 * line; releasing it past refreshHeight asks the listener to refresh. When load more is enabled, a
 * footer line ends the list: tapping it, or pulling up once the footer shows, asks the listener
 * for more. The header and footer are not list items, so adapter ids keep their positions.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header opens by this fraction of the finger's move, so it feels heavy.
     */
    private static final float PULL_RATIO = 1.8f;

    private XListViewListener listener;
    private TextView headerView;
    private TextView footerView;
    private int refreshHeight;
    private int footerHeight;
    private boolean pullRefreshing = false;
    private boolean pullLoadEnable = false;
    private boolean pullLoading = false;
    private float lastY = -1;
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(Color.GRAY);
        headerView.setText("下拉刷新");
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the footer and lets it load more, or hides it.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            pullLoading = false;
        }
        footerView.setText(enable ? "查看更多" : "");
        footerView.setClickable(enable);
        setViewHeight(footerView, enable ? footerHeight : 0);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerView.setText("下拉刷新");
            setViewHeight(headerView, 0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            if (pullLoadEnable) {
                footerView.setText("查看更多");
            }
        }
    }

    private void setViewHeight(View view, int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        params.height = height < 0 ? 0 : height;
        view.setLayoutParams(params);
    }

    private void updateHeaderHeight(float delta) {
        int height = headerView.getLayoutParams().height + (int) delta;
        setViewHeight(headerView, height);
        if (!pullRefreshing) {
            headerView.setText(height > refreshHeight ? "松开刷新数据" : "下拉刷新");
        }
        // Keeps the list at its top while the header opens.
        setSelection(0);
    }

    private void startRefresh() {
        pullRefreshing = true;
        headerView.setText("正在刷新...");
        setViewHeight(headerView, refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
            downY = lastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (headerView.getLayoutParams().height > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RATIO);
                }
                break;
            default:
                boolean pulledUp = ev.getRawY() < downY;
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (!pullRefreshing && headerView.getLayoutParams().height > refreshHeight) {
                        startRefresh();
                    } else if (!pullRefreshing) {
                        setViewHeight(headerView, 0);
                    } else {
                        setViewHeight(headerView, refreshHeight);
                    }
                }
                if (pulledUp && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
