/*
 * Models a followed user as a Spyglass mention, so the mention text, the suggestion id and the
 * parcel form all come from the three strings fixed at construction. PersonLoader fetches the
 * session user's following list once, in the background, and fills its own list only when that
 * request returns. Until then, or for good if the fetch fails, getSuggestions gives an empty list.
 * Suggestions are a case-insensitive prefix match on USER_ID over that list.
 */
package earth.odi.service.data.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import earth.odi.service.R;
import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AndroidMultiPartEntity;

/** A user who can be @-mentioned; the mention text is "@" + USER_ID. */
public class Person implements Mentionable {
    /**
     * Leaves the object only as the suggestion id's hash and in the parcel.
     */
    private final String mUID;
    private final String mUserID;
    private final String mPictureURL;

    public Person(String UID, String userID, String pictureURL) {
        mUID = UID;
        mUserID = userID;
        mPictureURL = pictureURL;
    }

    /**
     * Returns the USER_ID, since the model holds no other name.
     */
    public String getFullName() {
        return mUserID;
    }

    public String getPictureURL() {
        return mPictureURL;
    }

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        // Only NONE is told apart, and every other display mode gets the same @-prefixed text.
        return mode == MentionDisplayMode.NONE ? "" : "@" + mUserID;
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        // A backspace into the mention removes it whole rather than letter by letter.
        return MentionDeleteStyle.FULL_DELETE;
    }

    @Override
    public int getSuggestibleId() {
        // Comes from the UID string's hash, so the same UID always gives the same id across
        // instances.
        return mUID.hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return mUserID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of UID, user id and picture URL must match the read order in CREATOR.
        dest.writeString(mUID);
        dest.writeString(mUserID);
        dest.writeString(mPictureURL);
    }

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the three reads land in the
            // constructor's UID, userID, pictureURL order.
            return new Person(in.readString(), in.readString(), in.readString());
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /** Loads the people the session user follows, then offers those whose USER_ID starts with the typed word. */
    public static class PersonLoader {
        /**
         * Filled once, in onPostExecute.
         */
        private final List<Person> mPeople = new ArrayList<Person>();

        public PersonLoader(final Context context) {
            new AsyncTask<Void, Void, List<Person>>() {
                @Override
                protected List<Person> doInBackground(Void... params) {
                    List<Person> people = new ArrayList<Person>();
                    // The session's uid is sent as both UID and CUID, along with the session's id.
                    HashMap<String, String> user = new SessionManager(context).getUserDetails();
                    try {
                        // The reply must be a JSON object with a FollowingList array. An error
                        // text returned by post fails to parse and ends in the catch.
                        JSONArray list = new JSONObject(AndroidMultiPartEntity.post(context, context.getResources().getString(R.string.vidimap_mypage_following),
                                "UID", user.get("uid"), "CUID", user.get("uid"), "USERID", user.get("id"))).getJSONArray("FollowingList");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            // A row missing UID, USER_ID or PROFILE_IMG throws and stops the loop,
                            // but the people added before it are still returned.
                            people.add(new Person(obj.getString("UID"), obj.getString("USER_ID"), obj.getString("PROFILE_IMG")));
                        }
                    } catch (Exception e) {
                        // No connection or a bad reply (an error text, not JSON): no suggestions.
                        e.printStackTrace();
                    }
                    return people;
                }

                @Override
                protected void onPostExecute(List<Person> people) {
                    // Runs on the main thread after the fetch, so the list is appended to once per
                    // loader.
                    mPeople.addAll(people);
                }
            }.execute();
        }

        public List<Person> getSuggestions(QueryToken queryToken) {
            // Both sides are lower-cased, so "AN" matches "anna". An empty keyword matches
            // everyone.
            String prefix = queryToken.getKeywords().toLowerCase();
            List<Person> suggestions = new ArrayList<Person>();
            for (Person person : mPeople) {
                if (person.mUserID.toLowerCase().startsWith(prefix)) {
                    suggestions.add(person);
                }
            }
            // Keeps the loaded order, with no sorting or cap.
            return suggestions;
        }
    }
}
