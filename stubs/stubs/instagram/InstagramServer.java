/*
 * Stand-in for Instagram's web pages (www.instagram.com), for tests and local runs. Not Instagram's
 * code: a small local web server that builds post pages, profile pages and media files from the
 * posts it is given.
 *
 * The app reads https://www.instagram.com/... unchanged; the JVM that runs the app points that
 * name at this machine and trusts this server's certificate (build/certs.sh makes both files):
 *   -Djdk.net.hosts.file=target/instagram-hosts
 *   -Djavax.net.ssl.trustStore=target/instagram.jks -Djavax.net.ssl.trustStorePassword=changeit
 *
 * Served (any query string is ignored, trailing slash optional):
 *   /p/<code>/, /tv/<code>/, /reel/<code>/  post page: <script type="text/javascript">window._sharedData
 *       = {...};</script> with entry_data.PostPage[0].graphql.shortcode_media, or for a private post
 *       only entry_data.ProfilePage[0].graphql.user
 *   /<username>/                            profile page: entry_data.ProfilePage[0].graphql.user with
 *       profile_pic_url and profile_pic_url_hd
 *   /media/<code>/<n>.jpg|.mp4, /media/profile/<username>.jpg   the media bytes
 * Media URLs in the JSON use the scheme and Host header of the page request, so they point back here.
 */
