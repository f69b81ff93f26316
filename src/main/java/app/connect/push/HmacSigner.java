/*
 * Computes an HMAC-SHA256 of a base string under a text key and returns it as a hex string;
 * RequestQueue uses it to sign its request authorization.
 */
package app.connect.push;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacSigner {
    public static String computeSignature(String key, String baseString) throws SignatureException {
        String result;
        try {
            // The key and the message are both turned into bytes with the platform default
            // charset.
            byte[] keyBytes = key.getBytes();
            Key signingKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(baseString.getBytes());
            // The 32-byte MAC becomes a hex string through StringUtils.toHex.
            result = StringUtils.toHex(rawHmac);

        } catch (NoSuchAlgorithmException e) {
            // Checked crypto exceptions are rethrown as SignatureException, so callers handle a
            // single exception type.
            throw new SignatureException("error building signature, no such algorithm in device "+"HmacSHA256");
        } catch (InvalidKeyException e) {
            throw new SignatureException("error building signature, invalid key "+"HmacSHA256");
        }

        return result;
    }
}
