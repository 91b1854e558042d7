/*
 * Starts the SDK only with a valid signed API key, and loads the watermark resources that other
 * code reads from HorizonSDKInt's static fields. init first runs validateApiKey, which opens the
 * key's signature with a built-in public key, then checks the package name and the key type. Only
 * after that does it fill the watermark fields and set the one-time flag that initialized()
 * reports. Calling init a second time throws, and so does any key or resource failure.
 */
package com.garmevel.horizonSDK;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.garmevel.horizonSDK.Utils.TweetNacl;
import com.garmevel.horizonSDK.Utils.Utils;

import java.util.Date;

public final class HorizonSDK {
    /**
     * Set only as the last step of a successful init, so a throw anywhere before it leaves this
     * false.
     */
    private static boolean sdkInitialized = false;

    public static void init(Context context, String apiKey) {
        if (sdkInitialized)
            throw new RuntimeException("Already initialized");
        // Runs before any resource is loaded, so a rejected key leaves every HorizonSDKInt
        // watermark field untouched.
        validateApiKey(apiKey, context);
        Log.i("HorizonSDK", "Starting HorizonSDK (debug:false)");

        HorizonSDKInt.WATERMARK_DRAWABLE = context.getResources().getDrawable(R.drawable.hvt_watermark);
        if (HorizonSDKInt.WATERMARK_DRAWABLE == null) {
            throw new RuntimeException("The hvt_watermark property does not point to a valid drawable");
        }

        HorizonSDKInt.WATERMARK_BTMP = BitmapFactory.decodeResource(context.getResources(), R.drawable.hvt_watermark);
        HorizonSDKInt.WATERMARK_SCALE = Utils.getFloatFromDimension(context, R.dimen.hvt_watermark_scale);
        HorizonSDKInt.WATERMARK_OPACITY = Utils.getFloatFromDimension(context, R.dimen.hvt_watermark_opacity);

        sdkInitialized = true;
    }

    private static void validateApiKey(String apiKey, Context context) {
        byte[] pk;
        byte[] signed;
        try {
            // A malformed Base64 key throws inside this try and is reported as an invalid key.
            pk = Base64.decode("AbnXzpWBT6bHT4V3l7gBjVfs1uuWsjEa4FYr8sntFCM=", Base64.DEFAULT);
            signed = Base64.decode(apiKey, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException("Invalid API key");
        }
        // crypto_sign_open returns the signed message only when the signature matches pk, and null
        // otherwise.
        byte[] opened = TweetNacl.crypto_sign_open(signed, pk);
        if (opened == null) {
            throw new RuntimeException("Invalid API key");
        }
        String autoTokenStr = new String(opened);
        // The opened payload is "|"-separated: package name, key type, then a third field whose
        // meaning depends on the type.
        String[] apiSeg = autoTokenStr.split("\\|");
        if (apiSeg.length < 2)
            throw new RuntimeException("Malformed API key");

        String keyAppPid = apiSeg[0];
        String keyType = apiSeg[1];
        if (!keyAppPid.equals(context.getPackageName()))
            throw new RuntimeException("App id does not match");

        switch (keyType) {
            case "DEV":
                if (apiSeg.length != 3)
                    throw new RuntimeException("Malformed API key");
                // The third field is a creation time in seconds, and a non-numeric value throws
                // NumberFormatException. Expiry is 30 days later: created at 1,000,000 s gives an
                // expiry of 1,000,000,000 + 2,592,000,000 = 3,592,000,000 ms.
                long devKeyCreatedAt = Long.parseLong(apiSeg[2]);
                Date expirationDate = new Date(devKeyCreatedAt * 1000 + 1000L * 60 * 60 * 24 * 30);
                Date today = new Date();
                if (today.after(expirationDate))
                    throw  new RuntimeException("Development key expired");
                // Integer division truncates, so 29.9 days left logs 29.
                Log.d("HorizonSDK", String.format("Development key detected. Days remaining: %d",
                        (expirationDate.getTime() - today.getTime()) / (1000L * 60 * 60 * 24)));
                break;
            // These types have no expiry check, but the third field must be exactly "android".
            case "CU":
            case "NO":
                if (apiSeg.length != 3)
                    throw new RuntimeException("Malformed API key");
                if (!apiSeg[2].equals("android"))
                    throw new RuntimeException("API key not compatible with Android");
                break;
            default:
                throw new RuntimeException("Unknown API key type");
        }
    }

    protected  static boolean initialized() {
        return sdkInitialized;
    }
}
