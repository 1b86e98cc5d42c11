package adserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's ad server, which can't be had here: the ad requests (Constants.X_HOST + /phone/get.php,
 * V_HOST + /phone/video.php), the click-id answer of clktype 1, the tracking URLs, the landing pages and the image,
 * video and apk files. A small local HTTP server (JDK only) that answers each ad request from its JSON body
 * (appid, slotid, adt, adw, adh) with one ad in the format that parser.AdParser reads, and records every request
 * it gets so a run can see what the SDK sent. It knows the appids it is started with and the slots in SLOTS.
 * A plain socket server, so that it takes the URLs as the SDK sends them (a landing link with "&s={down_x:..}"
 * is no valid URI, and com.sun.net.httpserver refuses it).
 * Alone: java -cp target/classes adserver.StubAdServer PORT [APPID...] (runs until killed, prints each request).
 */
public class StubAdServer {

    public static final List<String> SLOTS = Arrays.asList("banner", "interst", "splash", "feed", "fvideo", "cvideo", "video");
    public static final List<String> VIDEO_SLOTS = Arrays.asList("video", "fvideo", "cvideo");
    public static final String VIDEO = "/files/video.mp4";
    public static final String IMAGE = "/files/img.png";

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final Thread acceptor;
    private final Set<String> appids;
    private final Map<String, Map<String, String>> overrides = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger clickIds = new AtomicInteger();
    private volatile boolean print;

