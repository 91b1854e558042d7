/*
 * Checks that HorizonSDK.init rejects keys that fail verification, throwing "Invalid API key" and
 * staying uninitialized. One key is a well-formed signature made with a fresh random Ed25519
 * secret key, so it comes from the wrong signer. The others are a copy of it with one bit flipped,
 * text that is not Base64, and the app's horizonsdk_key resource.
 */
package com.garmevel.horizonSDK;

import android.util.Base64;

import org.bouncycastle.math.ec.rfc8032.Ed25519;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HorizonSDKTest {
    /**
     * Passes only if init throws exactly this message and the SDK stays uninitialized. fail throws
     * an AssertionError, which is not a RuntimeException, so an accepted key is not swallowed by
     * the catch.
     */
    private static void refused(String key) {
        try {
            HorizonSDK.init(RuntimeEnvironment.getApplication(), key);
            fail("accepted " + key);
        } catch (RuntimeException e) {
            assertEquals("Invalid API key", e.getMessage());
        }
        assertFalse(HorizonSDK.initialized());
    }

    @Test
    public void keysThatDoNotVerifyAgainstTheSdkKeyAreRefused() {
        byte[] secret = new byte[Ed25519.SECRET_KEY_SIZE];
        new SecureRandom().nextBytes(secret);
        byte[] message = "earth.odi.service|CU|android".getBytes(StandardCharsets.UTF_8);
        // The layout is the signature followed by the message bytes. sign writes the signature at
        // offset 0, and arraycopy appends the message after it.
        byte[] signed = new byte[Ed25519.SIGNATURE_SIZE + message.length];
        Ed25519.sign(secret, 0, message, 0, message.length, signed, 0);
        System.arraycopy(message, 0, signed, Ed25519.SIGNATURE_SIZE, message.length);

        refused(Base64.encodeToString(signed, Base64.NO_WRAP));
        // Flipping the last bit changes the message part, so the signature no longer matches it.
        signed[signed.length - 1] ^= 1;
        refused(Base64.encodeToString(signed, Base64.NO_WRAP));
        refused("not*base64!");
        refused(RuntimeEnvironment.getApplication().getString(earth.odi.service.R.string.horizonsdk_key));
    }
}
