/*
 * Uploads 20000 seeded random bytes as a temporary .jpg through OSSUpload, using a token from the
 * given address, and waits for onSuccess to return the object key. The key must follow the pattern
 * "task/" plus a year/month/day path plus a 36-character UUID-style name plus ".jpg". Bytes
 * downloaded from the store under that key must match what was uploaded.
 */
package com.eldetec.android.oss;

import com.alritia.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OSSUploadTest {

    /**
     * Stays null until onSuccess runs, and the waitFor below polls it.
     */
    private String uploadedKey;

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void uploadedFileIsHeldByTheStore() throws Exception {
        byte[] bytes = new byte[20000];
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }

        // init must come before request, since it supplies the context and the address the token
        // comes from.
        OSSUpload.getUpload().init(RuntimeEnvironment.getApplication(),
                "https://api.app.example/common/alioss/distribute_token.htm");
        OSSUpload.getUpload().request("task", file.getPath(), new OSSUpload.OnOSSUploadCallbac() {
            @Override
            public void onProgress(long currentSize, long totalSize, int progress) {
            }

            @Override
            public void onSuccess(String key) {
                uploadedKey = key;
            }

            // A failure leaves uploadedKey null, so waitFor is what ends the test.
            @Override
            public void onFailure() {
            }
        });
        TestSupport.waitFor(() -> uploadedKey != null);

        // The key is also the assertion message, so a mismatch shows the actual key.
        assertTrue(uploadedKey, uploadedKey.matches("task/\\d{4}/\\d{2}/\\d{2}/[0-9a-f-]{36}\\.jpg"));
        try (InputStream in = new URL("https://img-alritia.oss-cn-shanghai.aliyuncs.com/" + uploadedKey).openStream()) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) stored.write(buffer, 0, n);
            assertArrayEquals(bytes, stored.toByteArray());
        }
    }
}
