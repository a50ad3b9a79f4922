// Stand-in for the home's control server at control.example, which can't be had here.
// It holds appliances 1 to 5 and each admin's users, read from a data file such as
// stubs/control.properties, and answers monitor2.php, control2.php, controlGarage.php
// and admin_users.php from that state on a free port of this machine.
package control;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentSkipListMap;

public class ControlServer {

    private final Map<Integer, String> status = new ConcurrentSkipListMap<>();
    private final Properties data = new Properties();
    private final HttpServer server;

    public ControlServer(String dataFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile)) {
            data.load(reader);
        }
        for (int id = 1; id <= 5; id++) {
            status.put(id, data.getProperty("appliance." + id, "Off"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/monitor2.php", exchange -> answer(exchange, monitor()));
        server.createContext("/control2.php", exchange -> {
            Map<String, String> form = posted(exchange);
            answer(exchange, set(form.get("appliance_id"), form.get("action")));
        });
        server.createContext("/controlGarage.php", exchange -> {
            Map<String, String> form = posted(exchange);
            set(form.get("appliance_id_close"), form.get("action_close"));
            answer(exchange, set(form.get("appliance_id_open"), form.get("action_open")));
        });
        server.createContext("/admin_users.php", exchange -> answer(exchange, users(form(exchange.getRequestURI().getRawQuery()).get("id"))));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String status(int id) {
        return status.get(id);
    }

    public void stop() {
        server.stop(0);
    }

    private String monitor() {
        StringJoiner json = new StringJoiner(",", "{\"appliances\":[", "]}");
        for (Map.Entry<Integer, String> appliance : status.entrySet()) {
            json.add(item(appliance.getKey(), appliance.getValue()));
        }
        return json.toString();
    }

    // action "0" switches the appliance off, any other action on
    private String set(String id, String action) {
        int key = Integer.parseInt(id);
        status.replace(key, "0".equals(action) ? "Off" : "On");
        return item(key, status.get(key));
    }

    private static String item(int id, String status) {
        return "{\"id\":\"" + id + "\",\"status\":\"" + status + "\"}";
    }

    private String users(String adminId) {
        StringJoiner json = new StringJoiner(",", "{\"users\":[", "]}");
        String users = data.getProperty("users." + adminId, "");
        for (String user : users.isEmpty() ? new String[0] : users.split(",")) {
            String[] idName = user.split(":", 2);
            json.add("{\"ID\":\"" + idName[0] + "\",\"Name\":\"" + idName[1] + "\"}");
        }
        return json.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (body == null ? "" : body).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                fields.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> posted(HttpExchange exchange) throws IOException {
        return form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
