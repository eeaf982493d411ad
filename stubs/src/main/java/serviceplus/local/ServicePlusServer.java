/*
 * Stand-in for the ServicePlus backend, which no registry serves: a small HTTP server on this
 * machine (127.0.0.1) answering the app's /v5 REST calls from the data files beside it
 * (src/main/resources/serviceplus/local) and serving issue archives, with HEAD and Range, built
 * from the demo issue of the app's assets.
 *
 * Start (from the project root, after a build):
 *   mvn -q -f stubs/pom.xml exec:java -Dexec.mainClass=serviceplus.local.ServicePlusServer
 * Settings: -Dserviceplus.port (default 8089, the port of the string service_plus_url) and
 * -Dserviceplus.demo (the demo issue zip; default the first zip in src/main/assets/demo).
 */
package serviceplus.local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class ServicePlusServer {
    public static final int DEFAULT_PORT = 8089;
    private static final String DATA = "/serviceplus/local/";
    private static final Pattern VERTICAL_FILE = Pattern.compile("^verticals/([^/]+)/(.+)$");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final String base;
    /** The issue archive, served for every issue id of the catalog. */
    private final byte[] archive;
    /** The first image of the demo issue, served as every cover. */
    private final byte[] cover;
    /** The calls that change state on a real backend, as "METHOD path body", in order. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    private ServicePlusServer(int port, byte[] demoZip) throws Exception {
        base = "http://127.0.0.1:" + port + "/";
        Map<String, byte[]> demo = unzip(demoZip);
        archive = buildArchive(demo);
        byte[] image = null;
        for (Map.Entry<String, byte[]> e : demo.entrySet()) {
            if (image == null && e.getKey().matches("(?i).*\\.(png|jpg)$")) image = e.getValue();
        }
        cover = image;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ServicePlusServer start(int port, File demoZip) throws Exception {
        return new ServicePlusServer(port, java.nio.file.Files.readAllBytes(demoZip.toPath()));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("serviceplus.port", DEFAULT_PORT);
        File demoZip = findDemo();
        start(port, demoZip);
        System.out.println("ServicePlus stand-in at http://127.0.0.1:" + port + "/v5 (issues from " + demoZip + ")");
    }

    /**
     * The zip named by -Dserviceplus.demo, else the first zip of src/main/assets/demo, looked for
     * from the project root or a module.
     */
    public static File findDemo() {
        String demo = System.getProperty("serviceplus.demo");
        if (demo != null) return new File(demo);
        for (String dir : new String[] {"src/main/assets/demo", "../src/main/assets/demo"}) {
            String[] names = new File(dir).list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".zip")) return new File(dir, name);
                }
            }
        }
        throw new IllegalStateException("No demo issue zip under src/main/assets/demo");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            Matcher m;
            if (path.equals("/v5/config") || path.equals("/v5/library")) {
                json(exchange, 200, data(path.substring(4) + ".json"));
            } else if ((m = Pattern.compile("^/v5/(issues|subscription_products)/([\\d,]+)$").matcher(path)).matches()) {
                List<String> items = new ArrayList<String>();
                for (String id : m.group(2).split(",")) {
                    String item = data(m.group(1) + "/" + id + ".json");
                    if (item != null) items.add(item);
                }
                json(exchange, 200, "[" + String.join(",", items) + "]");
            } else if (method.equals("PUT") && path.equals("/v5/device")
                    || method.equals("POST") && path.matches("^/v5/issues/\\d+/mibs/\\d+/download_complete$")
                    || method.equals("POST") && path.equals("/v5/purchases/delete")) {
                received.add(method + " " + path + " " + new String(body, StandardCharsets.UTF_8));
                json(exchange, 200, "{}");
            } else if (method.equals("POST") && (path.startsWith("/v5/markets/amazon/") || path.equals("/v5/purchases"))) {
                // No receipt can be checked here, so no purchase is ever confirmed.
                received.add(method + " " + path + " " + new String(body, StandardCharsets.UTF_8));
                json(exchange, 402, "{\"error\":\"purchase not verified\"}");
            } else if (path.matches("^/issues/\\d+\\.zip$") && data("issues/" + path.replaceAll("\\D", "") + ".json") != null) {
                archive(exchange, method);
            } else if (method.equals("GET") && (path.equals("/live") || path.equals("/account"))) {
                // The web pages the config names; the account page hands the app a new session token on login.
                String page = data(path.substring(1) + ".html").replace("${token}", UUID.randomUUID().toString());
                send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/covers/") && cover != null) {
                send(exchange, 200, "image/png", cover);
            } else {
                json(exchange, 404, "{\"error\":\"not found\"}");
            }
        } finally {
            exchange.close();
        }
    }

    /** The archive with HEAD and single Range requests, as a static file server answers them. */
    private void archive(HttpExchange exchange, String method) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range != null ? RANGE.matcher(range) : null;
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(archive.length));
            exchange.sendResponseHeaders(200, -1);
        } else if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int start, end;
            if (m.group(1).isEmpty()) {
                start = Math.max(0, archive.length - Integer.parseInt(m.group(2)));
                end = archive.length - 1;
            } else {
                start = Integer.parseInt(m.group(1));
                end = m.group(2).isEmpty() ? archive.length - 1 : Math.min(Integer.parseInt(m.group(2)), archive.length - 1);
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + archive.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + archive.length);
            send(exchange, 206, null, Arrays.copyOfRange(archive, start, end + 1));
        } else {
            send(exchange, 200, null, archive);
        }
    }

    private String data(String name) throws IOException {
        InputStream in = ServicePlusServer.class.getResourceAsStream(DATA + name);
        if (in == null) return null;
        return new String(readAll(in), StandardCharsets.UTF_8).replace("${base}", base);
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * The demo issue's files plus metadata.zip, which the app fetches first when it downloads an
     * issue part by part: issue.xml and every other file outside verticals/, every vertical.xml,
     * every thumbnail, and all files of the verticals in the table of contents and the overlay.
     */
    static byte[] buildArchive(Map<String, byte[]> demo) throws Exception {
        List<String> complete = tocVerticals(demo.get("issue.xml"));
        Map<String, byte[]> metadata = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, byte[]> e : demo.entrySet()) {
            Matcher m = VERTICAL_FILE.matcher(e.getKey());
            if (!m.matches() || m.group(2).equals("vertical.xml") || m.group(2).startsWith("thumbnails/")
                    || complete.contains(m.group(1))) {
                metadata.put(e.getKey(), e.getValue());
            }
        }
        Map<String, byte[]> issue = new LinkedHashMap<String, byte[]>(demo);
        issue.put("metadata.zip", zip(metadata));
        return zip(issue);
    }

    /** The link of each vertical of issue.xml's toc and overlay elements. */
    private static List<String> tocVerticals(byte[] issueXml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(issueXml)).getDocumentElement();
        List<String> links = new ArrayList<String>();
        for (String tag : new String[] {"toc", "overlay"}) {
            NodeList parents = root.getElementsByTagName(tag);
            for (int i = 0; i < parents.getLength(); i++) {
                NodeList verticals = ((Element) parents.item(i)).getElementsByTagName("vertical");
                for (int j = 0; j < verticals.getLength(); j++) {
                    links.add(((Element) verticals.item(j)).getAttribute("link"));
                }
            }
        }
        return links;
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (!e.isDirectory()) files.put(e.getName(), readAll(in));
        }
        return files;
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            out.putNextEntry(new ZipEntry(e.getKey()));
            out.write(e.getValue());
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
        return out.toByteArray();
    }
}
