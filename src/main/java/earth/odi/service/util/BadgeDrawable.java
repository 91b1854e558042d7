/*
 * Draws a count badge over its bounds, sized from 10sp text so it scales with the user's font
 * setting. setCount stores the text and asks for a redraw. draw places a circle whose radius is
 * 0.8 of the text size in the top-right corner and centres the text in it.
 */
package earth.odi.service.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A count in a small red circle at the top right of its bounds; nothing for "" or "0". */
public class BadgeDrawable extends Drawable {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCount = "";

    public BadgeDrawable(Context context) {
        mBadgePaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCount.isEmpty() || mCount.equals("0")) {
            return;
        }
        Rect bounds = getBounds();
        // At scaledDensity 2 the text is 20px, so the radius is 16px and the circle spans 32px.
        float radius = mTextPaint.getTextSize() * 0.8f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, mBadgePaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on cy.
        canvas.drawText(mCount, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }

    public void setCount(String count) {
        // null becomes "", so draw's isEmpty check never meets null.
        mCount = count == null ? "" : count;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the badge is painted and the rest of the bounds stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
