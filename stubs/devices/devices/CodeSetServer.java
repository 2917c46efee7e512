/*
 * Stand-in for the code-set servers the app talks to (servers): the file host that serves one
 * remocon per file (https://app-host.example/xe/remocon/version2/<name>.myk.pdf, and the older
 * path /Remocon/version2/<name>.myk.pdf), and the code-set web board (www.remote-app.example,
 * www.app-host.example, www.remote-codes.example) whose pages list the files as
 * <a class="bubble" href="...">NAME.myk.pdf</a> links: the search page
 * (?mid=RemoconDownload&...&search_keyword=a+b) lists the files whose names hold every keyword,
 * the home page (index.php?mid=RemoconDownload) lists them all.
 * An HTTPS server on 127.0.0.1 port 443 (the code's URLs name no port). Its certificate, for the
 * names above, is made at the first start in a fresh keystore (the JDK's keytool); the run trusts
 * it through trustStore(). Runs map the names to 127.0.0.1 with the JVM's jdk.net.hosts.file
 * (src/test/resources/hosts, set in pom.xml's surefire argLine).
 */
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CodeSetServer implements Closeable {

    public static final String FILE_HOST = "app-host.example";
    public static final String[] BOARD_HOSTS = {"www.remote-app.example", "www.app-host.example", "www.remote-codes.example"};
    /** The folders of the file host, newest first. */
    public static final String[] FILE_DIRS = {"/xe/remocon/version2/", "/Remocon/version2/"};
    static final String SUFFIX = ".myk.pdf";
    static final char[] PASSWORD = "codeset".toCharArray();

    private static File keyStoreFile = null;

    /** Each request as "METHOD host path", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File root;
    private final HttpsServer server;

    /** Serves the files under root (root/xe/remocon/version2/..., root/Remocon/version2/...). */
    public CodeSetServer(File root) throws Exception {
        this.root = root;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context(true)));
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The keystore that holds the server's certificate, for the run's trust store (PKCS12). */
    public static synchronized File trustStore() throws Exception {
        if (keyStoreFile == null) {
            File dir = Files.createTempDirectory("codeset").toFile();
            File file = new File(dir, "codeset.p12");
            StringBuilder names = new StringBuilder("SAN=dns:" + FILE_HOST);
            for (String host : BOARD_HOSTS) {
                names.append(",dns:").append(host);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "codeset", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + FILE_HOST, "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0 || !file.exists()) {
                throw new IOException("keytool failed");
            }
            file.deleteOnExit();
            dir.deleteOnExit();
            keyStoreFile = file;
        }
        return keyStoreFile;
    }

    /** A TLS context with the server's key (server) or trusting only the server (client). */
    public static SSLContext context(boolean server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(trustStore())) {
            store.load(in, PASSWORD);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            context.init(keys.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            context.init(null, trust.getTrustManagers(), null);
        }
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            requests.add(method + " " + host + " " + path);
            byte[] body = null;
            String type = "application/octet-stream";
            if (host.equals(FILE_HOST)) {
                body = readFile(path);
            } else if (isBoard(host) && (path.equals("/") || path.equals("/index.php"))) {
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null && query.contains("mid=RemoconDownload")) {
                    body = boardPage(parameter(query, "search_keyword"));
                    type = "text/html; charset=UTF-8";
                }
            }
            if (body == null || !(method.equals("GET") || method.equals("HEAD"))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean isBoard(String host) {
        for (String board : BOARD_HOSTS) {
            if (board.equals(host)) {
                return true;
            }
        }
        return false;
    }

    /** A file of the host: only names ending in .myk.pdf directly in one of its folders. */
    private byte[] readFile(String rawPath) throws IOException {
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        for (String dir : FILE_DIRS) {
            if (path.startsWith(dir)) {
                String name = path.substring(dir.length());
                File file = new File(root, dir + name);
                if (name.endsWith(SUFFIX) && !name.contains("/") && !name.contains("..") && file.isFile()) {
                    return Files.readAllBytes(file.toPath());
                }
            }
        }
        return null;
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A board page: one post per file whose name holds every keyword (all files without any). */
    private byte[] boardPage(String keywords) {
        String[] words = keywords.trim().toLowerCase(Locale.ROOT).split("[\\s+]+");
        StringBuilder html = new StringBuilder("<html><head><title>RemoconDownload</title></head><body><ul>\n");
        for (String dir : FILE_DIRS) {
            String[] names = new File(root, dir).list();
            if (names == null) {
                continue;
            }
            java.util.Arrays.sort(names);
            for (String name : names) {
                boolean match = name.endsWith(SUFFIX);
                for (String word : words) {
                    match &= name.toLowerCase(Locale.ROOT).contains(word);
                }
                if (match) {
                    String title = name.substring(0, name.length() - SUFFIX.length());
                    html.append("<li><span class=\"title\">").append(title).append("</span> <a class=\"bubble\" href=\"https://")
                            .append(FILE_HOST).append(dir).append(name).append("\">").append(name).append("</a></li>\n");
                }
            }
        }
        return html.append("</ul></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