package stubs.instagram;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InstagramServer {

    /** One photo or video of a post (a whole photo/video post, or one album child). */
    public static final class Item {
        final boolean video;
        final byte[] bytes;
        final int width;
        final int height;

        private Item(boolean video, byte[] bytes, int width, int height) {
            this.video = video;
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }

        /** Dimensions are read from the JPEG's frame header (1080x1080 if it has none). */
        public static Item photo(byte[] jpeg) {
            int[] size = jpegSize(jpeg);
            return new Item(false, jpeg, size[0], size[1]);
        }

        public static Item video(byte[] mp4, int width, int height) {
            return new Item(true, mp4, width, height);
        }
    }

    private static final class Post {
        final String code;
        final String username;
        final String fullName;
        final String caption;
        final List<Item> items;
        final boolean album;
        final boolean isPrivate;

        Post(String code, String username, String fullName, String caption, List<Item> items, boolean album, boolean isPrivate) {
            this.code = code;
            this.username = username;
            this.fullName = fullName;
            this.caption = caption;
            this.items = items;
            this.album = album;
            this.isPrivate = isPrivate;
        }
    }

    private static final class Profile {
        final String fullName;
        final byte[] picture;

        Profile(String fullName, byte[] picture) {
            this.fullName = fullName;
            this.picture = picture;
        }
    }

    private final Map<String, Post> posts = new ConcurrentHashMap<>();
    private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Media ids count up from this fixed start, and each page request draws fresh ones, so the
     * same post gets a new id on every load; on Instagram a post's id stays the same.
     */
    private final AtomicLong ids = new AtomicLong(2000000000000000000L);
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public void addPhotoPost(String code, String username, String fullName, String caption, byte[] jpeg) {
        posts.put(code, new Post(code, username, fullName, caption, Arrays.asList(Item.photo(jpeg)), false, false));
    }

    /** The video's dimensions are given as 640x640. */
    public void addVideoPost(String code, String username, String fullName, String caption, byte[] mp4) {
        addVideoPost(code, username, fullName, caption, mp4, 640, 640);
    }

    public void addVideoPost(String code, String username, String fullName, String caption, byte[] mp4, int width, int height) {
        posts.put(code, new Post(code, username, fullName, caption, Arrays.asList(Item.video(mp4, width, height)), false, false));
    }

    /** An album (sidecar) post: its items are listed in edge_sidecar_to_children. */
    public void addAlbumPost(String code, String username, String fullName, String caption, List<Item> items) {
        posts.put(code, new Post(code, username, fullName, caption, new ArrayList<>(items), true, false));
    }

    /** A post of a private account: its page carries only entry_data.ProfilePage, as Instagram's did. */
    public void addPrivatePost(String code, String username) {
        posts.put(code, new Post(code, username, "", null, Collections.emptyList(), false, true));
    }

    /**
     * The profile page /<username>/ and the picture at /media/profile/<username>.jpg. Posts of this
     * user then carry owner.profile_pic_url; posts of users without a profile carry "".
     */
    public void addProfile(String username, String fullName, byte[] picture) {
        profiles.put(username, new Profile(fullName, picture));
    }

    /** Paths (with query) of the requests served so far, in order, e.g. "/p/ABC/" or "/media/ABC/0.jpg". */
    public List<String> requestedPaths() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Listens on 127.0.0.1: httpPort (plain) and httpsPort (TLS with the key in keystorePath, a JKS
     * or PKCS12 file whose store and key password is password). A negative port leaves that server
     * off.
     */
    public void start(int httpPort, int httpsPort, String keystorePath, String password) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "instagram-stub");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        try {
            if (httpPort >= 0) {
                http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
                http.createContext("/", this::handle);
                http.setExecutor(executor);
                http.start();
            }
            if (httpsPort >= 0) {
                https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystorePath, password)));
                https.createContext("/", this::handle);
                https.setExecutor(executor);
                https.start();
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    private static SSLContext sslContext(String keystorePath, String password) throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance(new File(keystorePath), password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load key store " + keystorePath, e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Requests

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            String[] parts = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);

            if (parts.length >= 2 && parts[0].equals("media")) {
                serveMedia(exchange, parts);
            } else if (parts.length >= 2 && (parts[0].equals("p") || parts[0].equals("tv") || parts[0].equals("reel"))) {
                Post post = posts.get(parts[1]);
                if (post == null)
                    sendPage(exchange, 404, "Page Not Found", null);
                else if (post.isPrivate)
                    sendPage(exchange, 200, "@" + post.username, profilePageData(base(exchange), post.username));
                else
                    sendPage(exchange, 200, post.fullName + " on Instagram", postPageData(base(exchange), post));
            } else if (parts.length == 1 && profiles.containsKey(parts[0])) {
                // Only usernames given to addProfile get a profile page here. A user who has only
                // a private post gets a 404 at their own path, while Instagram also shows profile
                // pages of private accounts.
                sendPage(exchange, 200, "@" + parts[0], profilePageData(base(exchange), parts[0]));
            } else if (parts.length == 0) {
                // The root path gives only a title and a heading, not Instagram's home page.
                sendPage(exchange, 200, "Instagram", null);
            } else {
                sendPage(exchange, 404, "Page Not Found", null);
            }
        } finally {
            exchange.close();
        }
    }

    /** "https://www.instagram.com" (or http, and the port when it is not the default one). */
    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return (exchange instanceof HttpsExchange ? "https" : "http") + "://" + (host == null ? "www.instagram.com" : host);
    }

    private void serveMedia(HttpExchange exchange, String[] parts) throws IOException {
        byte[] bytes = null;
        String type = "image/jpeg";
        if (parts.length == 3 && parts[1].equals("profile") && parts[2].endsWith(".jpg")) {
            Profile profile = profiles.get(parts[2].substring(0, parts[2].length() - 4));
            if (profile != null) bytes = profile.picture;
        } else if (parts.length == 3) {
            Post post = posts.get(parts[1]);
            String name = parts[2];
            int dot = name.lastIndexOf('.');
            if (post != null && dot > 0) {
                try {
                    Item item = post.items.get(Integer.parseInt(name.substring(0, dot)));
                    if (name.substring(dot).equals(item.video ? ".mp4" : ".jpg")) {
                        bytes = item.bytes;
                        type = item.video ? "video/mp4" : "image/jpeg";
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    bytes = null;
                }
            }
        }
        if (bytes == null) {
            sendPage(exchange, 404, "Page Not Found", null);
            return;
        }
        send(exchange, 200, type, bytes);
    }

    private static void sendPage(HttpExchange exchange, int status, String title, String sharedData) throws IOException {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n<title>")
                .append(title.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</title>\n</head>\n<body>\n");
        if (sharedData != null)
            html.append("<script type=\"text/javascript\">window._sharedData = ").append(sharedData).append(";</script>\n");
        else
            html.append("<h2>").append(status == 404 ? "Sorry, this page isn't available." : "Instagram").append("</h2>\n");
        html.append("</body>\n</html>\n");
        send(exchange, status, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // JSON of window._sharedData

    private String postPageData(String base, Post post) {
        StringBuilder media = new StringBuilder();
        Item first = post.items.isEmpty() ? Item.photo(new byte[0]) : post.items.get(0);
        String typename = post.album ? "GraphSidecar" : first.video ? "GraphVideo" : "GraphImage";
        media.append("{\"__typename\":").append(str(typename))
                .append(",\"id\":").append(str(Long.toString(ids.incrementAndGet())))
                .append(",\"shortcode\":").append(str(post.code));
        appendItemFields(media, base, post, first, 0, !post.album);
        media.append(",\"edge_media_to_caption\":{\"edges\":[");
        if (post.caption != null)
            media.append("{\"node\":{\"text\":").append(str(post.caption)).append("}}");
        media.append("]}");
        if (post.album) {
            media.append(",\"edge_sidecar_to_children\":{\"edges\":[");
            for (int i = 0; i < post.items.size(); i++) {
                Item item = post.items.get(i);
                if (i > 0) media.append(',');
                media.append("{\"node\":{\"__typename\":").append(str(item.video ? "GraphVideo" : "GraphImage"))
                        .append(",\"id\":").append(str(Long.toString(ids.incrementAndGet())))
                        .append(",\"shortcode\":").append(str(post.code + "_" + i));
                appendItemFields(media, base, post, item, i, true);
                media.append("}}");
            }
            media.append("]}");
        }
        Profile profile = profiles.get(post.username);
        // The owner id here is the absolute hash code of the username, not the numeric account id
        // that Instagram gives.
        media.append(",\"owner\":{\"id\":").append(str(Long.toString(Math.abs((long) post.username.hashCode()))))
                .append(",\"username\":").append(str(post.username))
                .append(",\"full_name\":").append(str(post.fullName))
                .append(",\"profile_pic_url\":").append(str(profile == null ? "" : base + "/media/profile/" + post.username + ".jpg"))
                .append(",\"is_private\":false,\"is_verified\":false}");
        media.append('}');
        // country_code is always US here, whereas Instagram fills it from where the visitor is.
        return "{\"config\":{\"viewer\":null},\"country_code\":\"US\",\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":"
                + media + "}}]}}";
    }

    /** dimensions, display_url, is_video and video_url of one item; the album post itself names its first photo. */
    private static void appendItemFields(StringBuilder json, String base, Post post, Item item, int index, boolean withVideo) {
        json.append(",\"dimensions\":{\"height\":").append(item.height).append(",\"width\":").append(item.width).append('}');
        // Media URLs point to this server's /media/ paths, not to Instagram's CDN hosts, so the
        // app downloads the bytes from the same server that served the page.
        String url = base + "/media/" + post.code + "/" + index + (item.video ? ".mp4" : ".jpg");
        // Only photos get display_url here; Instagram's video nodes also carry one, the URL of a
        // cover image.
        if (!item.video)
            json.append(",\"display_url\":").append(str(url));
        json.append(",\"is_video\":").append(withVideo && item.video);
        if (withVideo && item.video)
            json.append(",\"video_url\":").append(str(url));
    }

    private String profilePageData(String base, String username) {
        Profile profile = profiles.get(username);
        boolean isPrivate = posts.values().stream().anyMatch(p -> p.isPrivate && p.username.equals(username));
        StringBuilder user = new StringBuilder();
        // The user object holds only the id, username, full_name, is_private and picture URLs,
        // while Instagram's also carries fields such as the biography and follower counts.
        user.append("{\"id\":").append(str(Long.toString(Math.abs((long) username.hashCode()))))
                .append(",\"username\":").append(str(username))
                .append(",\"full_name\":").append(str(profile == null ? "" : profile.fullName))
                .append(",\"is_private\":").append(isPrivate);
        if (profile != null) {
            String url = base + "/media/profile/" + username + ".jpg";
            // profile_pic_url_hd names the same picture as profile_pic_url here, while Instagram
            // gives a larger image under that key.
            user.append(",\"profile_pic_url\":").append(str(url)).append(",\"profile_pic_url_hd\":").append(str(url));
        }
        user.append('}');
        return "{\"config\":{\"viewer\":null},\"country_code\":\"US\",\"entry_data\":{\"ProfilePage\":[{\"logging_page_id\":"
                + str("profilePage_" + username) + ",\"graphql\":{\"user\":" + user + "}}]}}";
    }

    /** A JSON string; < > & are written as unicode escapes (as Instagram did), so no text can close the script element. */
    private static String str(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' || c == '&')
                        out.append(String.format("\\u%04x", (int) c));
                    else
                        out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** {width, height} from a JPEG's SOFn segment, or {1080, 1080}. */
    static int[] jpegSize(byte[] b) {
        int i = 2;
        if (b.length < 4 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xD8) return new int[]{1080, 1080};
        while (i + 9 < b.length) {
            if ((b[i] & 0xFF) != 0xFF) break;
            int marker = b[i + 1] & 0xFF;
            if (marker == 0xFF) { i++; continue; }
            int length = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((b[i + 5] & 0xFF) << 8) | (b[i + 6] & 0xFF);
                int width = ((b[i + 7] & 0xFF) << 8) | (b[i + 8] & 0xFF);
                return new int[]{width, height};
            }
            i += 2 + length;
        }
        return new int[]{1080, 1080};
    }

    // ---------------------------------------------------------------------------------------------
    // Running it by hand

    /** A solid-colour JPEG with a label, for sample posts. */
    public static byte[] sampleJpeg(int width, int height, Color color, String label) {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, width / 12)));
            g.drawString(label, width / 10, height / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Usage: InstagramServer [httpPort [httpsPort [keystore [password]]]], defaults 80 443
     * target/instagram.jks changeit (run build/certs.sh first).
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        String keystore = args.length > 2 ? args[2] : "target/instagram.jks";
        String password = args.length > 3 ? args[3] : "changeit";

        InstagramServer server = new InstagramServer();
        server.addProfile("sample.user", "Sample User", sampleJpeg(320, 320, new Color(0x8E24AA), "SU"));
        server.addPhotoPost("SAMPLEPHOTO1", "sample.user", "Sample User", "A sample photo #stub",
                sampleJpeg(1080, 1080, new Color(0x1E88E5), "Photo"));
        server.addAlbumPost("SAMPLEALBUM1", "sample.user", "Sample User", "A sample album of three",
                Arrays.asList(Item.photo(sampleJpeg(1080, 1350, new Color(0xE53935), "1 of 3")),
                        Item.photo(sampleJpeg(1080, 1080, new Color(0x43A047), "2 of 3")),
                        Item.photo(sampleJpeg(1080, 566, new Color(0xFB8C00), "3 of 3"))));
        // Not a playable film: an MP4 header followed by generated bytes, enough for a download.
        byte[] video = new byte[64 * 1024];
        byte[] ftyp = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        System.arraycopy(ftyp, 0, video, 0, ftyp.length);
        server.addVideoPost("SAMPLEVIDEO1", "sample.user", "Sample User", "A sample video (bytes only)", video);
        server.addPrivatePost("SAMPLEPRIV1", "hidden.user");

        server.start(httpPort, httpsPort, keystore, password);
        String host = "www.instagram.com";
        System.out.println("Instagram stand-in on 127.0.0.1 http:" + httpPort + " https:" + httpsPort);
        System.out.println("  photo:   https://" + host + "/p/SAMPLEPHOTO1/");
        System.out.println("  album:   https://" + host + "/p/SAMPLEALBUM1/");
        System.out.println("  video:   https://" + host + "/p/SAMPLEVIDEO1/   (bytes are not a playable film)");
        System.out.println("  private: https://" + host + "/p/SAMPLEPRIV1/");
        System.out.println("  profile: https://" + host + "/sample.user");
        System.out.println("Point " + host + " at 127.0.0.1 (-Djdk.net.hosts.file=target/instagram-hosts) and trust "
                + keystore + " (-Djavax.net.ssl.trustStore=" + keystore + "). Ctrl-C stops.");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }
}
