/*
 * Stacks a header indicator, the subclass's scrollable view and a footer indicator vertically, and
 * turns a vertical drag at the top or end of that view into a refresh or a load-more. Once
 * checkDragStart sees a pull past the touch slop, onInterceptTouchEvent takes the gesture from the
 * child. onTouchEvent then grows the header or footer with the pull. On release it either starts
 * refreshing or collapses both indicators. While refreshing, touches pass through untouched until
 * the caller calls onRefreshComplete.
 */
package com.garsano.faluzhushou.general.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view. Pulling down at its top refreshes; pulling up at its end loads more
 * (only in {@link Mode#BOTH}). Both are reported to the {@link OnRefreshListener2}, and the caller
 * ends either with {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** Only pulling down from the top. */
        PULL_FROM_START,
        /** Pulling down from the top and pulling up from the end. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        /** Pulled down from the top, or {@link #setRefreshing()} was called: load afresh. */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** Pulled up from the end: load the next page. */
        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
        }
    }

    /**
     * Finger travel is divided by this to get the indicator height, so a 112 px move grows the
     * indicator by 56 px.
     */
    private static final float PULL_RESISTANCE = 2f;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    /**
     * The finger must move more than this before a drag counts, so taps and small jitters still
     * reach the child.
     */
    private final int touchSlop;
    /**
     * 56 dp in pixels, truncated. It is the height that arms a release and the height an indicator
     * holds while refreshing. At density 2 it is 112 px, so the finger must travel 224 px.
     */
    private final int triggerDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /**
     * True from the moment a pull is recognised until the finger lifts; while true,
     * onInterceptTouchEvent takes the gesture.
     */
    private boolean dragging;
    /**
     * True for a pull on the header, false for a pull on the footer.
     */
    private boolean pullingDown;
    /**
     * Y of the gesture's down event. The pull is measured from here, so the slop distance counts
     * toward it.
     */
    private float initialY;
    private int pullDistance;
    /**
     * Set only after the constructor has added its own three views, so that addView routes only
     * later children into the refreshable view.
     */
    private boolean built;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (56 * getResources().getDisplayMetrics().density);
        header = createIndicator(context);
        footer = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        // The indicators start at height 0, hidden, and only their height changes later. Weight 1
        // gives the refreshable view all the remaining space.
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        built = true;
    }

    /**
     * Called from the base constructor, so an override runs before the subclass's own field
     * initialisers.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(14);
        return view;
    }

    /** Views declared inside this one in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before built is set, the constructor's own calls must reach the LinearLayout. After
        // that, children go inside the refreshable view if it is a ViewGroup, and otherwise onto
        // this layout.
        if (built && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Shows the refreshing header and then calls onPullDownToRefresh. */
    public void setRefreshing() {
        // Ignored while already refreshing, so the listener is not started twice.
        if (refreshing) {
            return;
        }
        startRefreshing(true);
    }

    /** Ends a refresh or a load-more: the indicators are hidden again. */
    public void onRefreshComplete() {
        // Resets both indicators whichever one was shown. It also collapses a pull released short
        // of the trigger distance.
        refreshing = false;
        setIndicatorHeight(header, 0);
        setIndicatorHeight(footer, 0);
    }

    private void startRefreshing(final boolean down) {
        // Set before the listener runs, so touch handling stops from here on.
        refreshing = true;
        if (down) {
            header.setText("正在刷新…");
            setIndicatorHeight(header, triggerDistance);
        } else {
            footer.setText("正在加载…");
            setIndicatorHeight(footer, triggerDistance);
        }
        // Posted, so the listener runs after the current event and the indicator resize. If the
        // listener is null when the runnable runs, no call is made.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (down) {
                    listener.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    listener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void setIndicatorHeight(View indicator, int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
    }

    private boolean isReadyForPullStart() {
        // canScrollVertically(-1) being false means the content is at its top, so a downward pull
        // may begin.
        return !refreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        // A pull-up needs BOTH mode and content that cannot scroll any further down.
        return mode == Mode.BOTH && !refreshableView.canScrollVertically(1);
    }

    /** Starts a drag once the finger has moved past the slop in a direction that can pull. */
    private void checkDragStart(float y) {
        float dy = y - initialY;
        // Nothing is decided within the slop. A move in a direction that cannot pull also leaves
        // dragging false, so the child keeps the event.
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && isReadyForPullStart()) {
            dragging = true;
            pullingDown = true;
        } else if (dy < 0 && isReadyForPullEnd()) {
            dragging = true;
            pullingDown = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, the child gets every touch and no new pull can start.
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true once dragging sends the rest of the gesture to onTouchEvent and cancels
        // it in the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                // Claims the down event, so later moves of a gesture no child took still arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(event.getY());
                }
                if (dragging) {
                    float dy = event.getY() - initialY;
                    // Only movement in the pull direction counts, divided by the resistance. A
                    // pull-down 300 px below initialY gives 150. Moving back past initialY gives
                    // 0, never a negative height.
                    pullDistance = (int) (Math.max(0, pullingDown ? dy : -dy) / PULL_RESISTANCE);
                    // The indicator text switches to the release wording once the height reaches
                    // triggerDistance.
                    boolean release = pullDistance >= triggerDistance;
                    if (pullingDown) {
                        header.setText(release ? "松开刷新" : "下拉刷新");
                        setIndicatorHeight(header, pullDistance);
                    } else {
                        footer.setText(release ? "松开加载" : "上拉加载更多");
                        setIndicatorHeight(footer, pullDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancel counts as a release. At or beyond the trigger, the indicator stays
                    // at triggerDistance and the listener runs; short of it, both indicators
                    // collapse.
                    if (pullDistance >= triggerDistance) {
                        startRefreshing(pullingDown);
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
        }
        return false;
    }
}
