/*
 * Part of the stand-in server (StubServer): the audio albums of the home tab's 音频 and their tracks
 * (data.json "audioAlbums" and "audioTracks"; an album's tracks only for a user of its roles who
 * has paid for it), a track's favourite (the user's "favorite:audio" marks), its article with PPT
 * pages, and the audio files that the tracks' audioFile URLs name, served as bytes made from the
 * track.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Request;
import static stubserver.StubServer.ROUTES;
import static stubserver.StubServer.byId;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.param;

final class Audio {

    static void register() {
        ROUTES.put("/audio/index.htm", Audio::index);
        ROUTES.put("/audio/content_list.htm", Audio::contentList);
        ROUTES.put("/audio/detail.htm", req -> ok(track(Accounts.user(req), opened(req, byId("audioTracks", id(req))))));
        ROUTES.put("/audio/article.htm", Audio::article);
        ROUTES.put("/favorite/audio_content.htm", Audio::favorite);
    }

    /** The albums, a page at a time, with whether the user may open them without paying. */
    static Map<String, Object> index(Request req) {
        Map<String, Object> user = Accounts.user(req);
        List<Map<String, Object>> albums = new ArrayList<>();
        for (Map<String, Object> album : StubServer.list("audioAlbums")) {
            albums.add(album(user, album));
        }
        return StubServer.paged(albums, req);
    }

    /** An album as the lists show it, with whether the user may open it without paying. */
    static Map<String, Object> album(Map<String, Object> user, Map<String, Object> album) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (String field : new String[] {"id", "title", "pic", "accessRole"}) {
            view.put(field, album.get(field));
        }
        view.put("price", String.valueOf(Content.price(album)));
        view.put("isPay", Content.isPay(user, "audioAlbum", album));
        return view;
    }

    /** An album with its tracks in their order, for a user of its roles who has paid for it. */
    static Map<String, Object> contentList(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> album = opened(user, byId("audioAlbums", id(req)));
        List<Map<String, Object>> tracks = new ArrayList<>();
        for (Map<String, Object> track : StubServer.list("audioTracks")) {
            if (String.valueOf(track.get("audioAlbumId")).equals(String.valueOf(album.get("id")))) {
                tracks.add(track(user, track));
            }
        }
        tracks.sort(Comparator.comparingLong(t -> ((Number) t.get("sort")).longValue()));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String field : new String[] {"title", "pic", "introduction"}) {
            d.put(field, album.get(field));
        }
        d.put("totalCount", tracks.size());
        d.put("contentList", tracks);
        return ok(d);
    }

    /** A track's article: its text, picture, duration and PPT pages. */
    static Map<String, Object> article(Request req) {
        Map<String, Object> track = opened(req, byId("audioTracks", id(req)));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String field : new String[] {"title", "introduction", "pic"}) {
            d.put(field, track.get(field));
        }
        d.put("duration", String.valueOf(track.get("duration")));
        d.put("pptPicUrls", track.getOrDefault("ppt", List.of()));
        return ok(d);
    }

    /** Favourites the track for the user, or takes it back when it was one. */
    static Map<String, Object> favorite(Request req) {
        Map<String, Object> user = Accounts.user(req);
        Map<String, Object> track = byId("audioTracks", id(req));
        boolean marked = Accounts.toggle(user, "favorite:audio", String.valueOf(track.get("id")));
        return ok(Map.of("isFavorite", marked ? "y" : "n"));
    }

    /** A track as AudioBean parses it, for that user. */
    static Map<String, Object> track(Map<String, Object> user, Map<String, Object> track) {
        String id = String.valueOf(track.get("id"));
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", track.get("id"));
        view.put("title", track.get("title"));
        view.put("duration", String.valueOf(track.get("duration")));
        view.put("pic", track.get("pic"));
        view.put("audioFile", track.get("audioFile"));
        view.put("sort", track.get("order"));
        view.put("isFavorite", Accounts.marked(user, "favorite:audio", id) ? "y" : "n");
        view.put("isHavePpt", ((List<?>) track.getOrDefault("ppt", List.of())).isEmpty() ? "n" : "y");
        view.put("shareUrl", "https://h5.example/audio/share.htm?id=" + id);
        return view;
    }

    /** The bytes of the track whose audioFile has this path (on any host), or null when none has. */
    static Reply file(String path) {
        for (Map<String, Object> track : StubServer.list("audioTracks")) {
            String url = String.valueOf(track.get("audioFile"));
            if (url.substring(url.indexOf('/', "https://".length())).equals(path)) {
                // The same track always gives the same bytes: a header, then noise seeded by its id.
                byte[] bytes = new byte[16 * 1024];
                new Random(((Number) track.get("id")).longValue()).nextBytes(bytes);
                System.arraycopy("ID3".getBytes(), 0, bytes, 0, 3);
                return new Reply(200, "audio/mpeg", bytes, Map.of());
            }
        }
        return null;
    }

    /** The album, for a user of its roles who has paid for it or when it is free (Content.open). */
    static Map<String, Object> opened(Map<String, Object> user, Map<String, Object> album) {
        return Content.open(user, "audioAlbum", album, "请先支付包子收听音频");
    }

    /** The track, when the request's user may open its album. */
    static Map<String, Object> opened(Request req, Map<String, Object> track) {
        opened(Accounts.user(req), byId("audioAlbums", String.valueOf(track.get("audioAlbumId"))));
        return track;
    }

    private static String id(Request req) {
        return param(req, "id", "内容不存在");
    }
}
