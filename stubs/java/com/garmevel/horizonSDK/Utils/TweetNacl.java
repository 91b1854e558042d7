// Stand-in for the HorizonSDK's TweetNacl: NaCl crypto_sign_open, Ed25519 verification done by Bouncy Castle.
package com.garmevel.horizonSDK.Utils;

import org.bouncycastle.math.ec.rfc8032.Ed25519;

import java.util.Arrays;

public final class TweetNacl {
    /**
     * sm is the 64-byte signature followed by the message, pk the 32-byte public key. Returns a new array with the
     * message when the signature verifies, and null on any failure; it never throws.
     */
    public static byte[] crypto_sign_open(byte[] sm, byte[] pk) {
        try {
            if (sm == null || pk == null || sm.length < Ed25519.SIGNATURE_SIZE || pk.length != Ed25519.PUBLIC_KEY_SIZE)
                return null;
            int n = sm.length - Ed25519.SIGNATURE_SIZE;
            if (!Ed25519.verify(sm, 0, pk, 0, sm, Ed25519.SIGNATURE_SIZE, n))
                return null;
            return Arrays.copyOfRange(sm, Ed25519.SIGNATURE_SIZE, sm.length);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
