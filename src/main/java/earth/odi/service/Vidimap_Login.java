/*
 * Checks the typed ID and password locally with the signup screen's validators, then posts them in
 * a background UserLogin task. When the first UserLogin entry has Status "Y",
 * SessionManager.createLoginSession stores it, the map opens and this screen finishes. Any other
 * status, or unparsable reply text, only shows an alert and leaves the form as typed.
 */
package earth.odi.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import earth.odi.service.session.SessionManager;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.AndroidMultiPartEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with user ID and password; the reply fills the session and opens the map.
 */
public class Vidimap_Login extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private EditText mLoginUserID, mLoginUserPasswd;
    SessionManager session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_login);
        mContext = Vidimap_Login.this;
        mLoginUserID = (EditText) findViewById(R.id.LoginUserID);
        mLoginUserPasswd = (EditText) findViewById(R.id.LoginUserPasswd);
        findViewById(R.id.BtnLogin).setOnClickListener(this);
        findViewById(R.id.BtnSignup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so surrounding spaces are neither validated nor sent.
        String checkUserID = mLoginUserID.getText().toString().trim();
        String checkPasswd = mLoginUserPasswd.getText().toString().trim();
        // Sign up, or check the ID and password by the signup rules before logging in.
        if (v.getId() == R.id.BtnSignup) {
            startActivity(new Intent(mContext, Vidimap_Signup_Step1.class));
        } else if (!Vidimap_Signup_Step2.validateUserID(checkUserID)) {
            AlertUtil.messageAlert(mContext, "", "Check Your UserID (4~16)");
            mLoginUserID.requestFocus();
        } else if (!Vidimap_Signup_Step2.validatePassword(checkPasswd)) {
            AlertUtil.messageAlert(mContext, "", "Check Your Password (4~16)");
            mLoginUserPasswd.requestFocus();
        } else {
            new UserLogin().execute(checkUserID, checkPasswd);
        }
    }

    /**
     * Posts loginUserID and loginPassword to R.string.vidimap_login.
     */
    private class UserLogin extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // params holds the trimmed ID and then the password, in the order passed to execute in
            // onClick.
            return AndroidMultiPartEntity.post(mContext, getResources().getString(R.string.vidimap_login),
                    "loginUserID", params[0], "loginPassword", params[1]);
        }

        /**
         * Expects {"UserLogin":[{"Status","UserUID","UserName","UserID","UserEmail","Sns","ProfileIMG"}]}.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject UserObj = new JSONObject(result).getJSONArray("UserLogin").getJSONObject(0);
                // Only the exact text "Y" counts as success, and only element 0 of the array is
                // read.
                if (!UserObj.getString("Status").equals("Y")) {
                    AlertUtil.messageAlert(mContext, "", "Check Your UserID or Password");
                    return;
                }
                // Built on the application context rather than on this activity, which finishes a
                // few lines below.
                session = new SessionManager(getApplicationContext());
                // Arguments are positional and must follow createLoginSession's parameter order:
                // UserUID, UserName, UserEmail, Status, Sns, UserID, ProfileIMG.
                session.createLoginSession(UserObj.getString("UserUID"), UserObj.getString("UserName"),
                        UserObj.getString("UserEmail"), UserObj.getString("Status"), UserObj.getString("Sns"),
                        UserObj.getString("UserID"), UserObj.getString("ProfileIMG"));
                Intent intent = new Intent(mContext, Vidimap_Map.class);
                // finish below removes this screen, so back from the map does not return to the
                // login form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                AlertUtil.messageAlert(mContext, "", "Some problem...");
            }
        }
    }
}
