package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Replacement of the app's server (stubs/; the real one can't be had), on this machine: the
 * settings file, an M3U playlist (HLS, DASH and a page-mode channel), an XMLTV guide covering the
 * time it was started, channel logos, the page that holds a stream address, the stream manifests
 * and the update's APK. Run alone: java server.StubServer [port] [version].
 */
public class StubServer {
    public static final String USER_AGENT = "OnlineIPTV/1.0";
    private final HttpServer server;
    private final String base;
    private final int version;
    private final long started = System.currentTimeMillis();

    public StubServer(int port, int version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/settings.json")) {
            body = text("{\"version\": " + version + ", \"apk\": \"" + base + "/app.apk\", \"playlist\": \"" + base
                    + "/playlist.m3u\", \"userAgent\": \"" + USER_AGENT + "\", \"banner\": [[1, \"banner-unit\"], [3]],"
                    + " \"interstitial\": [[2, \"interstitial-unit\"]]}");
        } else if (path.equals("/playlist.m3u")) {
            String markers = Base64.getEncoder().encodeToString("src=--- type=".getBytes(StandardCharsets.UTF_8));
            body = text("#EXTM3U url-tvg=\"" + base + "/epg.xml\"\n"
                    + "#EXTINF:-1 tvg-id=\"1\" tvg-logo=\"" + base + "/logo/1.png\",News One\n" + base + "/live/news.m3u8\n"
                    + "#EXTINF:-1 tvg-id=\"2\" tvg-logo=\"" + base + "/logo/2.png\",Cinema\n" + base + "/live/cinema.mpd\n"
                    + "#EXTINF:-1 tvg-logo=\"" + base + "/logo/3.png\",Arena Sport\n" + base + "/page.html---" + markers + "\n");
        } else if (path.equals("/epg.xml")) {
            body = text(guide());
        } else if (path.startsWith("/logo/")) {
            body = logo(path.hashCode());
        } else if (path.equals("/page.html")) {
            body = text("<html><body><video><source src=" + base + "/live/sport.m3u8 type=application/x-mpegURL></video></body></html>");
        } else if (path.endsWith(".m3u8")) {
            body = text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment0.ts\n");
        } else if (path.endsWith(".mpd")) {
            body = text("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\"/>");
        } else if (path.equals("/app.apk")) {
            body = new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Half-hour programmes of channels 1 and 2, from an hour before the start to five hours after. */
    private String guide() {
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        xmltv.setTimeZone(TimeZone.getTimeZone("UTC"));
        long first = started / 1800000 * 1800000 - 3600000;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (int channel = 1; channel <= 2; channel++) {
            for (int slot = 0; slot < 12; slot++) {
                long start = first + slot * 1800000L;
                xml.append("<programme start=\"").append(xmltv.format(new Date(start))).append("\" stop=\"")
                        .append(xmltv.format(new Date(start + 1800000))).append("\" channel=\"").append(channel)
                        .append("\"><title>Programme ").append(channel).append('.').append(slot).append("</title></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    private static byte[] logo(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((seed & 0xFF) / 255f, 0.7f, 0.8f)));
        graphics.fillOval(4, 4, 56, 56);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086, args.length > 1 ? Integer.parseInt(args[1]) : 1);
        System.out.println("Serving on " + server.base);
    }
}
