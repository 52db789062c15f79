package pelvarix;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * The Base64 salt is decoded and used directly as the AES key, so it must decode to exactly 16
     * bytes; the result is Base64 without line breaks.
     */
    public static String encrypt(String salt, String data) throws Exception {
        byte[] saltBytes = Base64Util.decode(salt, Base64.DEFAULT);

        byte[] encryptedBytes = aesEncrypt(saltBytes, data.getBytes());

        return Base64Util.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    public static byte[] aesEncrypt(byte[] raw, byte[] clear) throws Exception {

        // Only 128-bit keys are accepted; other lengths fail here before any cipher is built.
        if (raw.length != 16) {
            throw new IllegalArgumentException("Key length should be 16.");
        }

        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        // initialization vector of 16 zero bytes
        byte[] ivBytes = new byte[16];
        Arrays.fill(ivBytes, (byte)0x0);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

        return cipher.doFinal(clear);
    }

}
