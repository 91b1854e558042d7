/*
 * Persists two playback settings, auto-play and audio mute, as strings in a private
 * SharedPreferences file and reads them back with defaults. The constructor opens the file and a
 * single shared editor; each setter writes one key and commits at once, so a later getSetting call
 * sees the new value.
 */
package earth.odi.service.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SettingManager {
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
    private static final String PREF_NAME = "SettingHivePref";

    /**
     * Preference key for the auto-play flag; getSetting also uses it as the map key.
     */
    public static final String SET_AUTO_PLAY = "Y";

    public static final String SET_AUDIO_MUTE = "N";



    // Constructor
    public SettingManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }



    public void setVideoAutoPlay(String Status){
        editor.putString(SET_AUTO_PLAY, Status);
        editor.commit();
    }

    public void setAudioMute(String Status){
        editor.putString(SET_AUDIO_MUTE, Status);
        editor.commit();
    }



    /**
     * Get stored settings
     * */
    public HashMap<String, String> getSetting(){
        // Keyed by the same constants; an unset auto-play reads as "Y" and an unset mute as "N".
        HashMap<String, String> set = new HashMap<String, String>();
        // video auto play
        set.put(SET_AUTO_PLAY, pref.getString(SET_AUTO_PLAY, "Y"));

        // audio mute
        set.put(SET_AUDIO_MUTE, pref.getString(SET_AUDIO_MUTE, "N"));

        // return settings
        return set;
    }


}
