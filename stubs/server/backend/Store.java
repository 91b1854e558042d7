// Part of the stand-in for the app's backend server, which can't be had (see README): the data and the rules of each endpoint.
package backend;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The backend's data (in memory, media files in a folder) and its rules, one method per endpoint. */
final class Store {
    // The app's own input rules (Vidimap_Signup_Step2, Vidimap_Setting_Password).
    private static final Pattern ID = Pattern.compile("^[a-zA-Z0-9_.]{4,16}$"),
            PW = Pattern.compile("^[a-zA-Z0-9!@.#$%^%()-=+<>&*?_~]{4,16}$"),
            NAME = Pattern.compile("^[\u3131-\u314e\u314f-\u3163\uac00-\ud7a3a-zA-Z0-9_., ]{2,64}$"),
            EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE),
            MENTION = Pattern.compile("@([a-zA-Z0-9_.]+)"), HASH = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static final List<String> CATS = List.of("C000000", "C000001", "C000002", "C000003", "C000004", "C000006",
            "C000007", "C000008", "C000009", "C000010", "C000011");
    private static final String NO_IMG = "default.png";

    static final class User {
        String uid, id, email, name, sns, img, intro = "";
        byte[] salt, hash;
        int seen;
    }

    static final class Post {
        String cid, uid, location, cats, catNames, desc, privacy, status = "P", snap = NO_IMG;
        double lat, lon;
        int w, h, progress, plays;
        long time = System.currentTimeMillis();
    }

    static final class Note {
        int seq;
        String rid, cid, uid, fuid, msg, type;
        long time = System.currentTimeMillis();
    }

    static final class Comment {
        int seq;
        String cid, uid, text;
        boolean live = true;
        long time = System.currentTimeMillis();
    }

    final String base;
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "backend-media");
        t.setDaemon(true);
        return t;
    });
    private final File media;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Set<String>> acts = new HashMap<>(); // "L"ike/"I"nterest/"B"een there + CID -> UIDs, oldest first
    private final Set<String> follows = new LinkedHashSet<>();     // "<follower> <followee>", oldest first
    private final Map<String, Long> played = new HashMap<>();      // "<CID> <UID>" -> time of the last counted play
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private Map<String, String> request; // the parts of the request being handled

    Store(String base, File media) throws IOException {
        this.base = base;
        this.media = media;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, 0xcccccc);
        ImageIO.write(img, "png", new File(media, NO_IMG));
    }

    /** Answers the endpoint named by the URL path; null when there is no such endpoint. */
    synchronized Object handle(String ep, Map<String, String> parts, Map<String, byte[]> files) throws IOException {
        request = parts;
        User me = users.get(part("CUID"));
        Post p = posts.get(part("CID"));
        switch (ep) {
            case "vidimap_signup": return signup(files.get("UserProfileIMG"));
            case "vidimap_login": {
                User u = byId(part("loginUserID"));
                return reply("UserLogin", account(u != null && pwOk(u, part("loginPassword")) ? "Y" : "N", u));
            }
            case "vidimap_setting_password_update": {
                User u = users.get(part("UID"));
                String st = u == null ? "ER" : !pwOk(u, part("CPASSWD")) ? "PCK"
                        : !part("NPASSWD1").equals(part("NPASSWD2")) || !PW.matcher(part("NPASSWD1")).matches() ? "NPCK" : "Y";
                if (st.equals("Y")) setPw(u, part("NPASSWD1"));
                return reply("PasswdUpdate", row("STATUS", st));
            }
            case "vidimap_setting_profile_update": {
                User u = users.get(part("UID"));
                byte[] pic = files.get("UserProfileIMG");
                boolean ok = u != null && u == me && NAME.matcher(part("USER_NAME")).matches();
                String img = ok && pic != null ? image(pic) : null;
                if (ok &= pic == null || img != null) {
                    u.intro = part("INTRODUCE");
                    u.name = part("USER_NAME");
                    if (img != null) u.img = img;
                }
                return reply("ProfileUpdate", row("Status", ok ? "Y" : "N", "PROFILE_IMG", url(u == null ? NO_IMG : u.img),
                        "USER_NAME", u == null ? "" : u.name));
            }
            case "vidimap_feed":
                return Map.of("Feed", list(part("UID"), x -> true, false));
            case "vidimap_discovery":
                return Map.of("Discovery", list(part("UID"), x -> true, false));
            case "vidimap_feed_read":
                return Map.of("FeedRead", list(part("UID"), x -> x == p, false));
            case "vidimap_map_list": return mapList();
            case "vidimap_mypage_map":
            case "vidimap_mypage_gallery":
            case "vidimap_mypage_feed":
                return Map.of("MyVideoList", list(part("CUID"), x -> x.uid.equals(part("UID")), part("REFERER").equals("MAP")));
            case "vidimap_mypage_interest":
                return Map.of("MyVideoList", list(part("CUID"), x -> on("I", x, part("UID")), part("REFERER").equals("MAP")));
            case "vidimap_mypage_tag":
                return Map.of("TAGVideoList", list(part("CUID"), x -> tagged(x, part("UID")), false));
            case "vidimap_search_tag":
                return Map.of("VideoList", list(part("CUID"), x -> tags(x.desc).contains(part("TAG").toLowerCase(Locale.ROOT)), false));
            case "vidimap_search": return search(part("CUID"));
            case "vidimap_feed_publish": return publish(files.get("VIDEO"));
            case "vidimap_feed_publish_edit": {
                Double la = num("LAT"), lo = num("LON");
                boolean ok = p != null && visible(p, part("UID")) && p.uid.equals(part("UID")) && la != null && lo != null;
                if (ok) {
                    Set<String> before = mentioned(p.desc);
                    setFields(p, la, lo);
                    if (p.status.equals("Y"))
                        for (String uid : mentioned(p.desc)) if (!before.contains(uid)) note(uid, users.get(p.uid), p, "F", "tagged you in a video");
                }
                return ok(ok);
            }
            case "vidimap_encoding_progress":
                return reply("ENCODING_STATUS", row("PROGRESS", p == null ? 100 : p.progress));
            case "vidimap_feed_like_action": return act("L", p, me, "likes your video");
            case "vidimap_feed_interest_action": return act("I", p, me, "is interested in your video");
            case "vidimap_feed_beenther_action": return act("B", p, me, "has been there too");
            case "vidimap_feed_delete": {
                boolean ok = p != null && me != null && p.uid.equals(me.uid);
                if (ok) p.status = "D";
                return ok(ok);
            }
            case "vidimap_feed_video_play": {
                // Players repeat the count while a video passes 3 s: one viewer's plays of a post within 30 s count once.
                long now = System.currentTimeMillis();
                if (p != null && now - played.getOrDefault(p.cid + " " + part("UID"), 0L) > 30000) {
                    p.plays++;
                    played.put(p.cid + " " + part("UID"), now);
                }
                return ok(p != null);
            }
            case "vidimap_feed_comment": return comment(p, me);
            case "vidimap_feed_comment_delete": {
                Comment c = comments.stream().filter(x -> String.valueOf(x.seq).equals(part("SEQ")) && x.cid.equals(part("CID"))
                        && x.uid.equals(part("UID")) && x.live).findFirst().orElse(null);
                if (c != null) c.live = false;
                return ok(c != null);
            }
            case "vidimap_feed_like_user": {
                List<Object> r = new ArrayList<>();
                if (p != null && visible(p, part("CUID"))) for (String uid : set("L", p)) r.add(0, friend(users.get(uid), part("CUID")));
                return Map.of("FollowingList", r);
            }
            case "vidimap_mypage_user_profile": {
                User u = users.get(part("UID"));
                if (u == null) return Map.of("MypageUserProfile", List.of());
                String v = part("CUID");
                return reply("MypageUserProfile", row("USER_ID", u.id, "USER_NAME", u.name, "USER_EMAIL", u == me ? u.email : "",
                        "PROFILE_IMG", url(u.img), "BACKGROUND_IMG", url(NO_IMG), "INTRODUCE", u.intro,
                        "VIDEO", posts.values().stream().filter(x -> x.uid.equals(u.uid) && visible(x, v)).count(),
                        "FOLLOWING", friends(u.uid, true).size(), "FOLLOWERS", friends(u.uid, false).size(),
                        "OS", "", "PUSH_ID", "", "FOLLOW_STATUS", follows.contains(v + " " + u.uid) ? 1 : 0));
            }
            case "vidimap_mypage_follow":
            case "vidimap_mypage_unfollow": {
                User u = users.get(part("UID"));
                boolean ok = u != null && me != null && u != me;
                if (ok && ep.endsWith("_unfollow")) follows.remove(me.uid + " " + u.uid);
                else if (ok && follows.add(me.uid + " " + u.uid)) note(u.uid, me, null, "P", "started following you");
                return ok(ok);
            }
            case "vidimap_mypage_followers":
            case "vidimap_mypage_following": {
                List<Object> r = new ArrayList<>();
                for (String uid : friends(part("UID"), ep.endsWith("_following"))) r.add(friend(users.get(uid), part("CUID")));
                return Map.of("FollowingList", r);
            }
            case "vidimap_notice_list": {
                User u = users.get(part("UID"));
                List<Object> r = new ArrayList<>();
                for (Note n : notes(u, true)) {
                    Post np = posts.get(n.cid);
                    r.add(0, row("RID", n.rid, "CID", n.cid, "UID", n.uid, "FUID", n.fuid, "MESSAGE", n.msg, "DATETIME", ago(n.time),
                            "PROFILE_IMG", url(users.get(n.fuid).img), "TYPE", n.type, "SNAPSHOT", url(np == null ? NO_IMG : np.snap)));
                }
                if (u != null) u.seen = seq;
                return Map.of("NoticeList", r);
            }
            default: return null;
        }
    }

    private Object signup(byte[] pic) throws IOException {
        String name = part("signUserName"), email = part("signEmail"), id = part("signUserID"), pw = part("signPassword");
        boolean sns = !part("snsToken").isEmpty() && !part("snsToken").equals("null");
        String st = !NAME.matcher(name).matches() ? "N"
                : !ID.matcher(id).matches() || byId(id) != null ? "IDNO"
                : !EMAIL.matcher(email).matches() || users.values().stream().anyMatch(u -> u.email.equalsIgnoreCase(email)) ? "EMNO"
                : !PW.matcher(pw).matches() ? "N" : null;
        String img = st != null || pic == null ? null : image(pic);
        if (st == null && img == null && !sns) st = "PICNO";
        if (st != null) return reply("UserSignUp", account(st, null));
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.id = id;
        u.name = name;
        u.email = email;
        u.sns = sns ? part("snsFrom") : "N";
        u.img = img == null ? NO_IMG : img;
        u.seen = seq;
        setPw(u, pw);
        users.put(u.uid, u);
        return reply("UserSignUp", account("Y", u));
    }

    private Map<String, Object> account(String st, User u) {
        boolean y = st.equals("Y");
        return row("Status", st, "UserUID", y ? u.uid : "", "UserName", y ? u.name : "", "UserID", y ? u.id : "",
                "UserEmail", y ? u.email : "", "Sns", y ? u.sns : "", "ProfileIMG", y ? url(u.img) : "");
    }

    private Object publish(byte[] video) throws IOException {
        User u = users.get(part("UID"));
        Double la = num("LAT"), lo = num("LON");
        if (u == null || video == null || la == null || lo == null) return reply("FeedPublish", row("STATUS", "N", "CID", ""));
        Post p = new Post();
        p.cid = UUID.randomUUID().toString().replace("-", "");
        p.uid = u.uid;
        setFields(p, la, lo);
        File file = new File(media, p.cid + ".mp4");
        Files.write(file.toPath(), video);
        posts.put(p.cid, p);
        worker.submit(() -> process(p, file));
        return reply("FeedPublish", row("STATUS", "Y", "CID", p.cid));
    }

    private void setFields(Post p, double la, double lo) {
        p.location = part("LOCATION");
        p.lat = la;
        p.lon = lo;
        p.cats = String.join("|", Arrays.stream(part("CATEGORY_CODE").split("\\|")).filter(CATS::contains).distinct().limit(3).toArray(String[]::new));
        if (p.cats.isEmpty()) p.cats = CATS.get(0);
        p.catNames = part("CATEGORY_NAME");
        p.desc = part("DESCRIPTION");
        p.privacy = part("PRIVACY").matches("[FO]") ? part("PRIVACY") : "P";
    }

    /**
     * The post's processing step, on the worker thread: ffmpeg takes the first frame (turned as the
     * video is shown) as the SNAPSHOT, whose size gives WIDTH and HEIGHT. A file ffmpeg can't read
     * leaves the post deleted.
     */
    private void process(Post p, File video) {
        synchronized (this) {
            p.progress = 50;
        }
        File snap = new File(media, p.cid + ".jpg");
        BufferedImage img = null;
        try {
            Process pr = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-i", video.getPath(), "-frames:v", "1", snap.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!pr.waitFor(120, TimeUnit.SECONDS)) pr.destroyForcibly();
            else if (pr.exitValue() == 0) img = ImageIO.read(snap);
        } catch (IOException | InterruptedException e) {
            System.err.println("backend: " + e);
        }
        synchronized (this) {
            if (img == null) {
                System.err.println("backend: ffmpeg made no snapshot of " + video.getName() + ", the post is dropped");
                p.status = "D";
                video.delete();
            } else if (p.status.equals("P")) {
                p.w = img.getWidth();
                p.h = img.getHeight();
                p.snap = snap.getName();
                p.status = "Y";
                for (String uid : mentioned(p.desc)) note(uid, users.get(p.uid), p, "F", "tagged you in a video");
            }
            p.progress = 100;
        }
    }

    private Object act(String kind, Post p, User me, String msg) {
        boolean ok = p != null && me != null && visible(p, me.uid);
        if (ok && part("STATUS").equals("0") && set(kind, p).add(me.uid)) note(p.uid, me, p, "F", msg);
        else if (ok && part("STATUS").equals("1")) set(kind, p).remove(me.uid);
        return ok(ok);
    }

    private Object comment(Post p, User me) {
        List<Object> r = new ArrayList<>();
        if (p == null || !visible(p, part("CUID"))) return Map.of("CommentList", r);
        String text = part("COMMENT");
        if (!text.isEmpty() && me != null) {
            Comment c = new Comment();
            c.seq = ++seq;
            c.cid = p.cid;
            c.uid = me.uid;
            c.text = text;
            comments.add(c);
            note(p.uid, me, p, "F", "commented: " + text);
            for (String uid : mentioned(text)) if (!uid.equals(p.uid)) note(uid, me, p, "F", "mentioned you: " + text);
        }
        comments.stream().filter(c -> c.live && c.cid.equals(p.cid)).sorted((x, y) -> y.seq - x.seq).skip(Math.max(0, num("START", 0))).limit(Math.max(0, num("LIMIT", Integer.MAX_VALUE)))
                .forEach(c -> r.add(row("STATUS", "Y", "SEQ", c.seq, "CID", c.cid, "UID", c.uid, "COMMENT", c.text, "DATE", ago(c.time),
                        "USER_ID", users.get(c.uid).id, "PROFILE_IMG", url(users.get(c.uid).img))));
        return Map.of("CommentList", r);
    }

    /** MapList: the posts inside the map box LTOP ("<north>|<east>") / RBOTTOM ("<south>|<west>"), at most 100. */
    private Object mapList() {
        String v = part("UID"), type = part("VIEW_TYPE");
        String[] ne = (part("LTOP") + "|").split("\\|"), sw = (part("RBOTTOM") + "|").split("\\|");
        Predicate<Post> box = x -> true;
        try {
            double n = Double.parseDouble(ne[0]), e = Double.parseDouble(ne[1]), s = Double.parseDouble(sw[0]), w = Double.parseDouble(sw[1]);
            if (n != s || e != w) // "0.0|0.0" twice (no camera yet) means no box
                box = x -> x.lat <= n && x.lat >= s && (w <= e ? x.lon >= w && x.lon <= e : x.lon >= w || x.lon <= e);
        } catch (RuntimeException ignored) {
        }
        Predicate<Post> inBox = box;
        List<Object> r = list(v, x -> inBox.test(x) && (type.equals("F") ? follows.contains(v + " " + x.uid)
                : !type.equals("I") || on("I", x, v)), true);
        if (part("Shake").equals("true")) Collections.shuffle(r);
        return Map.of("MapList", r.subList(0, Math.min(100, r.size())));
    }

    private Object search(String v) {
        String k = part("KEYWORD").toLowerCase(Locale.ROOT).replaceFirst("^[#@]", "");
        List<Object> r = new ArrayList<>();
        for (User u : users.values())
            if (u.id.toLowerCase(Locale.ROOT).contains(k) || u.name.toLowerCase(Locale.ROOT).contains(k))
                item(r, "P", "", "", u.uid, u.id, url(u.img), "", "", "");
        Map<String, List<Post>> tags = new LinkedHashMap<>(), places = new LinkedHashMap<>();
        for (Post p : newest()) {
            if (!visible(p, v)) continue;
            for (String t : tags(p.desc)) if (t.contains(k)) tags.computeIfAbsent(t, x -> new ArrayList<>()).add(p);
            if (p.location.toLowerCase(Locale.ROOT).contains(k)) places.computeIfAbsent(p.location, x -> new ArrayList<>()).add(p);
        }
        tags.forEach((t, l) -> item(r, "T", t, l.size(), "", "", "", "", "", ""));
        places.forEach((t, l) -> item(r, "L", "", l.size(), "", "", "", t, l.get(0).lat, l.get(0).lon));
        return Map.of("SearchList", r);
    }

    private void item(List<Object> r, String type, Object... v) {
        r.add(row("IDX", r.size() + 1, "TYPE", type, "CID", "", "TAG", v[0], "CNT", v[1], "UID", v[2], "USERID", v[3],
                "PROFILE_IMG", v[4], "LOCATION", v[5], "LAT", v[6], "LON", v[7]));
    }

    /**
     * Video rows, newest first, of the posts the viewer may see that pass the filter, the request's
     * CATEGORY and RANGE (km from LAT/LON; absent or 0 = any distance), paged by START/LIMIT.
     */
    private List<Object> list(String viewer, Predicate<Post> filter, boolean oneCategory) {
        Double la = num("LAT"), lo = num("LON"), range = num("RANGE");
        String cat = part("CATEGORY");
        List<Object> r = new ArrayList<>();
        int unread = notes(users.get(viewer), false).size();
        newest().stream().filter(p -> visible(p, viewer) && filter.test(p) && (cat.isEmpty() || Arrays.asList(p.cats.split("\\|")).contains(cat))
                        && (range == null || range <= 0 || la == null || lo == null || km(p, la, lo) <= range))
                .skip(Math.max(0, num("START", 0))).limit(Math.max(0, num("LIMIT", Integer.MAX_VALUE))).forEach(p -> {
            User o = users.get(p.uid);
            r.add(row("CID", p.cid, "TITLE", p.location, "LAT", p.lat, "LON", p.lon, "COUNTRY", "", "CITY", "", "LOCATION", p.location,
                    "VIDEO_URL", url(p.cid + ".mp4"), "SNAPSHOT", url(p.snap), "WIDTH", p.w, "HEIGHT", p.h, "DATE", ago(p.time),
                    "DISLIKE", 0, "UID", p.uid, "USER_ID", o.id, "USER_NAME", o.name, "PROFILE_IMG", url(o.img), "OS", "", "PUSH_ID", "",
                    "CATEGORY_ID", oneCategory ? p.cats.split("\\|")[0] : p.cats, "CATEGORY_NAME", p.catNames,
                    "HASH_TAG", tags(p.desc).stream().map(t -> "#" + t).reduce((x, y) -> x + " " + y).orElse(""), "COMMENT", p.desc,
                    "STATUS", p.status, "LIKE_CNT", set("L", p).size(), "LIKE", set("L", p).size(), "HIFIVE_CNT", set("B", p).size(),
                    "COMMENT_CNT", comments.stream().filter(c -> c.live && c.cid.equals(p.cid)).count(),
                    "INTEREST", on("I", p, viewer) ? 1 : 0, "LIKE_STATUS", on("L", p, viewer) ? 1 : 0, "HIFIVE_STATUS", on("B", p, viewer) ? 1 : 0,
                    "COMMENT_STATUS", comments.stream().anyMatch(c -> c.live && c.cid.equals(p.cid) && c.uid.equals(viewer)) ? 1 : 0,
                    "PRIVACY", p.privacy, "DISTANCE", la == null || lo == null ? "" : String.format(Locale.US, "%.1fkm", km(p, la, lo)),
                    "PLAY_CNT", p.plays, "NOTICE_CNT", unread));
        });
        return r;
    }

    /** Live posts: everyone sees public ones, followers those for followers, the owner all of his (also while processing). */
    private boolean visible(Post p, String viewer) {
        return !p.status.equals("D") && (p.uid.equals(viewer) || p.status.equals("Y")
                && (p.privacy.equals("P") || p.privacy.equals("F") && follows.contains(viewer + " " + p.uid)));
    }

    private List<Post> newest() {
        List<Post> l = new ArrayList<>(posts.values());
        Collections.reverse(l);
        return l;
    }

    private Set<String> set(String kind, Post p) {
        return acts.computeIfAbsent(kind + p.cid, x -> new LinkedHashSet<>());
    }

    private boolean on(String kind, Post p, String uid) {
        return set(kind, p).contains(uid);
    }

    private boolean tagged(Post p, String uid) {
        return mentioned(p.desc).contains(uid) || comments.stream().anyMatch(c -> c.live && c.cid.equals(p.cid) && mentioned(c.text).contains(uid));
    }

    /** UIDs of the users a text @mentions by login id. */
    private Set<String> mentioned(String text) {
        Set<String> r = new LinkedHashSet<>();
        for (Matcher m = MENTION.matcher(text); m.find(); ) {
            User u = byId(m.group(1)) != null ? byId(m.group(1)) : byId(m.group(1).replaceAll("\\.+$", ""));
            if (u != null) r.add(u.uid);
        }
        return r;
    }

    private static Set<String> tags(String text) {
        Set<String> r = new LinkedHashSet<>();
        for (Matcher m = HASH.matcher(text); m.find(); ) r.add(m.group(1).toLowerCase(Locale.ROOT));
        return r;
    }

    /** Whom uid follows (following) or who follows uid, newest first. */
    private List<String> friends(String uid, boolean following) {
        List<String> r = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(" ");
            if (ab[following ? 0 : 1].equals(uid)) r.add(0, ab[following ? 1 : 0]);
        }
        return r;
    }

    private Map<String, Object> friend(User u, String viewer) {
        return row("UID", u.uid, "PROFILE_IMG", url(u.img), "USER_ID", u.id, "INTRODUCE", u.intro,
                "FOLLOW_STATUS", follows.contains(viewer + " " + u.uid) ? 1 : 0);
    }

    /** A notice for rid about what the actor did (never for his own doings). */
    private void note(String rid, User actor, Post p, String type, String msg) {
        if (actor == null || rid.equals(actor.uid) || !users.containsKey(rid)) return;
        Note n = new Note();
        n.seq = ++seq;
        n.rid = rid;
        n.cid = p == null ? "" : p.cid;
        n.uid = p == null ? rid : p.uid;
        n.fuid = actor.uid;
        n.msg = "@" + actor.id + " " + msg;
        n.type = type;
        notes.add(n);
    }

    /** The user's notices, oldest first: all, or those not listed yet. Notices of deleted posts are left out. */
    private List<Note> notes(User u, boolean all) {
        List<Note> r = new ArrayList<>();
        for (Note n : notes)
            if (u != null && n.rid.equals(u.uid) && (all || n.seq > u.seen) && (n.cid.isEmpty() || visible(posts.get(n.cid), u.uid))) r.add(n);
        return r;
    }

    private User byId(String id) {
        return users.values().stream().filter(u -> u.id.equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    private void setPw(User u, String pw) {
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.hash = hash(u.salt, pw);
    }

    private static boolean pwOk(User u, String pw) {
        return MessageDigest.isEqual(u.hash, hash(u.salt, pw));
    }

    private static byte[] hash(byte[] salt, String pw) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an uploaded picture as PNG; null when it is no picture. */
    private String image(byte[] data) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) return null;
        String name = "img" + (++seq) + ".png";
        ImageIO.write(img, "png", new File(media, name));
        return name;
    }

    private static double km(Post p, double lat, double lon) {
        double dl = Math.toRadians(p.lat - lat), dn = Math.toRadians(p.lon - lon);
        double h = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat)) * Math.pow(Math.sin(dn / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String ago(long t) {
        long s = (System.currentTimeMillis() - t) / 1000;
        return s < 60 ? "now" : s < 3600 ? s / 60 + "m" : s < 86400 ? s / 3600 + "h" : s / 86400 + "d";
    }

    private String url(String file) {
        return base + "/media/" + file;
    }

    private String part(String key) {
        return request.getOrDefault(key, "").trim();
    }

    private Double num(String key) {
        try {
            double d = Double.parseDouble(part(key));
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private int num(String key, int otherwise) {
        try {
            return Integer.parseInt(part(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Object ok(boolean ok) {
        return reply("Result", row("STATUS", ok ? "Y" : "N"));
    }

    private static Object reply(String key, Map<String, Object> row) {
        return Map.of(key, List.of(row));
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
}
