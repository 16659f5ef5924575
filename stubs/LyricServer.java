/*
 * main accepts connections on the loopback address and hands each socket to serve on its own
 * thread. serve reads the request line, skips headers up to the first blank line, cuts a
 * proxy-style absolute URL down to its path, and answers any path but /cgi-bin/q with 404. For the
 * query path, parseQuery percent-decodes the parameters, and answer builds the XML by scanning the
 * folder's .lrc files in sorted order, decoding each by its byte order mark. The uuid attribute is
 * a name-based UUID of the uid parameter, so the same uid gets the same uuid. respond sends
 * Content-Length and Connection: close, and then the socket is closed.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the lyric search server (Java SE, not part of the MIDlet). A small HTTP server on
 * 127.0.0.1 that the emulator reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests arrive as "GET http://host/cgi-bin/q?title=..&artist=..&raw=2.. HTTP/1.1".
 * It answers cgi-bin/q from a folder of .lrc files:
 * {@code <lrc_list uuid=".."><lrc title=".." artist=".."><content>PERCENT-ENCODED LRC</content></lrc>..</lrc_list>}.
 * A file matches when its title ([ti:], else the file name after "artist-") equals the asked title,
 * and the asked artist is empty or equals its artist ([ar:], else the part before '-'); case is ignored.
 * Usage: java LyricServer PORT LYRIC_FOLDER
 */
public final class LyricServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File folder = new File(args[1]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("LyricServer on 127.0.0.1:" + port + ", lyrics from " + folder.getAbsolutePath());
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s, folder)).start();
        }
    }

    private static void serve(Socket s, File folder) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            while (true) {
                String header = readLine(in);
                if (header == null || header.isEmpty()) break;
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            // an absolute URL (proxy request) keeps only its path
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            System.out.println("LyricServer: " + requestLine);
            OutputStream out = socket.getOutputStream();
            if (!path.equals("/cgi-bin/q")) {
                respond(out, "404 Not Found", "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
            respond(out, "200 OK", "text/xml; charset=utf-8", answer(params, folder).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("LyricServer: " + e);
        }
    }

    static String answer(Map<String, String> params, File folder) throws IOException {
        String title = params.getOrDefault("title", "").trim();
        String artist = params.getOrDefault("artist", "").trim();
        String uid = params.getOrDefault("uid", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lrc_list uuid=\"")
            .append(UUID.nameUUIDFromBytes(("uid=" + uid).getBytes(StandardCharsets.UTF_8))).append("\">\n");
        File[] files = folder.listFiles((d, n) -> n.toLowerCase().endsWith(".lrc"));
        int hits = 0;
        if (files != null && title.length() > 0) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                String text = decode(Files.readAllBytes(f.toPath()));
                String name = f.getName().substring(0, f.getName().length() - 4);
                int dash = name.indexOf('-');
                String fileTitle = tag(text, "ti", dash < 0 ? name : name.substring(dash + 1));
                String fileArtist = tag(text, "ar", dash < 0 ? "" : name.substring(0, dash));
                if (!fileTitle.trim().equalsIgnoreCase(title)
                    || artist.length() > 0 && !fileArtist.trim().equalsIgnoreCase(artist)) continue;
                xml.append("<lrc title=\"").append(escape(fileTitle)).append("\" artist=\"").append(escape(fileArtist))
                    .append("\"><content>").append(percentEncode(text)).append("</content></lrc>\n");
                hits++;
            }
        }
        System.out.println("LyricServer: title=" + title + " artist=" + artist + " -> " + hits + " hit(s)");
        return xml.append("</lrc_list>\n").toString();
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') line.write(c);
        return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** %XX bytes and '+' (space) read as UTF-8 */
    static String percentDecode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** every byte of the UTF-8 form other than letters, digits and "-_.~" as %XX */
    static String percentEncode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xFF;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** the file's text: UTF-8 or UTF-16 by its byte order mark, else UTF-8 */
    private static String decode(byte[] b) {
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
        if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) return new String(b, 3, b.length - 3, StandardCharsets.UTF_8);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** the value of an LRC info tag such as [ti:...], or fallback */
    private static String tag(String text, String name, String fallback) {
        int i = text.toLowerCase().indexOf("[" + name + ":");
        int end = i < 0 ? -1 : text.indexOf(']', i);
        return end < 0 ? fallback : text.substring(i + name.length() + 2, end).trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
