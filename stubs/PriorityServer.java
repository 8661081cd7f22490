// Stand-in for the ad-priority web service that AdsManager asks, not that service: a single-file
// program on the JDK's HTTP server. It answers GET /webservices/videoadspriority.php?packagename=<package>
// from a data file of package=provider lines: {"success":"success","priority":"<provider>"} for a
// listed package, {"success":"unknown package"} for any other.
// Run: java stubs/PriorityServer.java <port> <data file>
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PriorityServer {
    public static void main(String[] args) throws IOException {
        Properties priorities = new Properties();
        try (Reader data = new FileReader(args[1], StandardCharsets.UTF_8)) {
            priorities.load(data);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/webservices/videoadspriority.php", exchange -> {
            String packageName = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("packagename=")) {
                    packageName = URLDecoder.decode(parameter.substring("packagename=".length()), StandardCharsets.UTF_8);
                }
            }
            String priority = priorities.getProperty(packageName);
            byte[] body = (priority == null ? "{\"success\":\"unknown package\"}"
                    : "{\"success\":\"success\",\"priority\":\"" + priority + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Ad-priority stand-in on 127.0.0.1:" + args[0]);
    }
}
