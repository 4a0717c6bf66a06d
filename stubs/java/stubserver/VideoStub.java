/*
 * Stand-in for the app's video back end under /api/: genres and videos from stubs/data/videos.json,
 * lists paged by cursor and count (cursor "0" on the last page), search by name, and bookmarks
 * kept per user, the user being the "phone" header (401 without one).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class VideoStub {
    private static final int PAGE_SIZE = 10;

    private final JsonObject messages;
    private final Map<Long, JsonObject> genres = new LinkedHashMap<>();
    private final List<JsonObject> videos = new ArrayList<>();
    /** Bookmarked video ids per phone, newest first. */
    private final Map<String, List<Long>> bookmarks = new HashMap<>();

    VideoStub() {
        JsonObject data = new Gson().fromJson(new InputStreamReader(
                VideoStub.class.getResourceAsStream("/stubs/videos.json"), StandardCharsets.UTF_8), JsonObject.class);
        messages = data.getAsJsonObject("messages");
        for (JsonElement genre : data.getAsJsonArray("genres")) {
            genres.put(genre.getAsJsonObject().get("id").getAsLong(), genre.getAsJsonObject());
        }
        for (JsonElement video : data.getAsJsonArray("videos")) {
            videos.add(video.getAsJsonObject());
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String phone = exchange.getRequestHeaders().getFirst("phone");
        if (phone == null || phone.isEmpty()) {
            LocalServer.send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, message(false, "signIn").toString());
            return;
        }
        String media = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = LocalServer.parseForm(query == null ? "" : query);
        String method = exchange.getRequestMethod();
        JsonObject answer = null;
        int code = HttpURLConnection.HTTP_OK;
        boolean ofVideos = path.length > 1 && path[0].equals("videos");
        synchronized (this) {
            List<Long> marks = bookmarks.computeIfAbsent(phone, p -> new ArrayList<>());
            if (path.length == 1 && path[0].equals("genres")) {
                JsonArray list = new JsonArray();
                genres.values().forEach(g -> list.add(genre(g, media)));
                answer = message(true, null);
                answer.addProperty("cursor", "0");
                answer.add("list", list);
            } else if (path.length == 3 && path[0].equals("genres") && path[2].equals("videos")) {
                long genreId = Long.parseLong(path[1]);
                if (genres.containsKey(genreId)) {
                    int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : PAGE_SIZE;
                    answer = page(v -> inGenre(v, genreId), params.get("cursor"), count, marks, media);
                }
            } else if (ofVideos && path.length == 2 && path[1].equals("bookmarked")) {
                List<JsonObject> marked = new ArrayList<>();
                marks.forEach(id -> marked.add(video(id)));
                answer = page(marked, params.get("cursor"), PAGE_SIZE, marks, media);
            } else if (ofVideos && path.length == 2 && path[1].equals("search")) {
                String term = params.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                answer = page(v -> v.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term),
                        params.get("cursor"), PAGE_SIZE, marks, media);
            } else if (ofVideos && path.length == 3 && path[2].equals("bookmark") && video(Long.parseLong(path[1])) != null) {
                Long id = Long.parseLong(path[1]);
                if (method.equals("POST")) {
                    answer = marks.contains(id) ? message(false, "alreadyBookmarked") : message(true, "added");
                    if (!marks.contains(id)) {
                        marks.add(0, id);
                    }
                } else if (method.equals("DELETE")) {
                    answer = marks.remove(id) ? message(true, "removed") : message(false, "notBookmarked");
                }
            }
        }
        if (answer == null) {
            code = HttpURLConnection.HTTP_NOT_FOUND;
            answer = message(false, "notFound");
        }
        LocalServer.send(exchange, code, answer.toString());
    }

    private JsonObject message(boolean success, String key) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        if (key != null) {
            answer.addProperty("localizedMessage", messages.get(key).getAsString());
        }
        return answer;
    }

    private JsonObject page(Predicate<JsonObject> filter, String cursor, int count, List<Long> marks, String media) {
        List<JsonObject> matching = new ArrayList<>();
        videos.stream().filter(filter).forEach(matching::add);
        return page(matching, cursor, count, marks, media);
    }

    /** Cursor null or "0" starts at the top; the answer's cursor is the next offset, or "0". */
    private JsonObject page(List<JsonObject> all, String cursor, int count, List<Long> marks, String media) {
        int from = cursor == null ? 0 : Math.min(Integer.parseInt(cursor), all.size());
        int to = Math.min(from + count, all.size());
        JsonArray list = new JsonArray();
        for (JsonObject video : all.subList(from, to)) {
            JsonObject answer = video.deepCopy();
            long id = video.get("id").getAsLong();
            JsonArray ofGenres = new JsonArray();
            video.getAsJsonArray("genres").forEach(g -> ofGenres.add(genre(genres.get(g.getAsLong()), media)));
            answer.add("genres", ofGenres);
            answer.addProperty("videoPath", media + "videos/" + id + ".mp4");
            answer.addProperty("teaserPath", media + "teasers/" + id + ".mp4");
            answer.addProperty("coverPath", media + "covers/" + id + ".jpg");
            answer.addProperty("hasBookmarked", marks.contains(id));
            list.add(answer);
        }
        JsonObject answer = message(true, null);
        answer.addProperty("cursor", to < all.size() ? String.valueOf(to) : "0");
        answer.add("list", list);
        return answer;
    }

    private JsonObject genre(JsonObject genre, String media) {
        JsonObject answer = genre.deepCopy();
        answer.addProperty("imagePath", media + "genres/" + genre.get("id").getAsLong() + ".jpg");
        return answer;
    }

    private boolean inGenre(JsonObject video, long genreId) {
        for (JsonElement g : video.getAsJsonArray("genres")) {
            if (g.getAsLong() == genreId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject video(long id) {
        for (JsonObject video : videos) {
            if (video.get("id").getAsLong() == id) {
                return video;
            }
        }
        return null;
    }
}
