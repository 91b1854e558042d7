/*
 * A clickable span for a hashtag that opens the search-result feed for it.
 */
package earth.odi.service.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import earth.odi.service.Vidimap_Search_Result_Feed;

/** A tap on "#tag" opens the tag's feed with extra "TAG" = the tag without '#'. */
public class Hashtag extends ClickableSpan {
    private final Context mContext;

    public Hashtag(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        // Skips the span's first character, so a span over "#sunset" sends "sunset". The span must
        // therefore start at the '#'.
        String word = text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString();
        // The new-task flag lets the start work even from a context that is not an activity.
        mContext.startActivity(new Intent(mContext, Vidimap_Search_Result_Feed.class).putExtra("TAG", word).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
