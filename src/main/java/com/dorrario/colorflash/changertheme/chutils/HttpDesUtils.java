/*
 * Two standalone helpers. The first is a blocking HTTP GET that returns the response body as a
 * UTF-8 string. The second turns Base64 text into plain bytes using DES in CBC mode with PKCS5
 * padding. Both swallow failures and signal them through the return value, null from httpGet and
 * an empty array from decrypt, so callers must check for those.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class HttpDesUtils {


    /**
     * Blocks the calling thread until the whole body is read. On Android's main thread the network
     * call is refused, the exception is caught, and the result is null.
     */
    public static String httpGet(String path) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            // Only the connect timeout is set, to 3000 ms; reading the body has no timeout of its
            // own here.
            conn.setConnectTimeout(3000);
            // getInputStream sends the request. An HTTP error status makes it throw, which lands
            // in the catch and returns null.
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            conn.getResponseCode();
            byte[] buffer = new byte[1024];
            int len = -1;
            // Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
                baos.flush();
            }
            baos.close();
            bis.close();
            result = baos.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    private static byte[] desDecrypt(String key, byte[] input, String iv) throws Exception {
        try {
            // 从原始密钥数据创建一个DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 创建一个密钥工厂,然后用它把DESKeySpec对象转换成
            // 一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // 用密钥初始化Cipher对象
            IvParameterSpec mIvParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, securekey,mIvParameterSpec);// 真正开始解密操作
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }
    public static byte[] decrypt(byte[] buffer, String key, String iv) {
        try {
            // Malformed Base64 throws IllegalArgumentException. A wrong key or IV that fails the
            // padding check also throws. Both are caught and turned into an empty array.
            return desDecrypt(key, Base64.decode(buffer,Base64.DEFAULT), iv);
        } catch (Exception e) {
            return new byte[0];
        }
    }


}
