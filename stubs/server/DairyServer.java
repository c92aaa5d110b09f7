// Stand-in for the dairy server that the app posts to (http://dairy-server.example/dairymove/index.php/data/...):
// data in memory, the route names from the arguments (routeIDs 1..n), port 80.
// Start: java stubs/server/DairyServer.java "North" "River road"
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DairyServer {

    public static List<String> routes;
    public static final List<Map<String, String>> drivers = new ArrayList<>();
    public static final List<Map<String, String>> shops = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        routes = List.of(args);
        HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/dairymove/index.php/data/", DairyServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[1].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String call = exchange.getRequestURI().getPath().substring("/dairymove/index.php/data/".length());
        String answer = "{\"success\":\"0\"}";
        if (call.equals("getRoute")) {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < routes.size(); i++) {
                rows.add("{\"routeID\":\"" + (i + 1) + "\",\"routeName\":\"" + routes.get(i) + "\"}");
            }
            answer = "[" + String.join(",", rows) + "]";
        } else if (call.equals("add_driver") && form.keySet().containsAll(List.of("name", "username", "password", "place"))) {
            drivers.add(form);
            System.out.println("driver " + drivers.size() + ": " + form);
            answer = "{\"success\":\"1\"}";
        } else if (call.equals("login")) {
            for (int i = 0; i < drivers.size(); i++) {
                if (drivers.get(i).get("username").equals(form.get("username")) && drivers.get(i).get("password").equals(form.get("password"))) {
                    answer = "{\"success\":\"1\",\"driverID\":\"" + (i + 1) + "\"}";
                    break;
                }
            }
        } else if (call.equals("add_shop") && form.keySet().containsAll(List.of("routeID", "name", "lat", "lon", "district", "place", "phno"))
                && form.get("routeID").matches("[1-9]\\d{0,8}") && Integer.parseInt(form.get("routeID")) <= routes.size()) {
            shops.add(form);
            System.out.println("shop " + shops.size() + ": " + form);
            answer = "{\"success\":\"1\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
