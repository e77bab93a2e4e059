// Stand-in for the game's score server: a small HTTP server on this machine that the MIDlet
// reaches as its HTTP proxy. It answers the absolute URL it is sent, keeps every score uploaded
// to it while it runs, and replies with the ranking computed from them.
// Start: java stubs/ScoreServer.java [port]   (port 8089 by default)
//
// Request: GET <the game's URL>?idCompany=..&appCode=..&score=..&time=..&name=..&phone=..
// A score above 0 is kept; 0 only asks for the ranking. Reply, plain text: a first line of the
// number of entries, the sender's place (0 for none), score and time, then up to five lines of
// name, score and time, the best first: higher score, then shorter time, then the earlier entry.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** Entries as name, score, time, phone. */
    private static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("score server on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    answer(socket);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        System.out.println(request);
        Map<String, String> query = new HashMap<>();
        String raw = request == null ? null : URI.create(request.split(" ")[1]).getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        int status = 200;
        if (!query.containsKey("idCompany") || !query.containsKey("appCode") || !query.containsKey("score")) {
            status = 400;
            body = "missing idCompany, appCode or score\n";
        } else {
            body = ranking(query);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: text/plain"
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static synchronized String ranking(Map<String, String> query) {
        int score = Integer.parseInt(query.get("score"));
        String[] mine = null;
        if (score > 0) {
            mine = new String[] {query.getOrDefault("name", "---"), String.valueOf(score),
                String.valueOf(Long.parseLong(query.getOrDefault("time", "0"))), query.getOrDefault("phone", "")};
            scores.add(mine);
        }
        List<String[]> sorted = new ArrayList<>(scores);
        sorted.sort((a, b) -> Integer.parseInt(a[1]) != Integer.parseInt(b[1])
                ? Integer.parseInt(b[1]) - Integer.parseInt(a[1])
                : Long.compare(Long.parseLong(a[2]), Long.parseLong(b[2])));
        StringBuilder reply = new StringBuilder();
        reply.append(sorted.size()).append(' ').append(mine == null ? 0 : sorted.indexOf(mine) + 1).append(' ')
                .append(mine == null ? 0 : score).append(' ').append(mine == null ? 0 : mine[2]).append('\n');
        for (int i = 0; i < sorted.size() && i < 5; i++) {
            String[] entry = sorted.get(i);
            reply.append(entry[0]).append(' ').append(entry[1]).append(' ').append(entry[2]).append('\n');
        }
        return reply.toString();
    }
}
