// Stand-in for the app's outside servers, none of which can be had here (see README.md): the mapUI
// API (insertmobile.php, mobileapi.php, api.php, getLatestData.php), getForecast.php and
// forecastlog.php, on whatever host the URL names. Plain JDK.
// It is the HTTP proxy that the app's JVM settings name: an http request arrives in absolute form;
// an https one as CONNECT host:443, after which it speaks TLS as that host with the key store given.
// pLog readings arrive through insertmobile.php; rpi station readings and weather observations are
// read at start from DATA_FILE, one a line, fields split by blanks (# starts a comment line):
//   rpi STATION_NAME yyyy-MM-dd HH:mm:ss PRESSURE_MB SLP_MB TEMP HUMIDITY DEWPOINT LAT LNG
//   weather LAT LON TEMP DEWPOINT HUMIDITY WINDS VISIBILITY WEATHER WORDS...
// Run: java stubs/server/StubServer.java PORT DATA_FILE KEYSTORE.p12 KEYSTORE_PASSWORD

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StubServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] SPANS = {"1min", "5min", "10min", "30min", "1hour", "6hour", "12hour", "24hour"};
    static final int[] SPAN_MINUTES = {1, 5, 10, 30, 60, 360, 720, 1440};

    /** Readings by device, oldest first; field 0 is the time. pLog: time, station, slp, lat, lng. */
    final Map<String, List<String[]>> plog = new HashMap<>();
    /** rpi: time, pressure, slp, temp, humidity, dewpoint, lat, lng. */
    final Map<String, List<String[]>> rpi = new HashMap<>();
    /** lat, lon, temp, dewpoint, humidity, winds, visibility, weather. */
    final List<String[]> weather = new ArrayList<>();
    final String keystore;
    final String password;
    SSLSocketFactory tls;

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Path.of(args[1]), args[2], args[3]);
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in servers on 127.0.0.1:" + args[0]);
        while (true) {
            Socket client = listener.accept();
            new Thread(() -> server.serve(client)).start();
        }
    }

    StubServer(Path data, String keystore, String password) throws IOException {
        this.keystore = keystore;
        this.password = password;
        for (String line : Files.readAllLines(data)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("rpi")) {
                rpi.computeIfAbsent(f[1], k -> new ArrayList<>())
                        .add(new String[] {f[2] + " " + f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]});
            } else if (f[0].equals("weather")) {
                String[] row = Arrays.copyOfRange(f, 1, 9);
                row[7] = String.join(" ", Arrays.copyOfRange(f, 8, f.length));
                weather.add(row);
            }
        }
        rpi.values().forEach(list -> list.sort(Comparator.comparing((String[] r) -> r[0])));
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            String[] request = readRequestLine(s.getInputStream());
            if (request.length < 2) {
                return; // a connection that sent no request, such as a check that the port is open
            }
            if (request[0].equals("CONNECT")) {
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
                try (SSLSocket ssl = (SSLSocket) tls().createSocket(s, null, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    respond(readRequestLine(ssl.getInputStream())[1], ssl.getOutputStream());
                }
            } else {
                respond(request[1], s.getOutputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, password.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
        }
        return tls;
    }

    /** Reads the request's head and returns its first line split at blanks. */
    static String[] readRequestLine(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && !head.toString().endsWith("\r\n\r")) {
            head.append((char) c);
        }
        return head.toString().split("\r\n")[0].split(" ");
    }

    void respond(String target, OutputStream out) throws IOException {
        URI uri = URI.create(target);
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        boolean lastPosition = "last_position".equals(query.get("action"));
        String path = uri.getPath();
        String body = null;
        String type = "application/json";
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "insertmobile.php":
                body = insert(query);
                break;
            case "mobileapi.php":
                body = lastPosition ? lastPlog(query.get("device_id")) : null;
                break;
            case "api.php":
                body = lastPosition ? lastRpi(query.get("station_name")) : null;
                break;
            case "getLatestData.php":
                body = latestData(query.get("device_id"));
                break;
            case "getForecast.php":
                body = forecast(query);
                break;
            case "forecastlog.php":
                body = forecastPage(query);
                type = "text/html";
                break;
            default:
        }
        byte[] bytes = (body == null ? "Not found\n" : body).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    synchronized String insert(Map<String, String> q) {
        plog.computeIfAbsent(q.get("device_id"), k -> new ArrayList<>()).add(new String[] {
                LocalDateTime.now().format(TIME), q.get("station_pressure_mb"), q.get("slp_pressure_mb"), q.get("gps_lat"), q.get("gps_lon")});
        return "OK\n";
    }

    synchronized String lastPlog(String deviceId) {
        List<String[]> readings = plog.get(deviceId);
        if (readings == null) {
            return "\n";
        }
        String[] r = readings.get(readings.size() - 1);
        return json("date_time", r[0], "station_pressure_mb", r[1], "slp_pressure_mb", r[2], "lat", r[3], "lng", r[4]);
    }

    synchronized String lastRpi(String stationName) {
        List<String[]> readings = rpi.get(stationName);
        if (readings == null) {
            return "\n";
        }
        String[] r = readings.get(readings.size() - 1);
        return json("sys_date_time", r[0], "bmp180_pressure", r[1], "bmp180_slp", r[2], "dht22_temp", r[3],
                "dht22_humidity", r[4], "dht22_dewpoint", r[5], "lat", r[6], "lng", r[7]);
    }

    /** Change of the device's station pressure over each span, from the newest reading back; null with no earlier reading. */
    synchronized String latestData(String deviceId) {
        List<String[]> readings = plog.get(deviceId);
        if (readings == null) {
            return "[]";
        }
        String[] newest = readings.get(readings.size() - 1);
        LocalDateTime newestTime = LocalDateTime.parse(newest[0], TIME);
        String[] fields = new String[SPANS.length * 2 + 2];
        for (int i = 0; i < SPANS.length; i++) {
            LocalDateTime start = newestTime.minusMinutes(SPAN_MINUTES[i]);
            String[] then = readings.get(0);
            for (int j = readings.size() - 1; j >= 0; j--) {
                if (!LocalDateTime.parse(readings.get(j)[0], TIME).isAfter(start)) {
                    then = readings.get(j);
                    break;
                }
            }
            fields[2 * i] = SPANS[i] + "_dif";
            fields[2 * i + 1] = then == newest ? null : new BigDecimal(newest[1]).subtract(new BigDecimal(then[1])).toPlainString();
        }
        fields[fields.length - 2] = "date_time";
        fields[fields.length - 1] = newest[0];
        return "[" + json(fields) + "]";
    }

    /** The observation nearest to lat and lon, or null when there is none. */
    String[] nearest(Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        return weather.stream().min(Comparator.comparingDouble((String[] w) ->
                Math.pow(Double.parseDouble(w[0]) - lat, 2) + Math.pow(Double.parseDouble(w[1]) - lon, 2))).orElse(null);
    }

    String forecast(Map<String, String> q) {
        String[] w = nearest(q);
        return w == null ? "{}" : "{\"currentobservation\":" + json("Weather", w[7], "Temp", w[2], "Dewp", w[3],
                "Relh", w[4], "Winds", w[5], "Visibility", w[6]) + "}";
    }

    String forecastPage(Map<String, String> q) {
        String[] w = nearest(q);
        return "<html><body><h1>Forecast</h1><p>" + (w == null ? "No observation" : w[7] + ", " + w[2] + "\u00B0, dew point "
                + w[3] + "\u00B0, humidity " + w[4] + "%, wind " + w[5] + " MPH, visibility " + w[6] + " miles") + "</p></body></html>\n";
    }

    /** A JSON object of the given names and string values. */
    static String json(String... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':').append(quote(namesAndValues[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
