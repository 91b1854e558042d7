/*
 * A clickable span that keeps ClickableSpan's link colour and overrides only the underline.
 */
package earth.odi.service.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A link span whose underline is chosen by the caller, who supplies onClick. */
public abstract class MySpannable extends ClickableSpan {
    private final boolean isUnderline;

    public MySpannable(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and turns the underline on, and the next line turns it off
        // when asked.
        super.updateDrawState(ds);
        ds.setUnderlineText(isUnderline);
    }
}
