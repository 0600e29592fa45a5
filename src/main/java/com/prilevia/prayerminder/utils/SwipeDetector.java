/*
 * Turns a view's touches into left or right swipe callbacks. The constructor installs the detector
 * as the view's touch listener. ACTION_DOWN records the start point, and ACTION_UP measures the
 * finger's travel from it before calling the listener set by setOnSwipeListener.
 */
package com.prilevia.prayerminder.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches a view's touches and reports a horizontal swipe once the finger has moved further
 * sideways than MIN_DISTANCE_DP and more sideways than up or down.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum SwipeTypeEnum {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT
    }

    public interface onSwipeEvent {
        void SwipeEventDetected(View view, SwipeTypeEnum swipeType);
    }

    /**
     * In dp, converted at ACTION_UP with the display density: at density 2.0 the finger must
     * travel more than 100 px.
     */
    private static final int MIN_DISTANCE_DP = 50;
    private final View view;
    private onSwipeEvent swipeEventListener;
    private float downX;
    private float downY;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeDetector(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public void setOnSwipeListener(onSwipeEvent listener) {
        swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on DOWN is what keeps the later events of the gesture, ACTION_UP
                // among them, coming to this listener.
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float minDistance = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
                // For example, at density 2.0 with deltaX -120 and deltaY 40: 120 > 100 and 120 >
                // 40, so RIGHT_TO_LEFT is reported.
                if (Math.abs(deltaX) > minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (swipeEventListener != null) {
                        // The callback receives the view given to the constructor, not v.
                        swipeEventListener.SwipeEventDetected(view,
                                deltaX > 0 ? SwipeTypeEnum.LEFT_TO_RIGHT : SwipeTypeEnum.RIGHT_TO_LEFT);
                    }
                    return true;
                }
                // A short or mostly vertical movement is not consumed, so it is left to other
                // handling.
                return false;
            default:
                return false;
        }
    }
}
