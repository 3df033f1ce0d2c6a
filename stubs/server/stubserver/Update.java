/*
 * Part of the stand-in server (StubServer): the app's update. The init data (data.json "init")
 * announces the newest Android version (androidVersionCode, androidVersionName,
 * androidVersionContent) and androidDownload, the URL of its app file. This part serves that file
 * at the URL's path on every API host: bytes made from the announced version (no file in the
 * repo), the same on every request.
 */
package stubserver;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stubserver.StubServer.Reply;

final class Update {

    /** The app file's size: enough for the download to report its progress several times. */
    static final int SIZE = 200 * 1024;

    @SuppressWarnings("unchecked")
    static Map<String, Object> init() {
        return (Map<String, Object>) StubServer.data.get("init");
    }

    /** Serves the app file at the path of the init data's androidDownload. */
    static void register() {
        StubServer.FILES.put(URI.create(String.valueOf(init().get("androidDownload"))).getPath(), req -> appFile());
    }

    /** The app file of the announced version: SHA-256 blocks of "alritia <code> <name> <block>". */
    static Reply appFile() {
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-256");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer file = ByteBuffer.allocate(SIZE);
        for (int block = 0; file.hasRemaining(); block++) {
            byte[] bytes = sha.digest(("alritia " + init().get("androidVersionCode") + " " + init().get("androidVersionName")
                    + " " + block).getBytes(UTF_8));
            file.put(bytes, 0, Math.min(bytes.length, file.remaining()));
        }
        return new Reply(200, "application/vnd.android.package-archive", file.array(), Map.of());
    }
}
