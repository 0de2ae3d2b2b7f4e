/*
 * Derives keyLength bytes by PBKDF2 with HMAC-SHA1, using the password as the HMAC key and the
 * UTF-8 bytes of stored as the salt. Each 20-byte block i is the XOR of U1 to Un, where U1 =
 * HMAC(stored || big-endian i), each later U = HMAC(previous U), and n = iterations. The blocks
 * are joined and cut to length; keyLength 32 needs ceil(32/20) = 2 blocks, 40 bytes in total, and
 * the first 32 are kept.
 */
package co.taltevio.weltalia.helpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CPbkdf2 {

    public static byte[] derive(String password, String stored, final int iterations, final int keyLength) {

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            final int hLen = 20;//we use sha1 here

            double limit = Math.pow(2, 32) - 1;
            if (keyLength > limit * hLen) {
                System.out.println("derived key too long");
            } else {
                // Block indexes start at 1, as the PBKDF2 scheme requires.
                final int length = (int)Math.ceil(((double)keyLength) / hLen);

                for (int i = 1; i <= length; i++) {
                    output.write(computeBlock(password, stored, iterations, i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final byte[] result = new byte[keyLength];
        System.arraycopy(output.toByteArray(), 0, result, 0, result.length);
        return result;
    }

    private static byte[] computeBlock(final String password, final String stored,
    final int iterations, final int i) throws Exception {

        final SecretKeySpec key = new SecretKeySpec(password.getBytes("UTF-8"), "HmacSHA1");
        final Mac mac = Mac.getInstance(key.getAlgorithm());
        mac.init(key);
        byte[] u = null;
        byte[] result = null;

        for (int j = 0; j < iterations; j++) {
            if (j == 0) {
                final byte[] staredBytes = stored.getBytes("UTF-8");
                final byte[] intBytes = intToBytes(i);
                final byte[] start = new byte[staredBytes.length + intBytes.length];
                //insert stored bytes
                System.arraycopy(staredBytes, 0, start, 0, staredBytes.length);
                //append i bytes to the end
                System.arraycopy(intBytes, 0, start, staredBytes.length, intBytes.length);

                u = mac.doFinal(start);
                mac.reset();

                // result starts as U1. Each later doFinal returns a new array, so the XOR into
                // result leaves u untouched.
                result = u;
            } else {
                u = mac.doFinal(u);
                mac.reset();

                //xor the bytes and assign in result
                for (int k = 0; k < result.length; k++) {
                    result[k] ^= u[k];
                }
            }
        }
        return result;
    }

    /**
     * Writes the block index as four big-endian bytes, so i = 1 becomes 00 00 00 01.
     */
    private static byte[] intToBytes(final int value) {
        final ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
        b.putInt(value);

        return b.array();
    }
}
