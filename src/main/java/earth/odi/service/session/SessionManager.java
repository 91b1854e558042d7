package earth.odi.service.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import earth.odi.service.Vidimap_Login;

import java.util.HashMap;

/**
 * Keeps the login session in the private "AndroidHivePref" preferences file. Every setter commits
 * synchronously, so the value is on disk when the call returns.
 */
public class SessionManager {
    String TAG = this.getClass().getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "AndroidHivePref";

    /**
     * Only this flag decides isLoggedIn. User fields can stay stored while it is false, for
     * example after setIsLogin(false).
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * These key names are also the keys of the map returned by getUserDetails.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_NAME = "name";
    public static final String KEY_STATUS = "status";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_SNS = "sns";
    public static final String KEY_ID = "id";
    public static final String KEY_PROFILE_IMG = "profile_img";
    public static final String KEY_LAT = "0.0";
    public static final String KEY_LON = "lon";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // MODE_PRIVATE: only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is shared by all setters, so each commit also writes any puts still pending
        // from earlier calls.
        editor = pref.edit();
    }


    /**
     * Writes the flag and all user fields in one commit, so a reader never sees the flag set
     * without the fields. The location keys are not touched here.
     */
    public void createLoginSession(String UID, String Name, String Mail, String Status, String Sns, String ID, String ProfileIMG) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing id in pref
        editor.putString(KEY_UID, UID);

        // Storing name in pref
        editor.putString(KEY_NAME, Name);

        // Storing status in pref
        editor.putString(KEY_STATUS, Status);

        // Storing email in pref
        editor.putString(KEY_EMAIL, Mail);

        // Storing sns in pref
        editor.putString(KEY_SNS, Sns);

        // Storing account id in pref
        editor.putString(KEY_ID, ID);

        // Storing profile image in pref
        editor.putString(KEY_PROFILE_IMG, ProfileIMG);

        // commit changes
        editor.commit();
    }

    public void setIsLogin(boolean STATUS){
        editor.putBoolean(IS_LOGIN, STATUS);
        editor.commit();
    }

    public void setLoginUID(String UID){
        editor.putString(KEY_UID, UID);
        editor.commit();
    }

    public void setLoginNAME(String NAME){
        editor.putString(KEY_NAME, NAME);
        editor.commit();
    }

    public void setLoginEMAIL(String EMAIL){
        editor.putString(KEY_EMAIL, EMAIL);
        editor.commit();
    }

    public void setLoginSTATUS(String STATUS){
        editor.putString(KEY_STATUS, STATUS);
        editor.commit();
    }

    public void setLoginSNS(String SNS){
        editor.putString(KEY_SNS, SNS);
        editor.commit();
    }

    public void setLoginID(String ID){
        editor.putString(KEY_ID, ID);
        editor.commit();
    }

    public void setLoginPROFILE_IMG(String PROFILE_IMG){
        editor.putString(KEY_PROFILE_IMG, PROFILE_IMG);
        editor.commit();
    }

    /**
     * Coordinates are stored as strings, and the caller does any parsing.
     */
    public void setLastLocationLat(String LAT){
        editor.putString(KEY_LAT, LAT);
        editor.commit();
    }

    public void setLastLocationLon(String LON){
        editor.putString(KEY_LON, LON);
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, Vidimap_Login.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity, in a task of its own
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Staring Login Activity
            _context.startActivity(i);


        }

    }


    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Every key is always present in the returned map. A value that was never stored comes
        // back as null.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user id no
        user.put(KEY_UID, pref.getString(KEY_UID, null));

        // user status
        user.put(KEY_STATUS, pref.getString(KEY_STATUS, null));

        // user sns
        user.put(KEY_SNS, pref.getString(KEY_SNS, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // user account id
        user.put(KEY_ID, pref.getString(KEY_ID, null));

        // user photo url
        user.put(KEY_PROFILE_IMG, pref.getString(KEY_PROFILE_IMG, null));

        // last location latitude
        user.put(KEY_LAT, pref.getString(KEY_LAT, null));

        // last location longitude
        user.put(KEY_LON, pref.getString(KEY_LON, null));

        // return user
        return user;
    }
    /**
     * Clear session details
     * */
    public void logoutUser(){

        // Clearing all data from Shared Preferences
        editor.clear();
        // The commit is synchronous and runs before the login screen starts, so that screen
        // already sees isLoggedIn false. clear() empties this whole file, including the last
        // location.
        editor.commit();
        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, Vidimap_Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity, in a task of its own
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }


    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // Defaults to false, so a fresh install or a cleared session counts as logged out.
        return pref.getBoolean(IS_LOGIN, false);
    }
}
