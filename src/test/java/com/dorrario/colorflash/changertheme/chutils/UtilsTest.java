/*
 * Checks the network and cipher helpers directly. It checks that httpGet returns the body from a
 * local server and null once that server stops, and that decrypt opens DES-CBC text it did not
 * create and gives an empty array for a wrong key or IV.
 */
package com.dorrario.colorflash.changertheme.chutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.dorrario.colorflash.changertheme.Screens;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void httpGetReturnsTheBodyOrNullWhenTheRequestFails() throws Exception {
        // With a zero-count latch, gate.await returns at once, so the server answers without
        // delay.
        HttpServer server = Screens.serve("{}".getBytes(), new ArrayList<>(), new CountDownLatch(0));
        String url = Screens.url(server, "/list");
        assertEquals("{}", HttpDesUtils.httpGet(url));
        server.stop(0);
        // The stopped server refuses the connection, and httpGet turns that failure into null
        // instead of throwing.
        assertNull(HttpDesUtils.httpGet(url));
    }

    @Test
    public void decryptGivesNothingForAWrongKeyOrIv() throws Exception {
        // Builds the ciphertext with the standard Java API. The cipher is DES in CBC mode with
        // PKCS5 padding, and the result is Base64 DEFAULT, which is the form decrypt is given.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec("testkey1".getBytes())), new IvParameterSpec("testiv12".getBytes()));
        byte[] hidden = Base64.encode(cipher.doFinal("http://127.0.0.1:1/list".getBytes()), Base64.DEFAULT);
        assertEquals("http://127.0.0.1:1/list", new String(HttpDesUtils.decrypt(hidden, "testkey1", "testiv12")));
        // With the wrong key, padding fails, and decrypt returns an empty array instead of
        // propagating the exception.
        assertEquals(0, HttpDesUtils.decrypt(hidden, "otherkey", "testiv12").length);
        // A 2-byte IV is shorter than the 8-byte DES block, so init fails and decrypt again yields
        // an empty array.
        assertEquals(0, HttpDesUtils.decrypt(hidden, "testkey1", "iv").length);
    }
}
