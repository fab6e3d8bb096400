package transitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the transit data server that the app's web fetchers call; the real one can't be had
 * here. It reads places, stops, routes, a timetable and dock readings from transit-data.txt and
 * computes each answer from them at the time of the request:
 * <ul>
 * <li>GET /arrivals?stop=CODE: the stop's boards with the next departures after now; an unknown
 * stop is a 404.</li>
 * <li>GET /status?stop=CODE: a dock's bikes and free spaces at its latest reading; 404 for a stop
 * that is not a dock.</li>
 * <li>GET /search?q=TEXT[&amp;lat=..&amp;lng=..]: places and stops whose name holds TEXT, nearest
 * first when a position is given, with the source's name and icon (GET /icon.png).</li>
 * </ul>
 * Run: java -cp target/classes transitserver.TransitServer [port [data file]]; port 8765 by default.
 */
public class TransitServer {

    private static final int NEXT_DEPARTURES_PER_SERVICE = 3;

    private final Map<String, List<String[]>> records = new HashMap<>();
    private final Path dataFile;
    private final Clock clock;
    private HttpServer server;

    public TransitServer(Path dataFile, Clock clock) throws IOException {
        this.dataFile = dataFile;
        this.clock = clock;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                records.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/transitserver/transit-data.txt");
        int port = new TransitServer(data, Clock.systemDefaultZone()).start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Transit server stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String json = null;
        if (path.equals("/icon.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(dataFile.resolveSibling("attribution.png")));
            return;
        } else if (path.equals("/arrivals")) {
            json = arrivals(query.get("stop"), "true".equals(query.get("full")));
        } else if (path.equals("/status")) {
            json = status(query.get("stop"));
        } else if (path.equals("/search")) {
            json = search(query.getOrDefault("q", ""), query.get("lat"), query.get("lng"),
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png");
        }
        if (json == null) {
            send(exchange, 404, "application/json", "{\"error\":\"Unknown stop or path\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String arrivals(String stopCode, boolean full) {
        if (find("stop", stopCode) == null) {
            return null;
        }
        int now = nowMinutes();
        StringBuilder boards = new StringBuilder();
        for (String[] board : list("board")) {
            if (!board[1].equals(stopCode)) {
                continue;
            }
            List<int[]> departures = new ArrayList<>(); // minute of the day, index of the service
            List<String[]> services = list("service");
            for (int s = 0; s < services.size(); s++) {
                String[] service = services.get(s);
                if (!service[1].equals(stopCode) || !service[2].equals(board[2])) {
                    continue;
                }
                int count = 0;
                for (int t = minutes(service[7]); t <= minutes(service[8]); t += Integer.parseInt(service[9])) {
                    if (t >= now && (full || count++ < NEXT_DEPARTURES_PER_SERVICE)) {
                        departures.add(new int[]{t, s});
                    }
                }
            }
            departures.sort(Comparator.comparingInt(d -> d[0]));
            StringBuilder rows = new StringBuilder();
            for (int[] departure : departures) {
                String[] service = services.get(departure[1]);
                int wait = departure[0] - now;
                rows.append(rows.length() > 0 ? "," : "").append(row(find("route", service[3])[2], service[4],
                        service[5], service[6], wait == 0 ? "Due" : String.valueOf(wait), wait == 0 ? "" : "min"));
            }
            boards.append(boards.length() > 0 ? "," : "").append(board(board[2], board[3], rows));
        }
        return "{\"stopBoards\":[" + boards + "]}";
    }

    private String status(String stopCode) {
        String[] dock = find("dock", stopCode);
        if (dock == null) {
            return null;
        }
        int now = nowMinutes();
        String readAt = null;
        int bikes = 0;
        for (String reading : dock[3].split(",")) {
            String[] timeAndBikes = reading.split("=");
            if (minutes(timeAndBikes[0]) <= now) {
                readAt = timeAndBikes[0];
                bikes = Integer.parseInt(timeAndBikes[1]);
            }
        }
        int spaces = Integer.parseInt(dock[2]) - bikes;
        String rows = row("Bikes", "Bikes available", "read at " + readAt, "", String.valueOf(bikes), "") + ","
                + row("Spaces", "Free spaces", "read at " + readAt, "", String.valueOf(spaces), "");
        return board(find("stop", stopCode)[2], "", new StringBuilder(rows));
    }

    private String search(String text, String lat, String lng, String iconUrl) {
        List<String[]> matches = new ArrayList<>();
        for (String type : new String[]{"place", "stop"}) {
            for (String[] point : list(type)) {
                if (!text.isEmpty() && point[type.equals("place") ? 1 : 2].toLowerCase().contains(text.toLowerCase())) {
                    matches.add(point);
                }
            }
        }
        if (lat != null && lng != null) {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            matches.sort(Comparator.comparingDouble(p -> {
                boolean place = p[0].equals("place");
                double dLat = Double.parseDouble(p[place ? 2 : 6]) - latitude;
                double dLng = (Double.parseDouble(p[place ? 3 : 7]) - longitude) * Math.cos(Math.toRadians(latitude));
                return dLat * dLat + dLng * dLng;
            }));
        }
        StringBuilder points = new StringBuilder();
        for (String[] p : matches) {
            points.append(points.length() > 0 ? "," : "");
            if (p[0].equals("place")) {
                points.append("{\"type\":\"place\",\"name\":").append(q(p[1])).append(",\"lat\":").append(p[2])
                        .append(",\"lng\":").append(p[3]).append("}");
                continue;
            }
            LinkedHashSet<String> routeIds = new LinkedHashSet<>();
            for (String[] service : list("service")) {
                if (service[1].equals(p[1])) {
                    routeIds.add(service[3]);
                }
            }
            StringBuilder routes = new StringBuilder();
            for (String routeId : routeIds) {
                String[] route = find("route", routeId);
                routes.append(routes.length() > 0 ? "," : "").append("{\"routeID\":").append(q(route[1]))
                        .append(",\"lineName\":").append(q(route[2])).append(",\"lineColor\":").append(q(route[3]))
                        .append(",\"lineTextColor\":").append(q(route[4])).append("}");
            }
            points.append("{\"type\":\"stop\",\"code\":").append(q(p[1])).append(",\"name\":").append(q(p[2]))
                    .append(",\"indicator\":").append(q(p[3])).append(",\"direction\":").append(q(p[4]))
                    .append(",\"mode\":").append(q(p[5])).append(",\"lat\":").append(p[6]).append(",\"lng\":").append(p[7])
                    .append(",\"hasResourceStatus\":").append(find("dock", p[1]) != null)
                    .append(",\"routes\":[").append(routes).append("]}");
        }
        return "{\"sourceName\":\"Transit stand-in\",\"sourceIconURL\":" + q(iconUrl)
                + ",\"placePoints\":[" + points + "]}";
    }

    private static String board(String name, String noDataLabel, StringBuilder rows) {
        return "{\"name\":" + q(name) + ",\"noDataLabel\":" + q(noDataLabel) + ",\"rows\":[" + rows + "]}";
    }

    private static String row(String id, String main, String secondary, String platform, String timeMajor, String timeMinor) {
        return "{\"idLabel\":" + q(id) + ",\"mainLabel\":" + q(main) + ",\"secondaryLabel\":" + q(secondary)
                + ",\"platformLabel\":" + q(platform) + ",\"timeMajorLabel\":" + q(timeMajor)
                + ",\"timeMinorLabel\":" + q(timeMinor) + "}";
    }

    private List<String[]> list(String type) {
        return records.getOrDefault(type, new ArrayList<>());
    }

    /** The record of that type whose second field is key, or null. */
    private String[] find(String type, String key) {
        for (String[] record : list(type)) {
            if (record[1].equals(key)) {
                return record;
            }
        }
        return null;
    }

    private int nowMinutes() {
        LocalTime now = LocalTime.now(clock);
        return now.getHour() * 60 + now.getMinute();
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
