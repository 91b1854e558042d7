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
    private final Class<?> mTarget;
    private final String mKey;

    public Hashtag(Context context) {
        this(context, Vidimap_Search_Result_Feed.class, "TAG");
    }

    Hashtag(Context context, Class<?> target, String key) {
        mContext = context;
        mTarget = target;
        mKey = key;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        String word = text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString();
        mContext.startActivity(new Intent(mContext, mTarget).putExtra(mKey, word).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
