/*
 * Stand-in for the app's own servers, which cannot be reached here: the REST API (sign-in, users, password reset,
 * courses, user progress, the offline sync queue, qiniu upload tokens, share URLs), the lesson packages, the UMS
 * analytics config and event upload, the qiniu upload host and the S3 store of recordings. One small HTTP server,
 * in memory, on 127.0.0.1 and a free port, for tests and the start command only (it never ships in the app).
 * Its course data and seeded account are in standin/courses.json beside it.
 *
 *     StandInServer server = StandInServer.start();
 *     System.getProperties().putAll(server.settings());
 *     ...
 *     server.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.liulishuo.block.cms.protobuf.PBLessonV3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /** A request body the server kept: an upload, an event batch, a sync queue entry, a share. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Received(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A mail the server "sent": a password reset code (also the sign-up code for a new mobile number). */
    public static class Mail {
        public final String to;
        public final String code;

        Mail(String to, String code) {
            this.to = to;
            this.code = code;
        }
    }

    private static class Reply {
        int status;
        String type;
        byte[] body;
        String etag;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // a 1x1 PNG: all art of the lessons and courses
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    // silent MPEG-1 layer III, mono, 32 kbit/s, 44.1 kHz: eight frames of 104 bytes (about 0.2 s)
    private static final byte[] MP3 = new byte[8 * 104];

    static {
        for (int i = 0; i < MP3.length; i += 104) {
            MP3[i] = (byte) 0xFF;
            MP3[i + 1] = (byte) 0xFB;
            MP3[i + 2] = (byte) 0x10;
            MP3[i + 3] = (byte) 0xC0;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private String base;

    private final List<JsonObject> courseList = new ArrayList<JsonObject>();
    private final Map<String, JsonObject> courses = new HashMap<String, JsonObject>();
    private final Map<String, JsonArray> lessonActivities = new HashMap<String, JsonArray>();
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> resetCodes = new HashMap<String, String>();
    private final Map<String, String> qiniuTokens = new HashMap<String, String>();
    private final Map<String, Map<String, JsonObject>> userCourses = new HashMap<String, Map<String, JsonObject>>();
    private final Map<String, List<Received>> received = new HashMap<String, List<Received>>();
    private final List<Mail> mails = new ArrayList<Mail>();
    private int lastUserId = 1000;

    public static StandInServer start() throws IOException {
        final StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.load();
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return base;
    }

    /** The settings (EnvironmentConfig keys; a JVM system property of the same key wins) that point the app here. */
    public Map<String, String> settings() {
        String host = base.substring("http://".length());
        Map<String, String> settings = new LinkedHashMap<String, String>();
        for (String variant : new String[]{"debug", "release"}) {
            settings.put("engzo.base.url." + variant, base + "/api");
            settings.put("engzo.ums.url." + variant, base + "/ums/config");
            settings.put("qiniu.bucketname.attach." + variant, "attach");
            settings.put("qiniu.bucketname.audio." + variant, "audio");
            settings.put("qiniu.bucketdomain.attach." + variant, host + "/qiniu/attach");
            settings.put("qiniu.bucketdomain.audio." + variant, host + "/qiniu/audio");
        }
        settings.put("engzo.ums.error.url", base + "/ums/collect_error");
        settings.put("qiniu.upload.url", base + "/qiniu");
        settings.put("engzo.aws.endpoint", base + "/s3");
        return settings;
    }

    /** The reset codes mailed so far, oldest first. */
    public synchronized List<Mail> mails() {
        return new ArrayList<Mail>(mails);
    }

    /** What arrived, oldest first: "ums", "ums_error", "qiniu", "s3", "sync" or "share". */
    public synchronized List<Received> received(String kind) {
        List<Received> list = received.get(kind);
        return list == null ? new ArrayList<Received>() : new ArrayList<Received>(list);
    }

    // ---- data ----

    private void load() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/courses.json");
        JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            addUser(account.getAsJsonObject().deepCopy());
        }
        for (JsonElement element : data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            JsonObject detail = copyWithout(course, "units");
            JsonArray units = new JsonArray();
            int lessonsCount = 0;
            for (JsonElement unitElement : course.getAsJsonArray("units")) {
                JsonObject unit = copyWithout(unitElement.getAsJsonObject(), "lessons");
                unit.addProperty("order", units.size() + 1);
                unit.addProperty("coverUrl", base + "/static/cover.png");
                JsonArray lessons = new JsonArray();
                for (JsonElement lessonElement : unitElement.getAsJsonObject().getAsJsonArray("lessons")) {
                    JsonObject lesson = copyWithout(lessonElement.getAsJsonObject(), "activities");
                    JsonArray activities = lessonElement.getAsJsonObject().getAsJsonArray("activities");
                    String id = lesson.get("id").getAsString();
                    lessonActivities.put(id, activities);
                    int sentences = 0;
                    for (PBLessonV3.PBLesson.PBActivity activity : lessonOf(activities).getActivitiesList()) {
                        sentences += activity.hasSentenceSpeaking() ? 1
                                : activity.hasDialogue() ? activity.getDialogue().getSentencesCount()
                                : activity.hasPracticeDialogue() ? activity.getPracticeDialogue().getSentencesCount() : 0;
                    }
                    lesson.addProperty("order", lessons.size() + 1);
                    lesson.addProperty("coverUrl", base + "/static/cover.png");
                    lesson.addProperty("packageUrl", base + "/lessons/" + id + ".zip");
                    lesson.addProperty("activitiesCount", activities.size());
                    lesson.addProperty("sentenceCount", sentences);
                    lessons.add(lesson);
                }
                unit.add("lessons", lessons);
                units.add(unit);
                lessonsCount += lessons.size();
            }
            detail.addProperty("coverUrl", base + "/static/cover.png");
            detail.addProperty("unitsCount", units.size());
            detail.addProperty("lessonsCount", lessonsCount);
            detail.add("units", units);
            detail.addProperty("entityHash", md5(gson.toJson(detail).getBytes(StandardCharsets.UTF_8)));
            courses.put(detail.get("id").getAsString(), detail);
            courseList.add(copyWithout(detail, "units"));
        }
    }

    private static JsonObject copyWithout(JsonObject object, String key) {
        JsonObject copy = object.deepCopy();
        copy.remove(key);
        return copy;
    }

    private JsonObject addUser(JsonObject user) {
        String id = String.valueOf(++lastUserId);
        user.addProperty("id", id);
        String login = user.has("email") ? user.get("email").getAsString() : user.get("mobile").getAsString();
        user.addProperty("login", login);
        users.put(id, user);
        return user;
    }

    private JsonObject findUser(String account) {
        for (JsonObject user : users.values()) {
            if (account.equals(string(user, "email")) || account.equals(string(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    // the lesson as the app reads it: the data file writes each activity in the .proto's own field names
    private static PBLessonV3.PBLesson lessonOf(JsonArray activities) {
        JsonObject lesson = new JsonObject();
        lesson.add("activities", activities);
        return (PBLessonV3.PBLesson) fill(PBLessonV3.PBLesson.newBuilder(), lesson);
    }

    private static Message fill(Message.Builder builder, JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName(entry.getKey());
            if (field.getJavaType() != Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                builder.setField(field, entry.getValue().getAsString());
            } else if (field.isRepeated()) {
                for (JsonElement item : entry.getValue().getAsJsonArray()) {
                    builder.addRepeatedField(field, fill(builder.newBuilderForField(field), item.getAsJsonObject()));
                }
            } else {
                builder.setField(field, fill(builder.newBuilderForField(field), entry.getValue().getAsJsonObject()));
            }
        }
        return builder.build();
    }

    // flat zip: pb_lesson.dat, <sentence resource_id>.mp3, the teaching audio, avatars and pictures
    private static byte[] lessonPackage(PBLessonV3.PBLesson lesson) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("pb_lesson.dat", lesson.toByteArray());
        for (PBLessonV3.PBLesson.PBActivity activity : lesson.getActivitiesList()) {
            List<PBLessonV3.PBLesson.PBSentence> sentences = new ArrayList<PBLessonV3.PBLesson.PBSentence>();
            if (activity.hasTeaching()) {
                files.put(activity.getTeaching().getAudio(), MP3);
                files.put(activity.getTeaching().getAvatarFilename(), PNG);
                files.put(activity.getTeaching().getPicture(), PNG);
            } else if (activity.hasSentenceSpeaking()) {
                sentences.add(activity.getSentenceSpeaking().getSentence());
            } else if (activity.hasDialogue()) {
                sentences.addAll(activity.getDialogue().getSentencesList());
            } else if (activity.hasPracticeDialogue()) {
                sentences.addAll(activity.getPracticeDialogue().getSentencesList());
            }
            for (PBLessonV3.PBLesson.PBSentence sentence : sentences) {
                files.put(sentence.getResourceId() + ".mp3", MP3);
                files.put(sentence.getAvatarFilename(), PNG);
            }
        }
        files.remove("");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(file.getKey()));
            zip.write(file.getValue());
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                reply = route(exchange, method, path, query, body);
            }
        } catch (Exception e) {
            reply = error(500, 500, String.valueOf(e));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        if (reply.etag != null) {
            exchange.getResponseHeaders().add("ETag", "\"" + reply.etag + "\"");
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(HttpExchange exchange, String method, String path, String query, byte[] body) throws Exception {
        Map<String, String> params = form(query);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        if (path.startsWith("/api/")) {
            return api(method, path.substring("/api".length()), params, query, body);
        }
        if (path.equals("/ums/config") && method.equals("GET")) {
            JsonObject config = new JsonObject();
            config.addProperty("host", base + "/ums");
            config.addProperty("batch_size", 50);
            config.addProperty("batch_interval", 90);
            config.addProperty("heartbeat_interval", 60);
            config.addProperty("stop", false);
            config.addProperty("stop_heartbeat", false);
            return json(200, config);
        }
        if (path.equals("/ums/data_collect") && method.equals("POST")) {
            if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            int status = 1;
            try {
                JsonObject batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                status = batch.has("batch_data") && batch.get("batch_data").isJsonArray() ? 0 : 1;
            } catch (RuntimeException e) {
                // not JSON: status 1, the app drops the file and reports it
            }
            keep("ums", method, path, query, body);
            JsonObject result = new JsonObject();
            result.addProperty("status", status);
            result.addProperty("message", status == 0 ? "ok" : "bad batch");
            return json(200, result);
        }
        if (path.equals("/ums/collect_error") && method.equals("GET")) {
            keep("ums_error", method, path, query, body);
            return json(200, new JsonObject());
        }
        if (path.equals("/qiniu") && method.equals("POST")) {
            return qiniuUpload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        if (path.startsWith("/qiniu/") && method.equals("GET")) {
            List<Received> files = received("qiniu");
            for (int i = files.size() - 1; i >= 0; i--) {
                if (path.equals("/qiniu/" + files.get(i).path)) {
                    return new Reply(200, "application/octet-stream", files.get(i).body);
                }
            }
            return error(404, 10008, "no such file");
        }
        // Any bucket and key are accepted and the Authorization header is never read. S3, by
        // contrast, answers NoSuchBucket for a bucket that does not exist and rejects a request
        // whose signature does not match.
        if (path.startsWith("/s3/") && method.equals("PUT")) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] object = sha != null && sha.startsWith("STREAMING-") ? awsChunked(body) : body;
            keep("s3", method, path.substring("/s3/".length()), query, object);
            Reply reply = new Reply(200, "application/xml", new byte[0]);
            reply.etag = md5(object);
            return reply;
        }
        if (path.startsWith("/lessons/") && path.endsWith(".zip") && method.equals("GET")) {
            JsonArray activities = lessonActivities.get(path.substring("/lessons/".length(), path.length() - 4));
            if (activities == null) {
                return error(404, 10008, "no such lesson");
            }
            return new Reply(200, "application/zip", lessonPackage(lessonOf(activities)));
        }
        if (path.startsWith("/static/") && path.endsWith(".png") && method.equals("GET")) {
            return new Reply(200, "image/png", PNG);
        }
        return error(404, 10008, "no such address: " + method + " " + path);
    }

    private Reply api(String method, String path, Map<String, String> params, String query, byte[] body) {
        String[] parts = path.substring(1).split("/");
        JsonObject user = users.get(tokens.get(params.containsKey("token") ? params.get("token") : ""));

        if (path.equals("/sessions") && method.equals("POST")) {
            String account = params.containsKey("email") ? params.get("email") : params.get("mobile");
            JsonObject found = account == null ? null : findUser(account);
            if (found == null) {
                return error(404, 10002, "account not found");
            }
            String password = string(found, "password");
            if (password.isEmpty() || !password.equals(params.get("password"))) {
                return error(400, 10003, "wrong password");
            }
            return json(200, userJson(found, newToken(found)));
        }
        if (path.equals("/users") && method.equals("POST")) {
            String email = params.get("email");
            if (email == null || !email.contains("@")) {
                return error(400, 10006, "invalid email");
            }
            if (findUser(email) != null) {
                return error(400, 10005, "email already registered");
            }
            JsonObject created = new JsonObject();
            created.addProperty("email", email);
            for (String key : new String[]{"nick", "password", "gender", "avatar"}) {
                created.addProperty(key, params.containsKey(key) ? params.get(key) : "");
            }
            addUser(created);
            return json(200, userJson(created, newToken(created)));
        }
        if (path.equals("/password/request_reset") && method.equals("POST")) {
            // a number not known yet gets a code too: the app signs up a mobile through this reset
            String account = params.containsKey("email") ? params.get("email") : "";
            if (account.isEmpty() || (account.contains("@") && findUser(account) == null)) {
                return error(404, 10002, "account not found");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            resetCodes.put(account, code);
            mails.add(new Mail(account, code));
            return json(200, new JsonObject());
        }
        if (path.equals("/password/reset") && method.equals("POST")) {
            String account = params.containsKey("email") ? params.get("email") : "";
            String code = resetCodes.get(account);
            if (code == null || !code.equals(params.get("resetPasswordToken"))) {
                return error(400, 10004, "wrong code");
            }
            resetCodes.remove(account);
            JsonObject found = findUser(account);
            if (found == null) {
                found = new JsonObject();
                found.addProperty("mobile", account);
                found.addProperty("password", "");
                addUser(found);
            }
            return json(200, userJson(found, newToken(found)));
        }
        if (path.equals("/courses") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject course : courseList) {
                items.add(course);
            }
            String hash = md5(gson.toJson(items).getBytes(StandardCharsets.UTF_8));
            JsonObject list = new JsonObject();
            list.addProperty("entityHash", hash);
            if (params.containsKey("page")) {
                int page = Integer.parseInt(params.get("page"));
                int size = Integer.parseInt(params.get("pageSize"));
                JsonArray slice = new JsonArray();
                for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
                    slice.add(items.get(i));
                }
                list.add("items", slice);
                list.addProperty("page", page);
                list.addProperty("pageSize", size);
                list.addProperty("total", items.size());
            } else {
                // the client's entityHash still matches: nothing changed, no items
                list.add("items", hash.equals(params.get("entityHash")) ? new JsonArray() : items);
            }
            return json(200, list);
        }
        if (parts.length == 3 && parts[0].equals("courses") && parts[1].equals("since") && method.equals("GET")) {
            long since = Long.parseLong(parts[2]);
            JsonArray items = new JsonArray();
            for (JsonObject course : courseList) {
                if (course.get("publishedAt").getAsLong() > since) {
                    items.add(course);
                }
            }
            JsonObject renewal = new JsonObject();
            renewal.add("items", items);
            renewal.addProperty("ts", System.currentTimeMillis());
            return json(200, renewal);
        }
        if (parts.length == 2 && parts[0].equals("courses") && method.equals("GET")) {
            JsonObject course = courses.get(parts[1]);
            return course == null ? error(404, 10008, "no such course") : json(200, course);
        }
        if (path.equals("/v2/share") && method.equals("POST")) {
            keep("share", method, path, query, body);
            JsonObject share = new JsonObject();
            share.addProperty("url", base + "/share/" + received("share").size());
            return json(200, share);
        }

        // from here on a signed-in user is needed
        if (user == null) {
            return error(401, 10001, "missing or unknown token");
        }
        String userId = user.get("id").getAsString();
        if (path.equals("/sessions") && method.equals("DELETE")) {
            tokens.remove(params.get("token"));
            return json(200, new JsonObject());
        }
        if (path.equals("/sessions/expel") && method.equals("POST")) {
            // every other session of this user ends
            tokens.values().removeAll(Collections.singleton(userId));
            tokens.put(params.get("token"), userId);
            return json(200, new JsonObject());
        }
        if (parts.length == 2 && parts[0].equals("users") && method.equals("PUT")) {
            if (!parts[1].equals(userId)) {
                return error(403, 10007, "not your account");
            }
            for (String key : new String[]{"nick", "avatar", "password", "gender"}) {
                if (params.containsKey(key)) {
                    user.addProperty(key, params.get(key));
                }
            }
            return json(200, userJson(user, params.get("token")));
        }
        if (path.equals("/password") && method.equals("PUT")) {
            user.addProperty("password", params.get("newPassword"));
            return json(200, new JsonObject());
        }
        if (path.equals("/qiniu/upload") && method.equals("POST")) {
            String token = UUID.randomUUID().toString();
            String bucket = params.get("bucket");
            String key = params.containsKey("key") ? params.get("key") : "";
            qiniuTokens.put(token, bucket + "/" + key);
            JsonObject upload = new JsonObject();
            upload.addProperty("token", token);
            upload.addProperty("bucket", bucket);
            upload.addProperty("key", key);
            return json(200, upload);
        }
        Map<String, JsonObject> mine = userCourses.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<String, JsonObject>();
            userCourses.put(userId, mine);
        }
        if (path.equals("/user_courses") && method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonObject userCourse : mine.values()) {
                items.add(userCourse);
            }
            JsonObject list = new JsonObject();
            list.add("items", items);
            return json(200, list);
        }
        if (path.equals("/user_courses") && method.equals("POST")) {
            String courseId = params.get("courseId");
            if (!courses.containsKey(courseId)) {
                return error(404, 10008, "no such course");
            }
            return json(200, userCourse(mine, courseId));
        }
        if (parts.length == 2 && parts[0].equals("user_courses") && (method.equals("GET") || method.equals("DELETE"))) {
            JsonObject userCourse = method.equals("GET") ? mine.get(parts[1]) : mine.remove(parts[1]);
            return userCourse == null ? error(404, 10008, "no such user course")
                    : json(200, method.equals("GET") ? userCourse : new JsonObject());
        }
        if (method.equals("PUT") || method.equals("POST")) {
            // the offline sync queue: PUT|POST /{url} with a JSON body
            keep("sync", method, path.substring(1), query, body);
            if (parts.length == 2 && parts[0].equals("user_activities")) {
                finishLesson(mine, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            }
            return json(200, new JsonObject());
        }
        return error(404, 10008, "no such address: " + method + " " + path);
    }

    private static JsonObject userCourse(Map<String, JsonObject> mine, String courseId) {
        if (!mine.containsKey(courseId)) {
            JsonObject userCourse = new JsonObject();
            userCourse.addProperty("courseId", courseId);
            userCourse.addProperty("lastPlayedAt", System.currentTimeMillis());
            userCourse.addProperty("finishedUnitsCount", 0);
            userCourse.addProperty("finishedLessonsCount", 0);
            userCourse.add("userUnits", new JsonArray());
            mine.put(courseId, userCourse);
        }
        return mine.get(courseId);
    }

    // a dialogue result of 60 or more finishes its lesson in the user's course, by the rule the app applies
    // (UserRecordStore.finishLesson): once in its unit, the unit's step past it, the unit counted when all its
    // lessons are finished
    private void finishLesson(Map<String, JsonObject> mine, JsonObject result) {
        if (result.get("score").getAsInt() < 60) {
            return;
        }
        String courseId = string(result, "courseId");
        String unitId = string(result, "unitId");
        String lessonId = string(result, "lessonId");
        JsonArray lessons = null;
        for (JsonElement unit : courses.get(courseId).getAsJsonArray("units")) {
            if (string(unit.getAsJsonObject(), "id").equals(unitId)) {
                lessons = unit.getAsJsonObject().getAsJsonArray("lessons");
            }
        }
        JsonObject userCourse = userCourse(mine, courseId);
        JsonObject userUnit = null;
        for (JsonElement element : userCourse.getAsJsonArray("userUnits")) {
            if (string(element.getAsJsonObject(), "unitId").equals(unitId)) {
                userUnit = element.getAsJsonObject();
            }
        }
        if (userUnit == null) {
            userUnit = new JsonObject();
            userUnit.addProperty("courseId", courseId);
            userUnit.addProperty("unitId", unitId);
            userUnit.addProperty("step", 0);
            userUnit.add("finishedLessons", new JsonArray());
            userCourse.getAsJsonArray("userUnits").add(userUnit);
        }
        JsonArray finished = userUnit.getAsJsonArray("finishedLessons");
        if (!finished.contains(new JsonPrimitive(lessonId))) {
            finished.add(lessonId);
            for (int i = 0; i < lessons.size() - 1; i++) {
                if (string(lessons.get(i).getAsJsonObject(), "id").equals(lessonId)
                        && i + 1 > userUnit.get("step").getAsInt()) {
                    userUnit.addProperty("step", i + 1);
                }
            }
            if (finished.size() == lessons.size()) {
                userCourse.addProperty("finishedUnitsCount", userCourse.get("finishedUnitsCount").getAsInt() + 1);
            }
            userCourse.addProperty("finishedLessonsCount", userCourse.get("finishedLessonsCount").getAsInt() + 1);
        }
        userCourse.addProperty("lastPlayedAt", result.get("playedAt").getAsLong());
    }

    private Reply qiniuUpload(String contentType, byte[] body) {
        Map<String, byte[]> fields = multipart(contentType, body);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : "";
        // Tokens here are only looked up in a map that is never cleared, so they never expire and
        // can be reused. A Qiniu upload token carries a deadline in its put policy and is refused
        // after it.
        String scope = qiniuTokens.get(token);
        if (scope == null) {
            return error(401, 401, "bad token");
        }
        String bucket = scope.substring(0, scope.indexOf('/'));
        // An upload without a key is refused here, while Qiniu stores such a file under its hash
        // as the key.
        if (key.isEmpty() || !fields.containsKey("file") || !(scope.endsWith("/") || scope.equals(bucket + "/" + key))) {
            return error(400, 400, "key or file missing, or not the token's key");
        }
        keep("qiniu", "POST", bucket + "/" + key, null, fields.get("file"));
        JsonObject result = new JsonObject();
        // The hash here is the MD5 hex digest of the file; Qiniu replies with its own etag of the
        // file, which is not an MD5 digest.
        result.addProperty("hash", md5(fields.get("file")));
        result.addProperty("key", key);
        return json(200, result);
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    private static JsonObject userJson(JsonObject user, String token) {
        JsonObject json = copyWithout(user, "password");
        json.addProperty("token", token);
        return json;
    }

    private void keep(String kind, String method, String path, String query, byte[] body) {
        if (!received.containsKey(kind)) {
            received.put(kind, new ArrayList<Received>());
        }
        received.get(kind).add(new Received(method, path, query, body));
    }

    private Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    // the body of app.core.ErrorResponse
    private Reply error(int status, int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error_code", code);
        json.addProperty("error", message);
        return json(status, json);
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    // the SDK signs each chunk when it sends over http: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending in size 0
    private static byte[] awsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String line = new String(body, at, lineEnd - at, StandardCharsets.ISO_8859_1);
            // Each chunk's signature after the semicolon is dropped unchecked, whereas S3 verifies
            // every chunk signature and fails the upload on a mismatch.
            int size = Integer.parseInt(line.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
