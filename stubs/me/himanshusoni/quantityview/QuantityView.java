/*
 * Stand-in for me.himanshusoni.quantityview.QuantityView, which no registry here serves: only the
 * members PrayerSettings calls. A minus button, the quantity and a plus button, built in code.
 */
package me.himanshusoni.quantityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuantityView extends LinearLayout {

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int oldQuantity, int newQuantity, boolean programmatically);

        void onLimitReached();
    }

    /**
     * The limits are fixed here with no setters. The library lets the app choose them through
     * setMinQuantity and setMaxQuantity.
     */
    private static final int MIN_QUANTITY = -60;
    private static final int MAX_QUANTITY = 60;
    private final TextView quantityText;
    private int quantity;
    private OnQuantityChangeListener listener;

    public QuantityView(Context context) {
        this(context, null);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        quantityText = new TextView(context);
        quantityText.setMinEms(2);
        quantityText.setGravity(Gravity.CENTER);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(quantityText);
        addView(plus);
        minus.setOnClickListener(v -> change(quantity - 1));
        plus.setOnClickListener(v -> change(quantity + 1));
        quantityText.setText(String.valueOf(quantity));
    }

    private void change(int newQuantity) {
        if (newQuantity < MIN_QUANTITY || newQuantity > MAX_QUANTITY) {
            if (listener != null) listener.onLimitReached();
            return;
        }
        int oldQuantity = quantity;
        quantity = newQuantity;
        quantityText.setText(String.valueOf(quantity));
        if (listener != null) listener.onQuantityChanged(oldQuantity, newQuantity, false);
    }

    public void setQuantity(int newQuantity) {
        int oldQuantity = quantity;
        quantity = newQuantity;
        quantityText.setText(String.valueOf(quantity));
        if (listener != null) listener.onQuantityChanged(oldQuantity, newQuantity, true);
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.listener = listener;
    }
}
