// Stand-in for android-maps-utils IconGenerator: draws a content view (with an optional text) on a background into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;
    private TextView textView;

    /**
     * Starts empty and unstyled, unlike the library, whose constructor inflates a default text
     * bubble.
     */
    public IconGenerator(Context context) { container = new FrameLayout(context); }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        // The library finds its text view by id amu_text instead.
        textView = contentView instanceof TextView ? (TextView) contentView : null;
    }

    public void setTextAppearance(int resId) { if (textView != null) textView.setTextAppearance(resId); }
    public void setBackground(Drawable background) { container.setBackground(background); }

    public Bitmap makeIcon(String text) {
        if (textView != null) textView.setText(text);
        return makeIcon();
    }

    public Bitmap makeIcon() {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int w = Math.max(1, container.getMeasuredWidth()), h = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
