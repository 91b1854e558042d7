package earth.odi.service.util;

import android.content.Context;

import earth.odi.service.Vidimap_MypageMain;

/** A tap on "@user" opens that user's page with extra "UID" = the word without '@'. */
public class CalloutLink extends Hashtag {
    public CalloutLink(Context context) {
        super(context, Vidimap_MypageMain.class, "UID");
    }
}
