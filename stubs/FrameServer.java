// The small working replacement of the app's HTTP server, for tests and runs on this machine.
// It answers every /ks782/api/v2/ call the app makes, computing each reply from state kept in memory
// (nothing is written to disk). Plain JDK 17, one file: run it with `java stubs/FrameServer.java`
// (listens on 127.0.0.1:8081), or call FrameServer.start(port) in-process and server.stop(0) after.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FrameServer {
    static final String API = "/ks782/api/v2/", FILES = "/ks782/files/", NOTICE = "/ks782/img/notice.png";
    static final String XML = "text/xml; charset=UTF-8";
    static final String OWNER_TYPE = "CLOUD_FRMAE", GUEST_TYPE = "GUEST", COMMON_TYPE = "COMMON"; // sic: the app compares "CLOUD_FRMAE"
    static final long TOTAL_SPACE = 1L << 30; // bytes per account
    static final int THUMB = 240;             // longest side of a thumbnail, pixels
    /** Community tag ids the app's share dialog uses. */
    static final Set<Integer> TAGS = Set.of(25, 26, 11, 17, 40, 41, 24, 39, 10, 13, 12, // life stages
            38, 2, 31, 3, 4, 5, 6, 7, 27, 16, 8, 42, 15, 1, 18, 19, 20, 21, 35, 23);   // themes
    /** Slideshow settings: the values the app's settings screen can send; the default of a new frame first. */
    static final Map<String, List<String>> SETTINGS = new LinkedHashMap<>();
    static {
        SETTINGS.put("start_time", List.of("60", "180", "300", "600", "1800"));
        SETTINGS.put("sleep_time", List.of("3600", "7200", "10800", "21600", "43200", "0"));
        SETTINGS.put("slide_show_interval", List.of("10", "5", "30", "60", "180", "300", "600", "1800", "3600", "7200"));
        SETTINGS.put("transition_type", List.of("alpha", "scale", "translate", "rotate"));
        SETTINGS.put("weather_panel", List.of("TRUE", "FALSE"));
        SETTINGS.put("randomPlay", List.of("FALSE", "TRUE"));
    }

    public static HttpServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            FrameServer state = new FrameServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", state::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "frame-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        start(8081);
        System.out.println("FrameServer listening on http://127.0.0.1:8081" + API + " (Ctrl-C stops it)");
    }

    // ---- state (one instance per start(); every access holds the instance's lock) ----
    static final class User {
        final int id, noticeId;
        final String email, type, created;
        String password, name, noticeStatus = "NEW";
        Frame frame;                 // the frame a CLOUD_FRMAE account owns
        Album guest;                 // its "Guest" album: photos others send to that frame
        final Map<Integer, String> links = new LinkedHashMap<>(); // linked frame id -> my alias for it
        long uploaded, served;       // bytes

        User(int id, int noticeId, String email, String type) {
            this.id = id; this.noticeId = noticeId; this.email = email; this.type = type; this.created = now();
        }
    }
    static final class Frame {
        final int id, owner, settingId;
        final String sn;
        String alias;
        final Map<String, String> setting = new LinkedHashMap<>();

        Frame(int id, int owner, int settingId, String sn, String alias) {
            this.id = id; this.owner = owner; this.settingId = settingId; this.sn = sn; this.alias = alias;
            SETTINGS.forEach((k, v) -> setting.put(k, v.get(0)));
        }
    }
    static final class Album {
        final int id, owner;
        final String created = now();
        String name;

        Album(int id, int owner, String name) { this.id = id; this.owner = owner; this.name = name; }
    }
    /** A stored file; `user` is who sent it; it sits in one frame or one album. Copies share `data`. */
    record Photo(int id, int user, Integer frame, Integer album, String name, String type, byte[] data, byte[] thumb) {}
    record Share(int id, int photo, int tag) {}
    record Fav(int user, int photo) {}
    record Upload(String name, String type, byte[] data, byte[] thumb) {}

    static final class Fail extends RuntimeException {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] noticePng = solidPng(new Color(0x2E7D9A));
    private int nextId = 1001;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // e-mail -> activation code
    private final Map<Integer, Frame> frames = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Fav> favs = new ArrayList<>();

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String base = "http://" + host(ex) + ":" + ex.getLocalAddress().getPort();
            if (path.equals(NOTICE)) {
                send(ex, 200, "image/png", noticePng);
            } else if (path.startsWith(FILES)) {
                serveFile(ex, path.substring(FILES.length()));
            } else {
                String action = path.startsWith(API) ? path.substring(API.length()) : path;
                Map<String, String> p = new HashMap<>();
                List<Upload> files = new ArrayList<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) readBody(ex, p, files);
                int status = 200;
                String body;
                synchronized (this) {
                    try {
                        body = api(action, p, files, base);
                    } catch (Fail f) {
                        body = result(f.code, f.getMessage());
                        // The upload callers look only at the HTTP status; every other caller reads `code`.
                        status = f.code.equals("404") ? 404 : action.equals("photo/upload") ? 500 : 200;
                    }
                }
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + (body.isEmpty() ? "<response/>" : "<response>" + body + "</response>");
                send(ex, status, XML, xml.getBytes(UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try { send(ex, 500, XML, result("500", "Server error").getBytes(UTF_8)); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    private String api(String a, Map<String, String> p, List<Upload> files, String base) {
        return switch (a) {
            case "user/get_code" -> getCode(p);
            case "user/register" -> register(p, true);
            case "user/guest" -> register(p, false);
            case "user/login" -> login(p);
            case "user/detail" -> userDetail(me(p));
            case "usage/detail" -> usage(me(p));
            case "notification/detail" -> notice(me(p), base);
            case "notification/update_status" -> readNotice(me(p), p);
            case "frame/list" -> frameList(me(p));
            case "frame/group" -> groupFrame(me(p), p);
            case "frame/rename" -> renameFrame(me(p), p);
            case "frame/remove" -> removeFrame(me(p), p);
            case "frame/photos" -> framePhotos(me(p), p, base);
            case "setting/detail" -> settingDetail(me(p), p);
            case "setting/update" -> settingUpdate(me(p), p);
            case "album/add" -> addAlbum(me(p), p);
            case "album/rename" -> renameAlbum(me(p), p);
            case "album/delete" -> deleteAlbum(me(p), p);
            case "album/list" -> albumList(me(p), base);
            case "album/detail" -> albumDetail(me(p), p, base);
            case "photo/upload" -> upload(me(p), p, files, base);
            case "photo/delete" -> deletePhoto(me(p), p);
            case "community/share/add" -> share(me(p), p);
            case "community/sort" -> communitySort(me(p), p, base);
            case "community/favorite/add" -> addFavorite(me(p), p);
            case "community/favorite/my" -> rows("outline", myFavorites(me(p)), base);
            default -> throw new Fail("404", "Unknown call " + a);
        };
    }

    // ---- accounts ----
    private String getCode(Map<String, String> p) {
        String email = email(p.get("email"));
        check(byEmail(email) == null, "10002", "This e-mail is already registered");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email, code);
        System.out.println("[FrameServer] activation code for " + email + ": " + code);
        return result("ok", "true".equalsIgnoreCase(p.get("debug")) ? "Your activation code is " + code
                : "An activation code was sent to " + email);
    }

    /** user/register (owner=true: a frame owner, needs sn) and user/guest (re_sn+re_email: a guest; else a common user). */
    private String register(Map<String, String> p, boolean owner) {
        String email = email(p.get("email"));
        check(byEmail(email) == null, "10002", "This e-mail is already registered");
        check(trim(p.get("activationCode")).equals(codes.get(email)), "10003", "Wrong activation code");
        String password = Objects.toString(p.get("password"), "");
        check(password.length() >= 6, "10006", "The password must have at least 6 characters");
        String sn = trim(p.get("sn"));
        Frame recommender = null;
        if (owner) {
            check(!sn.isEmpty(), "10006", "Please enter the serial number of your frame");
            check(frameBySn(sn) == null, "10007", "This frame is already registered");
        } else if (!trim(p.get("re_sn")).isEmpty()) {
            recommender = ownerFrame(p.get("re_email"), p.get("re_sn"));
        }
        codes.remove(email);
        User u = new User(nextId++, nextId++, email, owner ? OWNER_TYPE : recommender != null ? GUEST_TYPE : COMMON_TYPE);
        u.password = password;
        u.name = or(p.get("name"), email.substring(0, email.indexOf('@')));
        users.put(u.id, u);
        if (owner) {
            u.frame = new Frame(nextId++, u.id, nextId++, sn, u.name);
            frames.put(u.frame.id, u.frame);
            u.guest = new Album(nextId++, u.id, "Guest");
            albums.put(u.guest.id, u.guest);
        }
        if (recommender != null) u.links.put(recommender.id, or(p.get("alias"), recommender.alias));
        return result("ok", "Registration successful, please log in");
    }

    private String login(Map<String, String> p) {
        User u = byEmail(trim(p.get("email")).toLowerCase(Locale.ROOT));
        check(u != null, "10004", "No account with this e-mail");
        check(u.password.equals(p.get("password")), "10001", "Wrong password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return row("result", "access_token", token, "uid", u.id) + row("user", "user_type", u.type, "nick_name", u.name);
    }

    private String userDetail(User u) {
        long used = photos.values().stream().filter(ph -> ph.user() == u.id).map(Photo::data).distinct() // copies share data
                .mapToLong(d -> d.length).sum();
        return row("user", "nick_name", u.name, "registration_time", u.created, "total_space", TOTAL_SPACE,
                "used_space", used, "user_type", u.type);
    }

    private static String usage(User u) {
        return row("usage", "period", YearMonth.now(), "total_outgoing_traffic", u.served, "total_photo_size", u.uploaded,
                "total_payment", 0);
    }

    private static String notice(User u, String base) {
        return row("notification", "id", u.noticeId, "content", base + NOTICE, "status", u.noticeStatus);
    }

    private String readNotice(User u, Map<String, String> p) {
        check(String.valueOf(u.noticeId).equals(trim(p.get("notification_id"))), "30001", "No such notification");
        u.noticeStatus = "READED";
        return result("ok", "OK");
    }

    // ---- frames ----
    private String frameList(User u) {
        StringBuilder sb = new StringBuilder();
        if (u.frame != null) sb.append(frameRow(u.frame, u.frame.alias, "OWNER"));
        u.links.forEach((id, alias) -> sb.append(frameRow(frames.get(id), alias, "GROUP")));
        return sb.toString();
    }

    private static String frameRow(Frame f, String alias, String type) {
        return row("outline", "id", f.id, "frame_user_id", f.owner, "serial_number", f.sn, "alias", alias, "type", type);
    }

    private String groupFrame(User u, Map<String, String> p) {
        Frame f = ownerFrame(p.get("email"), p.get("sn"));
        check(f.owner != u.id, "20003", "This is your own frame");
        check(!u.links.containsKey(f.id), "20003", "This frame is already in your list");
        u.links.put(f.id, or(p.get("alias"), f.alias));
        return result("ok", "Frame added to your list");
    }

    private String renameFrame(User u, Map<String, String> p) {
        Frame f = frame(u, p.get("frame_id"));
        String alias = trim(p.get("alias"));
        check(!alias.isEmpty(), "10006", "Please enter a name");
        if (f.owner == u.id) f.alias = alias; else u.links.put(f.id, alias);
        return result("ok", "Frame renamed");
    }

    private String removeFrame(User u, Map<String, String> p) {
        Frame f = frame(u, p.get("frame_id"));
        check(f.owner != u.id, "20003", "You cannot remove your own frame");
        u.links.remove(f.id);
        return result("ok", "Frame removed from your list");
    }

    private String framePhotos(User u, Map<String, String> p, String base) {
        Frame f = frame(u, p.get("frame_id"));
        return rows("outline", photos.values().stream().filter(ph -> Objects.equals(ph.frame(), f.id) && ph.user() == u.id).toList(), base);
    }

    private String settingDetail(User u, Map<String, String> p) {
        Frame f = frame(u, p.get("frame_id"));
        check(f == u.frame, "20002", "Only the frame's owner can see its settings");
        List<Object> kv = new ArrayList<>(List.of("id", f.settingId));
        f.setting.forEach((k, v) -> { kv.add(k); kv.add(v); });
        return row("setting", kv.toArray());
    }

    private String settingUpdate(User u, Map<String, String> p) {
        check(u.frame != null && String.valueOf(u.frame.settingId).equals(trim(p.get("setting_id"))), "20002", "No such frame setting");
        Map<String, String> next = new LinkedHashMap<>(u.frame.setting);
        SETTINGS.forEach((key, allowed) -> {
            String v = p.get(key);
            if (v != null) next.put(key, allowed.stream().filter(v.trim()::equalsIgnoreCase).findFirst()
                    .orElseThrow(() -> new Fail("20004", "Invalid value for " + key + ": " + v)));
        });
        u.frame.setting.putAll(next);
        return result("ok", "Settings saved");
    }

    // ---- albums and photos ----
    private String addAlbum(User u, Map<String, String> p) {
        Album a = new Album(nextId++, u.id, albumName(u, p.get("name"), null));
        albums.put(a.id, a);
        return result("ok", "Album created");
    }

    private String renameAlbum(User u, Map<String, String> p) {
        Album a = album(u, p.get("album_id"));
        check(a != u.guest, "20009", "The Guest album cannot be renamed");
        a.name = albumName(u, p.get("name"), a);
        return result("ok", "Album renamed");
    }

    private String deleteAlbum(User u, Map<String, String> p) {
        Album a = album(u, p.get("album_id"));
        check(a != u.guest, "20009", "The Guest album cannot be deleted");
        photos.values().stream().filter(ph -> Objects.equals(ph.album(), a.id)).map(Photo::id).toList().forEach(this::forget);
        albums.remove(a.id);
        return result("ok", "Album deleted");
    }

    private String albumList(User u, String base) {
        StringBuilder sb = new StringBuilder();
        for (Album a : albums.values()) {
            if (a.owner != u.id) continue;
            List<Photo> in = inAlbum(a);
            Photo cover = in.isEmpty() ? null : in.get(in.size() - 1);
            sb.append(row("outline", "id", a.id, "name", a.name, "thumbnail", cover == null ? "" : thumbUrl(base, cover),
                    "url", cover == null ? "" : fileUrl(base, cover), "create_date", a.created, "total", in.size()));
        }
        return sb.toString();
    }

    private String albumDetail(User u, Map<String, String> p, String base) {
        StringBuilder sb = new StringBuilder();
        for (Photo ph : inAlbum(album(u, p.get("album_id"))))
            sb.append(row("outline", "id", ph.id(), "name", ph.name(), "thumbnail", thumbUrl(base, ph),
                    "url", fileUrl(base, ph), "user_id", ph.user()));
        return sb.toString();
    }

    /** Multipart: file parts plus album_id (or ids) and/or frame_id. A photo sent to someone else's frame is
     *  also filed in that frame owner's Guest album, with user_id = the sender. */
    private String upload(User u, Map<String, String> p, List<Upload> files, String base) {
        check(!files.isEmpty(), "20006", "No file received");
        String albumId = or(p.get("album_id"), trim(p.get("ids")));
        check(!albumId.isEmpty() || p.get("frame_id") != null, "20006", "Send album_id or frame_id");
        Album a = albumId.isEmpty() ? null : album(u, albumId);
        Frame f = p.get("frame_id") == null ? null : frame(u, p.get("frame_id"));
        Album guest = f == null || f.owner == u.id ? null : users.get(f.owner).guest;
        List<Photo> added = new ArrayList<>();
        for (Upload up : files) {
            u.uploaded += up.data().length;
            if (a != null) added.add(new Photo(nextId++, u.id, null, a.id, up.name(), up.type(), up.data(), up.thumb()));
            if (f != null) added.add(new Photo(nextId++, u.id, f.id, null, up.name(), up.type(), up.data(), up.thumb()));
            if (guest != null) added.add(new Photo(nextId++, u.id, null, guest.id, up.name(), up.type(), up.data(), up.thumb()));
        }
        added.forEach(ph -> photos.put(ph.id(), ph));
        return result("ok", files.size() + " file(s) stored") + rows("outline", added, base);
    }

    private String deletePhoto(User u, Map<String, String> p) {
        forget(mine(u, p.get("photo_id")).id());
        return result("ok", "Photo deleted");
    }

    private void forget(int photoId) {
        photos.remove(photoId);
        shares.removeIf(s -> s.photo() == photoId);
        favs.removeIf(f -> f.photo() == photoId);
    }

    // ---- community ----
    private String share(User u, Map<String, String> p) {
        int tag = tag(p.get("tag_id"));
        Photo ph = mine(u, p.get("photo_id"));
        if (shares.stream().noneMatch(s -> s.photo() == ph.id() && s.tag() == tag)) shares.add(new Share(nextId++, ph.id(), tag));
        return result("ok", "Photo shared");
    }

    private String communitySort(User u, Map<String, String> p, String base) {
        String name = p.get("tag_name");
        List<Photo> list;
        if (name == null) {
            int tag = tag(p.get("tag_id"));
            list = shared(s -> s.tag() == tag);
        } else {
            list = switch (name.trim()) {
                case "Recent Shares" -> shared(s -> true);
                case "Editor's Pick-up" -> shared(s -> true).stream().filter(ph -> favCount(ph) > 0)
                        .sorted(Comparator.<Photo>comparingLong(this::favCount).reversed()).toList(); // stable: newest first on ties
                case "Favorites" -> myFavorites(u);
                default -> throw new Fail("40001", "No such community section: " + name);
            };
        }
        return rows("photo", list, base);
    }

    private String addFavorite(User u, Map<String, String> p) {
        int pid = id(p.get("pid"));
        check(shares.stream().anyMatch(s -> s.photo() == pid), "40002", "This photo is not shared in the community");
        if (!favs.contains(new Fav(u.id, pid))) favs.add(new Fav(u.id, pid));
        return result("ok", "Added to your favorites");
    }

    /** Shared photos matching `which`, newest share first, each once. */
    private List<Photo> shared(Predicate<Share> which) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (int i = shares.size() - 1; i >= 0; i--) if (which.test(shares.get(i))) ids.add(shares.get(i).photo());
        return ids.stream().map(photos::get).toList();
    }

    private long favCount(Photo ph) { return favs.stream().filter(f -> f.photo() == ph.id()).count(); }

    private List<Photo> myFavorites(User u) {
        List<Photo> list = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0; i--) if (favs.get(i).user() == u.id) list.add(photos.get(favs.get(i).photo()));
        return list;
    }

    // ---- look-ups (each fails with the code and message the app shows) ----
    private User me(Map<String, String> p) {
        Integer id = tokens.get(p.get("access_token"));
        check(id != null, "10005", "Please log in again");
        return users.get(id);
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    private Frame frameBySn(String sn) {
        return frames.values().stream().filter(f -> normSn(f.sn).equals(normSn(sn))).findFirst().orElse(null);
    }

    /** The frame with this serial number owned by the account with this e-mail. */
    private Frame ownerFrame(String email, String sn) {
        User owner = byEmail(trim(email).toLowerCase(Locale.ROOT));
        Frame f = frameBySn(trim(sn));
        check(owner != null && f != null && f.owner == owner.id, "20002", "No frame with this e-mail and serial number");
        return f;
    }

    /** A frame the user owns or has linked. */
    private Frame frame(User u, String id) {
        Frame f = frames.get(id(id));
        check(f != null && (f.owner == u.id || u.links.containsKey(f.id)), "20001", "No such frame in your list");
        return f;
    }

    private Album album(User u, String id) {
        Album a = albums.get(id(id));
        check(a != null && a.owner == u.id, "20010", "This album does not exist");
        return a;
    }

    private String albumName(User u, String raw, Album self) {
        String name = trim(raw);
        check(!name.isEmpty(), "10006", "Please enter an album name");
        check(!name.equalsIgnoreCase("Guest") && albums.values().stream()
                .noneMatch(a -> a.owner == u.id && a != self && a.name.equalsIgnoreCase(name)), "20009", "An album with this name already exists");
        return name;
    }

    private List<Photo> inAlbum(Album a) {
        return photos.values().stream().filter(ph -> Objects.equals(ph.album(), a.id)).toList();
    }

    /** A photo the user sent, or one filed in one of the user's albums. */
    private Photo mine(User u, String id) {
        Photo ph = photos.get(id(id));
        check(ph != null && (ph.user() == u.id || ph.album() != null && albums.get(ph.album()).owner == u.id), "20005", "No such photo");
        return ph;
    }

    private static int tag(String s) {
        int tag = id(s);
        check(TAGS.contains(tag), "40001", "No such community tag");
        return tag;
    }

    // ---- files ----
    private void serveFile(HttpExchange ex, String rest) throws IOException {
        boolean thumb = rest.endsWith("/thumb");
        Photo ph;
        synchronized (this) {
            ph = photos.get(id(thumb ? rest.substring(0, rest.length() - 6) : rest));
            if (ph != null) users.get(ph.user()).served += (thumb && ph.thumb() != null ? ph.thumb() : ph.data()).length;
        }
        if (ph == null) send(ex, 404, "text/plain; charset=UTF-8", "No such file".getBytes(UTF_8));
        else if (thumb && ph.thumb() != null) send(ex, 200, "image/jpeg", ph.thumb());
        else send(ex, 200, ph.type(), ph.data());
    }

    private static String fileUrl(String base, Photo ph) { return base + FILES + ph.id(); }
    private static String thumbUrl(String base, Photo ph) { return base + FILES + ph.id() + "/thumb"; }

    /** A JPEG at most THUMB pixels on its longest side, or null (not an image, or small already: the file itself is served). */
    static byte[] thumbnail(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null || Math.max(img.getWidth(), img.getHeight()) <= THUMB) return null;
            double k = (double) THUMB / Math.max(img.getWidth(), img.getHeight());
            int w = Math.max(1, (int) Math.round(img.getWidth() * k)), h = Math.max(1, (int) Math.round(img.getHeight() * k));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(t, "jpg", out) ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] solidPng(Color color) {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- request parsing: query string, urlencoded body, multipart body ----
    private static void readBody(HttpExchange ex, Map<String, String> p, List<Upload> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";,]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && m.find()) multipart(body, m.group(1).trim(), p, files);
        else parseForm(new String(body, ISO_8859_1), p);
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        s = new String(s.getBytes(ISO_8859_1), UTF_8); // bytes of values the app sends unencoded arrive as Latin-1 chars
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) { // a raw '%' the app did not encode
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\""),
            PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$"), DIGITS = Pattern.compile("\\d{1,9}");

    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Upload> files) {
        byte[] next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        List<Map.Entry<Integer, Upload>> numbered = new ArrayList<>(); // loopj sends file[0..n-1] in no fixed order
        while (pos >= 0) {
            int start = pos + next.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = PART_TYPE.matcher(head);
            String field = name.find() ? name.group(1) : "";
            if (file.find()) {
                String fileName = file.group(1).replaceAll(".*[/\\\\]", "");
                Matcher n = DIGITS.matcher(field);
                if (content.length > 0) numbered.add(Map.entry(n.find() ? Integer.parseInt(n.group()) : 0, new Upload(or(fileName, "file"),
                        contentType(type.find() ? type.group(1) : null, fileName, content), content, thumbnail(content))));
            } else {
                p.put(field, new String(content, UTF_8));
            }
            pos = end + 2;
        }
        numbered.sort(Map.Entry.comparingByKey());
        numbered.forEach(e -> files.add(e.getValue()));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String contentType(String given, String fileName, byte[] data) {
        if (given != null && !given.isBlank() && !given.toLowerCase(Locale.ROOT).startsWith("application/octet-stream")) return given;
        String t = URLConnection.guessContentTypeFromName(fileName);
        if (t == null) try { t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data)); } catch (IOException ignored) { }
        return t != null ? t : "application/octet-stream";
    }

    // ---- replies ----
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // fixed length: the app's image loader needs it
        ex.getResponseBody().write(body);
    }

    private static String rows(String tag, List<Photo> list, String base) {
        StringBuilder sb = new StringBuilder();
        for (Photo ph : list) sb.append(row(tag, "id", ph.id(), "name", ph.name(), "thumbnail", thumbUrl(base, ph), "url", fileUrl(base, ph)));
        return sb.toString();
    }

    static String result(String code, String message) { return row("result", "code", code, "message", message); }

    static String row(String tag, Object... kv) {
        StringBuilder sb = new StringBuilder("<").append(tag);
        for (int i = 0; i < kv.length; i += 2) sb.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
        return sb.append("/>").toString();
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                case '\n', '\r', '\t' -> sb.append("&#").append((int) c).append(';');
                default -> { if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) sb.append(c); } // drop characters XML forbids
            }
        }
        return sb.toString();
    }

    // ---- small helpers ----
    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isBlank() ? "127.0.0.1" : h.trim().replaceFirst(":\\d*$", "");
    }

    private static String email(String raw) {
        String e = trim(raw).toLowerCase(Locale.ROOT);
        check(e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "10006", "Please enter a valid e-mail address");
        return e;
    }

    private static String normSn(String sn) { return sn.replaceAll("[\\s_-]", "").toUpperCase(Locale.ROOT); }
    private static String trim(String s) { return s == null ? "" : s.trim(); }
    private static String or(String s, String fallback) { return trim(s).isEmpty() ? fallback : trim(s); }
    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    private static int id(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void check(boolean ok, String code, String message) {
        if (!ok) throw new Fail(code, message);
    }
}
