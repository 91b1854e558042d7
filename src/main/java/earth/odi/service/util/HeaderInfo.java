/*
 * Builds a comma-separated user agent string from the app name, package name and version, Android
 * release, SDK level and device model.
 */
package earth.odi.service.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import earth.odi.service.R;

public class HeaderInfo {
    public HeaderInfo() {
    }

    public String getUserAgent(Context context){
        PackageInfo pi = null;

        try {
            // Flag 0 requests no extra package details; only versionName and packageName are read.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String appVersion = pi.versionName;
        String packageName = pi.packageName;

        //앱의 이름출력
        String appName = context.getResources().getString(R.string.app_name);
        int currentapiVersion = Build.VERSION.SDK_INT; //안드로이드 버전
        String androidOS = Build.VERSION.RELEASE; // 기기 버전
        String Device = Build.MODEL; // 기기 모델명

        // Example result: "MyApp, Android, com.example, 1.0, 11, 30, ModelX".
        String UserAgent = appName+", Android, "+packageName+", "+appVersion+", "+androidOS+", "+currentapiVersion+", "+Device;

        return UserAgent;
    }

    private boolean mHasAudio = true;

}
