/*
 * Stand-in for com.tooltip.Tooltip, which no registry here serves: only the members the first-run
 * tour in PrayerTimes calls. Shows its text next to the anchor in a popup window.
 */
package com.tooltip;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        TextView textView = new TextView(builder.anchor.getContext());
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        if (builder.typeface != null) textView.setTypeface(builder.typeface);
        int padding = (int) builder.padding;
        textView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.backgroundColor);
        background.setCornerRadius(builder.cornerRadius);
        textView.setBackground(background);
        textView.setOnClickListener(builder.onClickListener);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(builder.cancelable);
        popupWindow.setFocusable(builder.cancelable);
        // PopupWindow calls this once, whether dismiss() or a touch outside closed it.
        if (builder.onDismissListener != null) {
            popupWindow.setOnDismissListener(builder.onDismissListener::onDismiss);
        }
        // Only Gravity.TOP is placed above the anchor; every other gravity drops below it. The
        // com.tooltip library places START, END, LEFT and RIGHT tooltips beside the anchor
        // instead.
        if (builder.gravity == Gravity.TOP) {
            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAsDropDown(builder.anchor, 0, -builder.anchor.getHeight() - textView.getMeasuredHeight());
        } else {
            popupWindow.showAsDropDown(builder.anchor);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private CharSequence text = "";
        private boolean cancelable;
        private Typeface typeface;
        private int backgroundColor = 0xFF000000;
        private int textColor = 0xFFFFFFFF;
        private float padding;
        private float cornerRadius;
        private int gravity = Gravity.BOTTOM;
        private View.OnClickListener onClickListener;
        private OnDismissListener onDismissListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setPadding(float padding) {
            this.padding = padding;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this);
        }
    }
}
