// Stand-in for the unserved daimajia AndroidSwipeLayout library (com.daimajia.swipe): only the members the app calls;
// it keeps the drag views and listeners and opens or closes without a swipe animation.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> mDragEdges = new LinkedHashMap<>();
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private ShowMode mShowMode = ShowMode.PullOut;
    private DragEdge mCurrentDragEdge = DragEdge.Right;
    private Status mStatus = Status.Close;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShowMode getShowMode() {
        return mShowMode;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        mDragEdges.put(dragEdge, child);
        mCurrentDragEdge = dragEdge;
    }

    public void addSwipeListener(SwipeListener l) {
        mSwipeListeners.add(l);
    }

    public void removeSwipeListener(SwipeListener l) {
        mSwipeListeners.remove(l);
    }

    public void removeAllSwipeListener() {
        mSwipeListeners.clear();
    }

    /** The surface is the last child, drawn above the drag views. */
    public View getSurfaceView() {
        if (getChildCount() == 0) return this;
        return getChildAt(getChildCount() - 1);
    }

    public View getCurrentBottomView() {
        return mDragEdges.get(mCurrentDragEdge);
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    public void open() {
        if (mStatus == Status.Open) return;
        for (SwipeListener l : mSwipeListeners) l.onStartOpen(this);
        mStatus = Status.Open;
        for (SwipeListener l : mSwipeListeners) l.onOpen(this);
    }

    public void close() {
        if (mStatus == Status.Close) return;
        for (SwipeListener l : mSwipeListeners) l.onStartClose(this);
        mStatus = Status.Close;
        for (SwipeListener l : mSwipeListeners) l.onClose(this);
    }
}