    /** Starts at once on this port (0: a free one) for these appids. */
    public StubAdServer(int port, String... appids) {
        this.appids = new HashSet<>(Arrays.asList(appids));
        files.put(VIDEO, "stand-in video file\n".getBytes(StandardCharsets.UTF_8));
        files.put(IMAGE, png());
        try {
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubAdServer");
            t.setDaemon(true);
            return t;
        });
        acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "StubAdServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String base() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Replaces or adds one field of the "ad" served for appid+slot; "ctrl.x", "adext.x", "videoext.x" are nested. */
    public synchronized void set(String appid, String slotid, String key, String rawJson) {
        overrides.computeIfAbsent(appid + "/" + slotid, k -> new LinkedHashMap<>()).put(key, rawJson);
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** path?query of every request other than the ad requests, in order. */
    public List<String> hits() {
        return hits;
    }

    /** Bodies of the ad requests, in order. */
    public List<String> requests() {
        return requests;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String[] request = line(in).split(" ");
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            if (print) {
                System.out.println(request[0] + " " + request[1] + (body.isEmpty() ? "" : " " + body));
            }
            Object[] answer = answer(request[1], body);
            byte[] bytes = answer[2] instanceof byte[] ? (byte[]) answer[2] : String.valueOf(answer[2]).getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + answer[0] + "\r\nContent-Type: " + answer[1] + "\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            if (print) {
                System.out.println("failed: " + e);
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** Status, content type and body for one request, the target taken as the SDK sent it. */
    private Object[] answer(String target, String body) {
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        String query = mark < 0 ? "" : target.substring(mark + 1);
        if (path.equals("/phone/get.php") || path.equals("/phone/video.php")) {
            requests.add(body);
            return new Object[]{"200 OK", JSON, ad(body)};
        }
        hits.add(target);
        byte[] file;
        synchronized (this) {
            file = files.get(path);
        }
        if (file != null) {
            return new Object[]{"200 OK", type(path), file};
        } else if (path.equals("/clickid")) {
            String id = "cid" + clickIds.incrementAndGet();
            String dst = base() + "/lpg?" + query.replaceAll("&down=.*", "") + "&clickid=" + id;
            return new Object[]{"200 OK", JSON, "{\"ret\":\"0\",\"data\":{\"dstlink\":" + q(dst) + ",\"clickid\":" + q(id) + "}}"};
        } else if (path.equals("/lpg")) {
            return new Object[]{"200 OK", "text/html; charset=utf-8", "<html><body><h1>Landing page</h1><p>" + query + "</p></body></html>"};
        } else if (path.startsWith("/files/")) {
            return new Object[]{"404 Not Found", TEXT, "no such file"};
        }
        return new Object[]{"200 OK", TEXT, "ok"};
    }

    /** The answer to one ad request. */
    private synchronized String ad(String body) {
        String appid = field(body, "appid", "");
        String slot = field(body, "slotid", "");
        if (!appids.contains(appid) || !SLOTS.contains(slot)) {
            return "{\"res\":1,\"msg\":" + q("no ad for appid '" + appid + "' and slot '" + slot + "'") + "}";
        }
        Map<String, String> set = overrides.getOrDefault(appid + "/" + slot, new HashMap<>());
        boolean gdt = set.getOrDefault("clktype", "0").trim().equals("1");
        String tag = "?app=" + appid + "&slot=" + slot + (gdt ? "&cid=__CLICK_ID__" : "");
        String track = base() + "/track/";

        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("adt", field(body, "adt", "0"));
        ad.put("img", q(base() + IMAGE));
        ad.put("title", q("Stand-in " + slot + " ad"));
        ad.put("txt", q("An ad from the stand-in ad server"));
        ad.put("icon", q(base() + IMAGE));
        ad.put("adlogo", q(base() + IMAGE));
        ad.put("lpg", gdt ? q(base() + "/clickid?app=" + appid + "&slot=" + slot + "&down=__DWXY__&up=__UPXY__")
                : q(base() + "/lpg?app=" + appid + "&slot=" + slot));
        ad.put("act", "1");
        ad.put("clktype", "0");
        ad.put("adw", field(body, "adw", "0"));
        ad.put("adh", field(body, "adh", "0"));
        ad.put("click", "[" + q(track + "click" + tag) + "]");
        ad.put("imp", "[" + q(track + "imp" + tag) + "]");
        Map<String, Object> ctrl = new LinkedHashMap<>();
        ctrl.put("isbtn", "1");
        ctrl.put("btnid", "0");
        ctrl.put("logoid", "1");
        ctrl.put("waitsec", "3");
        ctrl.put("noxy", "0");
        ctrl.put("noadnum", "5");
        ctrl.put("noadwait", "1");
        ad.put("ctrl", ctrl);
        Map<String, Object> adext = new LinkedHashMap<>();
        adext.put("pkg", q("com.example.standin"));
        adext.put("appname", q("Stand-in App"));
        adext.put("appicon", q(base() + IMAGE));
        adext.put("downsucc", "[" + q(track + "downsucc" + tag) + "]");
        adext.put("installsucc", "[" + q(track + "installsucc" + tag) + "]");
        adext.put("appactive", "[" + q(track + "appactive" + tag) + "]");
        adext.put("kt", "[" + q(track + "kt" + tag) + "]");
        ad.put("adext", adext);
        if (VIDEO_SLOTS.contains(slot)) {
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("vurl", q(base() + VIDEO));
            video.put("vmd5", q(md5(files.get(VIDEO))));
            video.put("duation", "15");
            Map<String, Object> pt = new LinkedHashMap<>();
            pt.put("1", "[" + q(track + "pt1" + tag) + "]");
            pt.put("2", "[" + q(track + "pt2" + tag) + "]");
            video.put("pt", pt);
            Map<String, Object> vt = new LinkedHashMap<>();
            for (String name : new String[]{"vs", "vc", "vi", "lpgclick", "lpgclose"}) {
                vt.put(name, "[" + q(track + name + tag) + "]");
            }
            video.put("vt", vt);
            video.put("words", "[" + q("{\"s\":1,\"w\":\"Stand-in video\",\"c\":\"#ff8800\"}") + "]");
            ad.put("videoext", video);
        }
        for (Map.Entry<String, String> e : set.entrySet()) {
            put(ad, e.getKey(), e.getValue());
        }
        if (!set.containsKey("html")) {
            ad.put("html", q("<html><head><script>var nsdk = \"_NEWSDK_\";"
                    + "function getShowUrl(){wzad.setShowUrl(\"" + join(ad.get("imp")) + "\");}</script></head>"
                    + "<body style=\"margin:0\"><a id=\"ad\" href=\"javascript:void(0)\" onclick=\"wzad.adWebClick('"
                    + join(ad.get("click")) + "')\"><img src=" + ad.get("img") + " style=\"width:100%\"></a></body></html>"));
        }
        return "{\"res\":0,\"msg\":\"ok\",\"ad\":" + json(ad) + "}";
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> ad, String key, String raw) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            ad.put(key, raw);
        } else {
            Object inner = ad.get(key.substring(0, dot));
            if (!(inner instanceof Map)) {
                inner = new LinkedHashMap<String, Object>();
                ad.put(key.substring(0, dot), inner);
            }
            put((Map<String, Object>) inner, key.substring(dot + 1), raw);
        }
    }

    @SuppressWarnings("unchecked")
    private static String json(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(q(e.getKey())).append(':');
            sb.append(e.getValue() instanceof Map ? json((Map<String, Object>) e.getValue()) : e.getValue());
        }
        return sb.append('}').toString();
    }

    /** The strings of a raw JSON array, joined by "@@" as the wzad bridge takes them. */
    private static String join(Object rawArray) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(String.valueOf(rawArray));
        while (m.find()) {
            out.add(m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return String.join("@@", out);
    }

    /** A top-level string or number of the request's JSON body. */
    private static String field(String body, String name, String otherwise) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|-?[0-9]+)").matcher(body);
        return !m.find() ? otherwise : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < ' ') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad image: one solid orange rectangle. */
    private static byte[] png() {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xff8800));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: java adserver.StubAdServer PORT [APPID...]");
            System.exit(2);
        }
        StubAdServer server = new StubAdServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        server.print = true;
        System.out.println("Stand-in ad server at " + server.base() + " for appids " + server.appids
                + " and slots " + SLOTS);
        server.acceptor.join();
    }
}
