/*
 * Stand-in for the app's backend server (ApiClient's base URL, ".../api/"), and the starter of the
 * Pusher and S3 stand-ins beside it. Every call the app makes works over the data of
 * backend/seed.json, loaded fresh into memory by each start(). v1/login checks the password and
 * sets a session cookie; every other call acts for that session's user (401 without one).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public class Backend {

    /** Page size of every paged call (episodes, searches, conversations, messages). */
    public static final int PAGE_SIZE = 10;
    private static final Pattern SESSION_COOKIE = Pattern.compile("(?:^|[;,\\s])session=([^;,\\s]+)");

    private static HttpServer api;
    private static PusherServer pusher;
    private static S3Server s3;
    private static JsonObject data;
    private static final Map<String, Integer> sessions = new HashMap<>();

    /** Starts the backend, Pusher and S3 on free loopback ports over a fresh seed; answers the API base URL. */
    public static synchronized String start() {
        try {
            if (api != null) {
                api.stop(0);
                s3.stop();
                pusher.stop();
            }
            reset();
            sessions.clear();
            JsonObject aws = data.getAsJsonObject("aws");
            s3 = new S3Server(aws.get("aws_key").getAsString(), aws.get("bucket").getAsString());
            pusher = new PusherServer(data.get("pusher_key").getAsString());
            api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            api.createContext("/api/", Backend::handle);
            api.start();
            return "http://127.0.0.1:" + api.getAddress().getPort() + "/api/";
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts the data back to the seed and drops the live subscriptions. Sessions stay, so calls
     * still under way keep their answers.
     */
    public static synchronized void reset() {
        data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        if (pusher != null) {
            pusher.unsubscribeAll();
        }
    }

    public static int getPusherPort() {
        return pusher.getPort();
    }

    public static String getS3Endpoint() {
        return s3.endpoint();
    }

    /** The bytes stored in S3 under bucket and key, or null. */
    public static byte[] s3Object(String bucket, String key) {
        return s3.object(bucket, key);
    }

    /** A copy of the stored record of the user with this username, or null. */
    public static synchronized JsonObject storedUser(String username) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("username").getAsString().equals(username)) {
                return u.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** A copy of the devices and push tokens v1/device stored, each {user_id, device, kind, type}. */
    public static synchronized JsonArray storedDevices() {
        return data.getAsJsonArray("devices").deepCopy();
    }

    public static void main(String[] args) {
        System.out.println("api:    " + start());
        System.out.println("pusher: ws://127.0.0.1:" + getPusherPort() + " (-Dpusher.host=127.0.0.1 -Dpusher.port=" + getPusherPort() + ")");
        System.out.println("s3:     " + getS3Endpoint() + " (-Ds3.endpoint=" + getS3Endpoint() + ")");
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, List<String>> p = params(ex.getRequestURI().getRawQuery());
        params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).forEach(p::put);
        String call = ex.getRequestURI().getPath().substring("/api/v1/".length());
        try {
            JsonElement answer = answer(ex, call, p);
            if (answer != null) {
                send(ex, 200, "application/json", answer.toString());
            }
        } catch (Refusal r) {
            JsonObject error = new JsonObject();
            error.addProperty("success", false);
            error.addProperty("message", r.getMessage());
            send(ex, r.code, "application/json", error.toString());
        }
    }

    private static JsonElement answer(HttpExchange ex, String call, Map<String, List<String>> p) throws IOException {
        if (call.equals("login")) {
            return login(ex, p.get("username"), p.get("password"));
        }
        Matcher cookie = SESSION_COOKIE.matcher(String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())));
        String token = cookie.find() ? cookie.group(1) : null;
        if (!sessions.containsKey(token)) {
            throw new Refusal(401, "Not signed in");
        }
        int me = sessions.get(token);
        JsonObject user = find("users", "id", me);
        switch (call) {
            case "logout":
                sessions.remove(token);
                return success(true);
            case "me":
                return userJson(user);
            case "conversations": {
                List<JsonObject> mine = conversationsOf(user);
                mine.sort(Comparator.comparingInt((JsonObject c) -> last(c).get("id").getAsInt()).reversed());
                return wrap("conversations", page(mine, p).stream().map(c -> conversationJson(c, me)).collect(toArray()));
            }
            case "messages": {
                // A new chat asks before its conversation exists, by id 0: there are no messages yet
                if (num(p, "conversationId") == 0) {
                    return wrap("messages", new JsonArray());
                }
                List<JsonObject> messages = messagesOf(memberConversation(me, num(p, "conversationId")));
                int end = Math.max(0, messages.size() - page(p) * PAGE_SIZE);
                return wrap("messages", messages.subList(Math.max(0, end - PAGE_SIZE), end).stream()
                        .map(m -> messageJson(m, me)).collect(toArray()));
            }
            case "conversation_recipients": {
                JsonArray recipients = new JsonArray();
                for (JsonElement id : memberConversation(me, num(p, "conversationId")).getAsJsonArray("members")) {
                    if (id.getAsInt() != me) {
                        recipients.add(userJson(find("users", "id", id.getAsInt())));
                    }
                }
                return wrap("recipients", recipients);
            }
            case "search_users": {
                String tag = text(p, "tag").toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    int id = u.get("id").getAsInt();
                    String searchable = u.get("display_name").getAsString() + "\n" + u.get("first_name").getAsString() + " "
                            + u.get("last_name").getAsString() + "\n" + names("skills", u) + names("interests", u);
                    if (id != me && !blocked(me, id) && !blocked(id, me) && searchable.toLowerCase().contains(tag)) {
                        found.add(userJson(u));
                    }
                }
                return wrap("users", page(found, p).stream().collect(toArray()));
            }
            case "send_message":
                return sendMessage(me, p);
            case "conversation/read": {
                for (JsonObject m : messagesOf(memberConversation(me, num(p, "conversationId")))) {
                    if (m.get("recipient_id").getAsInt() == me) {
                        m.addProperty("read", true);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("unread_conversations_count_change", unreadCount(user));
                return answer;
            }
            case "device": {
                JsonObject device = new JsonObject();
                device.addProperty("user_id", me);
                device.addProperty("device", p.containsKey("token") ? text(p, "token") : text(p, "deviceId"));
                device.addProperty("kind", p.containsKey("token") ? "token" : "deviceId");
                device.addProperty("type", text(p, "type"));
                data.getAsJsonArray("devices").add(device);
                return success(true);
            }
            case "interests":
            case "skills":
                return data.getAsJsonArray(call);
            case "top_interests": {
                List<JsonObject> interests = objects(data.getAsJsonArray("interests"));
                interests.sort(Comparator.comparingLong((JsonObject i) -> objects(data.getAsJsonArray("users")).stream()
                        .filter(u -> u.getAsJsonArray("interests").contains(i.get("id"))).count()).reversed());
                return interests.stream().limit(PAGE_SIZE).collect(toArray());
            }
            case "fetch_user_properties": {
                JsonObject u = find("users", "id", num(p, "userId"));
                JsonObject answer = new JsonObject();
                answer.add("skills", named("skills", u));
                answer.add("interests", named("interests", u));
                return answer;
            }
            case "category": {
                JsonArray categories = data.getAsJsonArray("categories");
                JsonObject answer = success(true);
                answer.add("categories", objects(categories).stream()
                        .limit(p.containsKey("limit") ? num(p, "limit") : categories.size()).collect(toArray()));
                return answer;
            }
            case "search_episodes": {
                String tag = text(p, "tag").toLowerCase();
                List<JsonObject> found = objects(data.getAsJsonArray("episodes")).stream()
                        .filter(e -> strings(e.getAsJsonArray("tags")).stream().anyMatch(t -> t.toLowerCase().contains(tag)))
                        .collect(Collectors.toList());
                return wrap("episodes", page(found, p).stream().map(Backend::episodeJson).collect(toArray()));
            }
            case "aws":
                return data.getAsJsonObject("aws");
            case "profile_update":
                return updateProfile(user, p);
            case "start":
                return start(ex, p);
            case "episode": {
                JsonObject answer = success(true);
                answer.add("episodes", page(objects(data.getAsJsonArray("episodes")), p).stream()
                        .map(Backend::episodeJson).collect(toArray()));
                return answer;
            }
            case "mastermind":
                return data.getAsJsonArray("masterminds");
            case "resource":
                return data.getAsJsonObject("resources");
            case "vimeo": {
                String vimeoId = p.containsKey("vimeo_id") ? text(p, "vimeo_id")
                        : objects(data.getAsJsonArray("episodes")).stream().filter(e -> e.get("ID").getAsInt() == num(p, "episode_id"))
                                .map(e -> e.get("vimeo_id").getAsString()).findFirst().orElse("");
                JsonElement url = data.getAsJsonObject("vimeo").get(vimeoId);
                JsonObject answer = success(url != null);
                answer.add("vimeo_url", url);
                return answer;
            }
            case "pusher_key":
                return wrap("pusher_key", data.get("pusher_key"));
            case "block_user":
                find("users", "id", num(p, "userId"));
                user.getAsJsonArray("blocked").add(num(p, "userId"));
                return success(true);
            default:
                if (call.startsWith("conversation/") && ex.getRequestMethod().equals("DELETE")) {
                    memberConversation(me, Integer.parseInt(call.substring("conversation/".length())))
                            .getAsJsonArray("hidden_for").add(me);
                    return success(true);
                }
                throw new Refusal(404, "No such call: " + call);
        }
    }

    private static JsonElement login(HttpExchange ex, List<String> username, List<String> password) {
        for (JsonObject u : objects(data.getAsJsonArray("users"))) {
            if (username != null && password != null && u.get("username").getAsString().equalsIgnoreCase(username.get(0))
                    && u.get("password").getAsString().equals(password.get(0))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, u.get("id").getAsInt());
                ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
                return success(true);
            }
        }
        JsonObject answer = success(false);
        answer.addProperty("message", "Wrong username or password");
        return answer;
    }

    private static JsonElement sendMessage(int me, Map<String, List<String>> p) {
        JsonObject conversation;
        if (p.containsKey("conversationId")) {
            conversation = memberConversation(me, num(p, "conversationId"));
        } else {
            int recipient = find("users", "id", num(p, "recipientId")).get("id").getAsInt();
            conversation = objects(data.getAsJsonArray("conversations")).stream()
                    .filter(c -> members(c).size() == 2 && members(c).contains(me) && members(c).contains(recipient))
                    .findFirst().orElse(null);
            if (conversation == null) {
                conversation = new JsonObject();
                conversation.addProperty("id", nextId("conversations"));
                conversation.add("members", new JsonArray());
                conversation.getAsJsonArray("members").add(me);
                conversation.getAsJsonArray("members").add(recipient);
                conversation.add("hidden_for", new JsonArray());
                data.getAsJsonArray("conversations").add(conversation);
            }
        }
        conversation.add("hidden_for", new JsonArray());
        int conversationId = conversation.get("id").getAsInt();
        int recipient = members(conversation).stream().filter(id -> id != me).findFirst().orElse(me);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId("messages"));
        message.addProperty("conversation_id", conversationId);
        message.addProperty("sender_id", me);
        message.addProperty("recipient_id", recipient);
        message.addProperty("body", text(p, "body"));
        message.addProperty("image_url", text(p, "imageURL"));
        message.addProperty("video_url", text(p, "videoUrl"));
        message.addProperty("image_width", p.containsKey("imageWidth") ? Double.parseDouble(text(p, "imageWidth")) : 0);
        message.addProperty("image_height", p.containsKey("imageHeight") ? Double.parseDouble(text(p, "imageHeight")) : 0);
        message.addProperty("read", false);
        message.addProperty("created_at", utc.format(new Date()));
        data.getAsJsonArray("messages").add(message);
        pusher.trigger("messages_private_" + conversationId, "new_message",
                messageJson(message, recipient).toString(), p.containsKey("socketId") ? text(p, "socketId") : null);
        JsonObject answer = success(true);
        answer.add("message", messageJson(message, me));
        return answer;
    }

    private static JsonElement updateProfile(JsonObject user, Map<String, List<String>> p) {
        String[][] fields = {{"profileImageUrl", "profile_image_url"}, {"displayName", "display_name"}, {"bio", "bio"},
                {"displayEmail", "display_email"}, {"state", "state"}, {"country", "country"},
                {"phoneNumber", "phone_number"}, {"facebookUrl", "facebook_url"},
                {"instagramUsername", "instagram_username"}, {"snapchatUsername", "snapchat_username"}};
        for (String[] field : fields) {
            if (p.containsKey(field[0])) {
                user.addProperty(field[1], text(p, field[0]));
            }
        }
        if (p.containsKey("isPrivate")) {
            user.addProperty("is_private", num(p, "isPrivate"));
        }
        // An empty id array is sent as no field at all
        for (String list : new String[] {"skills", "interests"}) {
            user.add(list, p.getOrDefault(list + "[]", List.of()).stream().map(id -> new JsonPrimitive(Integer.parseInt(id))).collect(toArray()));
        }
        user.addProperty("initial_profile_setup_complete", 1);
        return success(true);
    }

    private static JsonElement start(HttpExchange ex, Map<String, List<String>> p) throws IOException {
        if (p.containsKey("articleId")) {
            JsonObject article = find("articles", "id", num(p, "articleId"));
            String title = article.get("title").getAsString();
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + article.get("body").getAsString() + "</body></html>");
            return null;
        }
        JsonObject answer = success(true);
        if (p.containsKey("itemId")) {
            answer.add("result", find("start", "id", num(p, "itemId")).getAsJsonArray("steps"));
        } else {
            answer.add("result", objects(data.getAsJsonArray("start")).stream().map(item -> {
                JsonObject shown = item.deepCopy();
                shown.remove("steps");
                return shown;
            }).collect(toArray()));
        }
        return answer;
    }

    private static JsonObject userJson(JsonObject u) {
        JsonObject shown = u.deepCopy();
        shown.remove("username");
        shown.remove("password");
        shown.remove("blocked");
        shown.add("skills", named("skills", u));
        shown.add("interests", named("interests", u));
        shown.addProperty("unread_conversations_count", unreadCount(u));
        return shown;
    }

    private static JsonObject conversationJson(JsonObject c, int me) {
        JsonObject other = find("users", "id", members(c).stream().filter(id -> id != me).findFirst().orElse(me));
        JsonObject last = last(c);
        JsonObject shown = new JsonObject();
        shown.add("id", c.get("id"));
        shown.add("user_id", other.get("id"));
        shown.add("display_name", other.get("display_name"));
        shown.add("profile_image_url", other.get("profile_image_url"));
        shown.add("body", last.get("body"));
        shown.addProperty("last_message_id", last.get("id").getAsString());
        shown.add("created_at", last.get("created_at"));
        shown.addProperty("is_unread", isUnread(c, me) ? 1 : 0);
        return shown;
    }

    private static JsonObject messageJson(JsonObject m, int viewer) {
        JsonObject shown = m.deepCopy();
        shown.add("user_id", m.get("sender_id"));
        shown.addProperty("is_sender", m.get("sender_id").getAsInt() == viewer ? 1 : 0);
        return shown;
    }

    private static JsonObject episodeJson(JsonObject e) {
        JsonObject shown = e.deepCopy();
        shown.remove("tags");
        shown.remove("vimeo_id");
        shown.addProperty("lessons", String.join("\n", strings(e.getAsJsonArray("lessons"))));
        return shown;
    }

    /** The conversations the user sees: a member, not deleted by them, with nobody they blocked. */
    private static List<JsonObject> conversationsOf(JsonObject user) {
        int me = user.get("id").getAsInt();
        return objects(data.getAsJsonArray("conversations")).stream()
                .filter(c -> members(c).contains(me) && !c.getAsJsonArray("hidden_for").contains(user.get("id"))
                        && members(c).stream().noneMatch(id -> blocked(me, id)))
                .collect(Collectors.toList());
    }

    private static int unreadCount(JsonObject user) {
        int me = user.get("id").getAsInt();
        return (int) conversationsOf(user).stream().filter(c -> isUnread(c, me)).count();
    }

    private static boolean isUnread(JsonObject c, int me) {
        return messagesOf(c).stream()
                .anyMatch(m -> m.get("recipient_id").getAsInt() == me && !m.get("read").getAsBoolean());
    }

    private static JsonObject memberConversation(int me, int id) {
        JsonObject c = find("conversations", "id", id);
        if (!members(c).contains(me)) {
            throw new Refusal(403, "Not a member of conversation " + id);
        }
        return c;
    }

    private static List<JsonObject> messagesOf(JsonObject c) {
        return objects(data.getAsJsonArray("messages")).stream()
                .filter(m -> m.get("conversation_id").equals(c.get("id")))
                .sorted(Comparator.comparingInt(m -> m.get("id").getAsInt()))
                .collect(Collectors.toList());
    }

    private static JsonObject last(JsonObject c) {
        List<JsonObject> messages = messagesOf(c);
        return messages.get(messages.size() - 1);
    }

    private static List<Integer> members(JsonObject c) {
        return strings(c.getAsJsonArray("members")).stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    private static boolean blocked(int by, int whom) {
        return find("users", "id", by).getAsJsonArray("blocked").contains(new JsonPrimitive(whom));
    }

    private static JsonArray named(String list, JsonObject user) {
        return objects(data.getAsJsonArray(list)).stream()
                .filter(item -> user.getAsJsonArray(list).contains(item.get("id"))).collect(toArray());
    }

    private static String names(String list, JsonObject user) {
        return objects(named(list, user)).stream().map(item -> item.get("name").getAsString() + "\n").collect(Collectors.joining());
    }

    private static JsonObject find(String list, String idField, int id) {
        for (JsonObject item : objects(data.getAsJsonArray(list))) {
            if (item.get(idField).getAsInt() == id) {
                return item;
            }
        }
        throw new Refusal(404, "No " + list + " with id " + id);
    }

    private static int nextId(String list) {
        return objects(data.getAsJsonArray(list)).stream().mapToInt(item -> item.get("id").getAsInt()).max().orElse(0) + 1;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    private static <T> List<T> page(List<T> list, Map<String, List<String>> p) {
        int from = Math.min(list.size(), page(p) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static int page(Map<String, List<String>> p) {
        return p.containsKey("page") ? num(p, "page") : 0;
    }

    private static Collector<JsonElement, JsonArray, JsonArray> toArray() {
        return Collector.of(JsonArray::new, JsonArray::add, (a, b) -> {
            a.addAll(b);
            return a;
        });
    }

    private static JsonObject success(boolean success) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        return answer;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    private static String text(Map<String, List<String>> p, String name) {
        return p.containsKey(name) ? p.get(name).get(0) : "";
    }

    private static int num(Map<String, List<String>> p, String name) {
        try {
            return Integer.parseInt(text(p, name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Bad or missing " + name);
        }
    }

    private static Map<String, List<String>> params(String encoded) {
        Map<String, List<String>> p = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                p.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
