/*
 * Picks the first real screen from SessionManager.isLoggedIn and finishes right after starting it,
 * so back from that screen does not return here; no layout is ever set.
 */
package earth.odi.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import earth.odi.service.session.SessionManager;

/**
 * The launcher: opens the map when a session exists, else the login screen, and closes itself.
 */
public class Vidimap_Intro extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager session = new SessionManager(this);
        startActivity(new Intent(this, session.isLoggedIn() ? Vidimap_Map.class : Vidimap_Login.class));
        finish();
    }
}
