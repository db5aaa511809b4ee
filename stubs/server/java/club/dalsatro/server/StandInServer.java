/*
 * Each request goes from the Http subclass to serve. serve parses a POST body and maps nanohttpd's
 * renamed file fields back to file_attachment_1 to 3. GET /files/name is answered outside the
 * lock; every other call is routed while holding the server's monitor, which the public
 * synchronized helpers also hold. So the maps of parts, packs and creations, nextId and fileSeq
 * are changed under that one lock. An IllegalArgumentException becomes a 400 JSON failure, and any
 * other exception becomes a 500.
 */
package club.dalsatro.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

/**
 * Stands in for the app's server (the one behind retrofit/ApiService), which can't be had.
 * It answers every call of ApiService from state it keeps in memory, and keeps its files (the
 * initial ones and every upload) in a temp folder that stop() removes. The initial content comes
 * from standin-server/data.json on the class path, the files it names lie beside it.
 * It listens on 127.0.0.1 only; all URLs in its answers are absolute, under getBaseUrl().
 */
public final class StandInServer {

    private static final String RESOURCES = "/standin-server/";
    private static final Pattern COMPONENT_FIELD = Pattern.compile("components\\[(\\d+)]\\[(\\w+)]");
    private static final Pattern DATA_URI = Pattern.compile("data:([^;,]*)((?:;[^;,]*)*),(.*)", Pattern.DOTALL);
    /** nanohttpd 2.3.1 renames each file part after the first to name + its index: file_attachment_21. */
    private static final Pattern FILE_FIELD = Pattern.compile("(file_attachment_\\d)\\d*");
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");
    private static final Map<String, String> MIME = new HashMap<>();
    static {
        MIME.put("png", "image/png");
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("gif", "image/gif");
        MIME.put("webp", "image/webp");
        MIME.put("mp4", "video/mp4");
        MIME.put("m4a", "audio/mp4");
        MIME.put("aac", "audio/aac");
        MIME.put("mp3", "audio/mpeg");
        MIME.put("wav", "audio/wav");
        MIME.put("apk", "application/vnd.android.package-archive");
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Path dir;
    private final Http http;
    private final String baseUrl;
    private final Set<String> initialFiles = new HashSet<>();
    private final List<String> adminIds;
    private final String updateFile;
    private final Map<Integer, Part> parts = new LinkedHashMap<>();
    private final Map<Integer, Pack> packs = new LinkedHashMap<>();
    private final TreeMap<Integer, Creation> creations = new TreeMap<>();
    private volatile String version;
    private int nextId;
    private int fileSeq;

    /** Loads the data file and starts listening on 127.0.0.1:port (0 = a free port). */
    public StandInServer(int port) throws IOException {
        Data data;
        try (InputStream in = resource("data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        dir = Files.createTempDirectory("standin-server");
        version = data.version;
        adminIds = Collections.unmodifiableList(new ArrayList<>(data.admin_device_ids));
        updateFile = copyInitial(data.update_file);
        for (Part p : data.parts) {
            p.updated = parseTime(p.updated_at);
            p.thumbnail = copyInitial(p.thumbnail);
            for (String image : p.images) copyInitial(image);
            parts.put(p.part_id, p);
        }
        for (Pack p : data.packs) {
            copyInitial(p.presentationimage);
            for (String image : p.semojipreviewimages) copyInitial(image);
            packs.put(p.id, p);
        }
        nextId = data.first_new_id;
        for (Creation c : data.creations) {
            copyInitial(c.image);
            copyInitial(c.video);
            copyInitial(c.audio);
            if (c.components == null) c.components = new ArrayList<>();
            for (Comp comp : c.components) fillFromPart(comp);
            creations.put(c.id, c);
            nextId = Math.max(nextId, c.id + 1);
        }
        http = new Http(port);
        try {
            http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            deleteDir();
            throw e;
        }
        baseUrl = "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    /** Same as the constructor. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** Starts it by hand: port from args[0], default 8080; runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:port/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Stops listening and removes the temp folder. */
    public void stop() {
        http.stop();
        deleteDir();
    }

    private void deleteDir() {
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // nothing left to clean then
        }
    }

    /** The version GET /version answers (the data file's is "20", the app's own). */
    public void setVersion(String version) {
        this.version = version;
    }

    public synchronized int countCreations(int category) {
        return (int) creations.values().stream().filter(c -> c.category == category).count();
    }

    /**
     * What the server holds for a creation, or null when there is none: id, category, deviceid,
     * pin (null for the initial ones), pack_id, demo, audioeffect, hasAudio, components (the count),
     * customImages (how many components have a custom image), image, video, audio (URLs).
     */
    public synchronized Map<String, Object> getCreation(int id) {
        Creation c = creations.get(id);
        if (c == null) return null;
        Map<String, Object> m = map("id", c.id, "category", c.category, "deviceid", c.device_id, "pin", c.pin,
                "pack_id", c.pack_id, "demo", c.demo, "audioeffect", c.audioeffect, "hasAudio", c.audio != null,
                "components", c.components.size(),
                "customImages", (int) c.components.stream().filter(x -> x.customimage != null).count());
        m.put("image", url(c.image));
        m.put("video", url(c.video));
        m.put("audio", url(c.audio));
        return m;
    }

    /** Marks a part as changed now, so GET /parts?lastupdate= of an earlier time includes it. */
    public synchronized void touchPart(int partId) {
        Part p = parts.get(partId);
        if (p == null) throw new IllegalArgumentException("No part " + partId);
        p.updated = Instant.now();
    }

    // ---- requests

    private Response serve(IHTTPSession session) {
        try {
            Map<String, String> tmpFiles = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(tmpFiles);
            Map<String, String[]> files = new HashMap<>();   // field: temp file, sent file name
            for (Map.Entry<String, String> e : tmpFiles.entrySet()) {
                Matcher m = FILE_FIELD.matcher(e.getKey());
                String field = m.matches() ? m.group(1) : e.getKey();
                files.put(field, new String[] {e.getValue(), param(session.getParameters(), e.getKey())});
            }
            String[] path = session.getUri().replaceAll("^/+|/+$", "").split("/");
            if (session.getMethod() == Method.GET && path.length == 2 && path[0].equals("files")) {
                return file(path[1]);
            }
            synchronized (this) {
                return route(session.getMethod(), path, session.getParameters(), files);
            }
        } catch (NanoHTTPD.ResponseException e) {
            return json(e.getStatus(), map("status", "failure", "message", e.getMessage()));
        } catch (IllegalArgumentException e) {
            return json(Status.BAD_REQUEST, map("status", "failure", "message", e.getMessage()));
        } catch (Exception e) {
            return json(Status.INTERNAL_ERROR, map("status", "failure", "message", String.valueOf(e)));
        }
    }

    private Response route(Method method, String[] path, Map<String, List<String>> p, Map<String, String[]> files)
            throws IOException {
        boolean get = method == Method.GET;
        boolean post = method == Method.POST;
        int n = path.length;
        String first = path[0];
        String second = n > 1 ? path[1] : "";
        if (get && n == 1 && first.equals("version")) {
            return json(Status.OK, map("version", version, "url", url(updateFile)));
        }
        if (get && n == 1 && first.equals("parts")) return partList(param(p, "lastupdate"));
        if (get && n == 4 && first.equals("parts") && second.equals("redeem")) return redeem(path[2], path[3]);
        if (get && n == 1 && first.equals("packs")) {
            List<Object> list = new ArrayList<>();
            for (Pack pack : packs.values()) list.add(packJson(pack));
            return json(Status.OK, map("packs", list));
        }
        if (get && n == 2 && first.equals("packs")) {
            Pack pack = packs.get(parseId(second));
            return pack == null ? json(Status.NOT_FOUND, map("status", "not found", "message", "No pack " + second))
                    : json(Status.OK, packJson(pack));
        }
        if (get && n == 1 && first.equals("emojis")) {
            String category = param(p, "category");
            return page(category == null || category.isEmpty() ? null : Integer.parseInt(category.trim()),
                    param(p, "deviceid"), p);
        }
        if (get && n == 2 && first.equals("emojis") && second.equals("downloads")) return page(5, null, p);
        if (get && n == 2 && first.equals("emojis")) {
            Creation c = creations.get(parseId(second));
            return c == null ? json(Status.OK, map("status", "failure"))
                    : json(Status.OK, map("status", "success", "id", c.id, "image", url(c.image), "video", url(c.video)));
        }
        if (post && n == 1 && first.equals("emojis")) return upload(p, files, null);
        if (post && n == 2 && first.equals("emojis") && second.equals("update")) {
            return upload(p, files, String.valueOf(param(p, "id")));
        }
        if (post && n == 2 && first.equals("emojis") && second.equals("delete")) return delete(p);
        return json(Status.NOT_FOUND, map("status", "failure", "message", "No such call: " + method + " /" + String.join("/", path)));
    }

    private Response partList(String lastUpdate) {
        Instant since = lastUpdate == null || lastUpdate.isEmpty() ? Instant.MIN : parseTime(lastUpdate);
        List<Object> list = new ArrayList<>();
        for (Part part : parts.values()) {
            if (!part.updated.isBefore(since)) list.add(partJson(part));
        }
        return json(Status.OK, map("parts", list));
    }

    private Response redeem(String adminId, String partId) {
        Part part = adminIds.contains(adminId) ? parts.get(parseId(partId)) : null;
        if (part == null) return NanoHTTPD.newFixedLengthResponse(Status.OK, "application/json; charset=UTF-8", "{\"part\":null}");
        return json(Status.OK, map("part", partJson(part)));
    }

    /** One page of creations, newest (highest id) first. */
    private Response page(Integer category, String deviceId, Map<String, List<String>> p) {
        int limit = Math.max(1, intParam(p, "limit", 20));
        int skip = (Math.max(1, intParam(p, "page", 1)) - 1) * limit;
        List<Object> list = new ArrayList<>();
        for (Creation c : creations.descendingMap().values()) {
            if (category != null && c.category != category) continue;
            if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals(c.device_id)) continue;
            if (skip-- > 0) continue;
            if (list.size() == limit) break;
            list.add(creationJson(c));
        }
        return json(Status.OK, map("semojis", list));
    }

    /** POST /emojis (id == null) and POST /emojis/update. */
    private Response upload(Map<String, List<String>> p, Map<String, String[]> files, String id) throws IOException {
        String deviceId = param(p, "deviceid");
        Creation c;
        if (id != null) {
            c = creations.get(parseId(id));
            if (c == null) return json(Status.OK, map("status", "not found", "message", "No creation with id " + id));
            if (!mayChange(c, deviceId, param(p, "pin"))) {
                return json(Status.OK, map("status", "not found", "message", "Wrong pin"));
            }
        } else {
            if (deviceId == null || deviceId.isEmpty()) throw new IllegalArgumentException("deviceid is missing");
            if (!files.containsKey("file_attachment_1") || !files.containsKey("file_attachment_2")) {
                throw new IllegalArgumentException("file_attachment_1 (video) and file_attachment_2 (image) are needed");
            }
            c = null;
        }
        String effect = param(p, "audioeffect");
        int audioEffect = effect == null || effect.isEmpty() ? 0 : Integer.parseInt(effect.trim());
        List<Comp> components = parseComponents(p);
        if (c == null) {
            c = new Creation();
            c.id = nextId++;
            c.pin = String.format("%06d", random.nextInt(1_000_000));
            c.device_id = deviceId;
            c.category = components.isEmpty() ? 2 : 4;
            c.components = new ArrayList<>();
            creations.put(c.id, c);
        }
        c.video = replace(c.video, store(files, "file_attachment_1", c.id, "video", "mp4"));
        c.image = replace(c.image, store(files, "file_attachment_2", c.id, "image", "jpg"));
        c.audio = replace(c.audio, store(files, "file_attachment_3", c.id, "audio", "m4a"));
        for (Comp old : c.components) discard(old.customimage);
        for (Comp comp : components) {
            if (comp.customBytes == null) continue;
            comp.customimage = newName(c.id, "custom", comp.customExt);
            Files.write(dir.resolve(comp.customimage), comp.customBytes);
            comp.customBytes = null;
        }
        c.components = components;
        c.audioeffect = audioEffect;
        return json(Status.OK, map("id", String.valueOf(c.id), "pin", c.pin));
    }

    private Response delete(Map<String, List<String>> p) throws IOException {
        String id = param(p, "id");
        Creation c = creations.get(parseId(id));
        if (c == null) return json(Status.OK, map("status", "not found", "message", "No creation with id " + id));
        if (!mayChange(c, param(p, "deviceid"), param(p, "pin"))) {
            return json(Status.OK, map("status", "not found", "message", "Wrong pin"));
        }
        creations.remove(c.id);
        discard(c.image);
        discard(c.video);
        discard(c.audio);
        for (Comp comp : c.components) discard(comp.customimage);
        return json(Status.OK, map("status", "success"));
    }

    private boolean mayChange(Creation c, String deviceId, String pin) {
        return (pin != null && pin.equals(c.pin)) || (deviceId != null && adminIds.contains(deviceId));
    }

    /** The components[i][...] fields, in the order of i; one without part_id and customimage is left out. */
    private List<Comp> parseComponents(Map<String, List<String>> p) {
        TreeMap<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : p.entrySet()) {
            Matcher m = COMPONENT_FIELD.matcher(e.getKey());
            if (m.matches() && !e.getValue().isEmpty()) {
                byIndex.computeIfAbsent(Integer.parseInt(m.group(1)), k -> new HashMap<>()).put(m.group(2), e.getValue().get(0));
            }
        }
        List<Comp> list = new ArrayList<>();
        for (Map<String, String> f : byIndex.values()) {
            Comp comp = new Comp();
            if (f.get("part_id") != null) {
                comp.part_id = Integer.parseInt(f.get("part_id").trim());
                fillFromPart(comp);
            } else if (f.get("customimage") != null) {
                decodeCustomImage(comp, f.get("customimage"));
            } else {
                continue;
            }
            comp.top = number(f.get("top"));
            comp.left = number(f.get("left"));
            comp.width = number(f.get("width"));
            comp.height = number(f.get("height"));
            comp.rotation = number(f.get("rotation"));
            list.add(comp);
        }
        return list;
    }

    private void fillFromPart(Comp comp) {
        Part part = parts.get(comp.part_id);
        if (part == null) throw new IllegalArgumentException("No part " + comp.part_id);
        comp.images = part.images.clone();
        comp.category_id = part.category_id;
    }

    private static void decodeCustomImage(Comp comp, String uri) {
        Matcher m = DATA_URI.matcher(uri.trim());
        if (!m.matches() || !m.group(2).contains(";base64")) {
            throw new IllegalArgumentException("customimage is not a base64 data URI");
        }
        String mime = m.group(1).toLowerCase();
        comp.customExt = mime.equals("image/jpeg") || mime.equals("image/jpg") ? "jpg"
                : mime.startsWith("image/") && MIME.containsKey(mime.substring(6)) ? mime.substring(6) : null;
        if (comp.customExt == null) throw new IllegalArgumentException("customimage type not served: " + mime);
        comp.customBytes = Base64.getMimeDecoder().decode(m.group(3));
        if (comp.customBytes.length == 0) throw new IllegalArgumentException("customimage is empty");
        comp.category_id = 1;
    }

    // ---- files

    private Response file(String name) throws IOException {
        Path f = dir.resolve(name);
        if (!FILE_NAME.matcher(name).matches() || !Files.isRegularFile(f)) {
            return json(Status.NOT_FOUND, map("status", "not found", "message", "No file " + name));
        }
        return NanoHTTPD.newFixedLengthResponse(Status.OK, MIME.getOrDefault(extension(name), "application/octet-stream"),
                Files.newInputStream(f), Files.size(f));
    }

    /** Copies an uploaded file away from nanohttpd's temp file; null when the field was not sent. */
    private String store(Map<String, String[]> files, String field, int id, String role, String defaultExt)
            throws IOException {
        String[] upload = files.get(field);
        if (upload == null) return null;
        String ext = extension(String.valueOf(upload[1]));
        String name = newName(id, role, MIME.containsKey(ext) ? ext : defaultExt);
        Files.copy(Paths.get(upload[0]), dir.resolve(name));
        return name;
    }

    private String replace(String old, String stored) throws IOException {
        if (stored == null) return old;
        discard(old);
        return stored;
    }

    private void discard(String name) throws IOException {
        if (name != null && !initialFiles.contains(name)) Files.deleteIfExists(dir.resolve(name));
    }

    private String newName(int id, String role, String ext) {
        return id + "-" + role + "-" + (++fileSeq) + "." + ext;
    }

    private String copyInitial(String name) throws IOException {
        if (name != null && initialFiles.add(name)) {
            if (!FILE_NAME.matcher(name).matches()) throw new IllegalStateException("Bad file name in data.json: " + name);
            try (InputStream in = resource(name)) {
                Files.copy(in, dir.resolve(name));
            }
        }
        return name;
    }

    private static InputStream resource(String name) {
        InputStream in = StandInServer.class.getResourceAsStream(RESOURCES + name);
        if (in == null) throw new IllegalStateException(RESOURCES + name + " is not on the class path");
        return in;
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    // ---- JSON

    private String url(String name) {
        return name == null ? null : baseUrl + "files/" + name;
    }

    private List<String> urls(String[] names) {
        List<String> list = new ArrayList<>();
        for (String name : names) list.add(url(name));
        return list;
    }

    private Map<String, Object> partJson(Part p) {
        return map("part_id", p.part_id, "pack_id", p.pack_id, "category_id", p.category_id, "type_id", p.type_id,
                "caption", p.caption, "sort", p.sort, "images", urls(p.images), "hidden", p.hidden, "demo", p.demo,
                "thumbnail", url(p.thumbnail));
    }

    private Map<String, Object> packJson(Pack p) {
        return map("id", p.id, "presentationimage", url(p.presentationimage), "title", p.title,
                "description", p.description, "semojipreviewimages", urls(p.semojipreviewimages),
                "google_iap_id", p.google_iap_id);
    }

    private Map<String, Object> creationJson(Creation c) {
        List<Object> components = new ArrayList<>();
        for (Comp comp : c.components) {
            Map<String, Object> m = map("part_id", comp.part_id, "top", comp.top, "left", comp.left, "width", comp.width,
                    "height", comp.height, "rotation", comp.rotation, "category_id", comp.category_id);
            if (comp.images != null) m.put("images", urls(comp.images));
            if (comp.customimage != null) m.put("customimagefile", url(comp.customimage));
            components.add(m);
        }
        return map("id", c.id, "category", c.category, "image", url(c.image), "video", url(c.video),
                "audio", url(c.audio), "audioeffect", c.audioeffect, "pack_id", c.pack_id, "demo", c.demo,
                "components", components);
    }

    private Response json(Response.IStatus status, Object body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=UTF-8", gson.toJson(body));
    }

    /** A JSON object from key, value pairs; null values are left out of the answer. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    // ---- parameters

    private static String param(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> p, String name, int absent) {
        String value = param(p, name);
        return value == null || value.isEmpty() ? absent : Integer.parseInt(value.trim());
    }

    private static int number(String value) {
        return value == null || value.trim().isEmpty() ? 0 : (int) Math.round(Double.parseDouble(value.trim()));
    }

    /** -1 for anything that is no id. */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** TimeStampUtils' form, as data.json holds it: "2018-05-04T13:07:55Z". */
    private static Instant parseTime(String s) {
        return Instant.parse(s);
    }

    // ---- state, as in data.json (file names there, URLs only in answers)

    private static final class Data {
        String version;
        String update_file;
        List<String> admin_device_ids;
        int first_new_id;
        List<Part> parts;
        List<Pack> packs;
        List<Creation> creations;
    }

    private static final class Part {
        int part_id, pack_id, category_id, type_id, sort, hidden, demo;
        String caption, thumbnail, updated_at;
        String[] images;
        transient Instant updated;
    }

    private static final class Pack {
        int id;
        String presentationimage, title, description, google_iap_id;
        String[] semojipreviewimages;
    }

    private static final class Creation {
        int id, category, audioeffect, pack_id, demo;
        String device_id, pin, image, video, audio;
        List<Comp> components;
    }

    private static final class Comp {
        int part_id, top, left, width, height, rotation, category_id;
        String[] images;
        String customimage;
        transient byte[] customBytes;
        transient String customExt;
    }

    private final class Http extends NanoHTTPD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return StandInServer.this.serve(session);
        }
    }
}
