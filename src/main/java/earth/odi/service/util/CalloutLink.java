/*
 * Makes an @-mention clickable: onClick takes the span's text minus its first character, and a
 * background task searches the server for it. Back on the main thread, the reply's SearchList is
 * scanned and the first matching person row opens that user's page. A reply that is not the
 * expected JSON, including post's error text, ends in the catch, and nothing opens.
 */
package earth.odi.service.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import earth.odi.service.R;
import earth.odi.service.Vidimap_MypageMain;
import earth.odi.service.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A tap on "@user" looks the login id up (vidimap_search, its user rows) and opens that user's page with extra "UID". */
public class CalloutLink extends ClickableSpan {
    private final Context mContext;

    public CalloutLink(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        // The +1 skips the '@', so a span over "@ann" searches for "ann".
        new FindUser().execute(text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString());
    }

    private class FindUser extends AsyncTask<String, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs in that order, so
         * the match compares against the searched word.
         */
        private String mUserID;

        @Override
        protected String doInBackground(String... params) {
            mUserID = params[0];
            // String.valueOf turns a missing uid into the text "null" rather than leaving CUID
            // out.
            return AndroidMultiPartEntity.post(mContext, mContext.getResources().getString(R.string.vidimap_search),
                    "CUID", String.valueOf(new SessionManager(mContext).getUserDetails().get("uid")), "KEYWORD", mUserID);
        }

        /** Opens the page of the user row whose login id is the tapped one; nothing when there is none. */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONArray SearchArray = new JSONObject(result).getJSONArray("SearchList");
                for (int i = 0; i < SearchArray.length(); i++) {
                    JSONObject SearchObj = SearchArray.getJSONObject(i);
                    // The search can return other row types and partial matches. Only a "P" row
                    // whose id is the same, ignoring case, counts.
                    if (SearchObj.getString("TYPE").equals("P") && SearchObj.getString("USERID").equalsIgnoreCase(mUserID)) {
                        // FLAG_ACTIVITY_NEW_TASK lets the start work even when mContext is not an
                        // activity.
                        mContext.startActivity(new Intent(mContext, Vidimap_MypageMain.class)
                                .putExtra("UID", SearchObj.getString("UID")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        // Stops at the first match, so at most one page opens.
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
