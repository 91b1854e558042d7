/*
 * Shows and edits two stored playback switches and links to the password and profile screens. Both
 * checkboxes start from SettingManager's stored values and write back on every change. The five
 * clickable views share one onClick that tells them apart by id, and logging out goes through
 * SessionManager before this screen closes.
 */
package earth.odi.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import earth.odi.service.session.SessionManager;
import earth.odi.service.session.SettingManager;

import java.util.HashMap;

/***
 * Settings: video auto-play and mute, change password, edit profile, log out
 */
public class Vidimap_Setting extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    SessionManager session;
    SettingManager setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_setting);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("");
        session = new SessionManager(this);
        session.checkLogin();
        setting = new SettingManager(this);
        HashMap<String, String> set = setting.getSetting();
        CheckBox mAutoPlay = (CheckBox) findViewById(R.id.AutoPlay);
        // Only the exact "Y" checks the box; a missing or other value shows it unchecked.
        mAutoPlay.setChecked("Y".equals(set.get(SettingManager.SET_AUTO_PLAY)));
        // Attached after setChecked, so showing the stored value does not write it back.
        mAutoPlay.setOnCheckedChangeListener(this);
        CheckBox mAudioMute = (CheckBox) findViewById(R.id.AudioMute);
        mAudioMute.setChecked("Y".equals(set.get(SettingManager.SET_AUDIO_MUTE)));
        mAudioMute.setOnCheckedChangeListener(this);
        for (int id : new int[]{R.id.GoBack, R.id.toolbar_title, R.id.ChangePassword, R.id.EditProfile, R.id.Logout}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Stores "Y" or "N" as the readers of SettingManager expect.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only the two boxes register this listener, so any box that is not AutoPlay is AudioMute.
        if (v.getId() == R.id.AutoPlay) {
            setting.setVideoAutoPlay(isChecked ? "Y" : "N");
        } else {
            setting.setAudioMute(isChecked ? "Y" : "N");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title:
            case R.id.GoBack:
                onBackPressed();
                break;
            case R.id.ChangePassword:
                startActivity(new Intent(this, Vidimap_Setting_Password.class));
                break;
            case R.id.EditProfile:
                startActivity(new Intent(this, Vidimap_Setting_Profile.class));
                break;
            case R.id.Logout:
                // finish follows so this settings screen does not stay open after logout.
                session.logoutUser();
                finish();
                break;
        }
    }
}
