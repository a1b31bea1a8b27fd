// Replacement for the app's own config and content server (not part of the app; tests and the start command
// run it). It serves files from a data folder on 127.0.0.1 and a free port:
//   lwsubs/getconfig.php?app=<package>  ->  config/<package>.json, with {base} replaced by the server's URL
//   <folder>.zip, when no such file is there  ->  that folder zipped, its entries relative to it
//   any other path                      ->  the file at that path
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    public static final File DEFAULT_DATA = new File("stubs/server/data");

    private final File dataDir;
    private HttpServer server;

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts serving and returns the base URL, ending with a slash. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        byte[] body = null;
        if (path.equals("lwsubs/getconfig.php") && query != null && query.startsWith("app=")) {
            File file = new File(dataDir, "config/" + query.substring(4) + ".json");
            if (file.isFile()) {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                body = json.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            File file = new File(dataDir, path);
            File folder = new File(dataDir, path.replaceFirst("\\.zip$", ""));
            if (!path.contains("..") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (!path.contains("..") && path.endsWith(".zip") && folder.isDirectory()) {
                body = zip(folder.toPath());
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(folder)) {
            List<Path> files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            for (Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
