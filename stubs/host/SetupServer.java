/*
 * Stand-in for a new speaker's set-up web server (LuCI, port 80 on the speaker's own access point):
 * a plain Java HTTP server on the address of stubs/speaker-setup.json, which also holds its admin
 * password and the home networks it can reach with their keys. Every page asks for Basic auth
 * (401 without the right password). It takes the friendly name (config/select) and the network and
 * key (config/connect, verify_connect), answers check_connect_status with [ 0 ] when the key is
 * that network's and [ 1 ] when not, and on join takes the network and drops the connection
 * without a reply, as a speaker leaving its own access point does. GET /cgi-bin/luci shows the name
 * and the network it has. Usage: java host.SetupServer [data file]
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SetupServer {
    private static final String BASE = "/cgi-bin/luci";
    private final String mPassword;
    private final Map<String, String> mNetworks = new LinkedHashMap<>();
    private String mName = "AllPlay speaker";
    private String mJoined = "";
    private Map<String, String> mPending = new HashMap<>();

    private SetupServer(String data) {
        mPassword = field(data, "password");
        Matcher network = Pattern.compile("\\{[^{}]*\\}").matcher(data.substring(data.indexOf('[')));
        while (network.find()) {
            mNetworks.put(field(network.group(), "ssid"), field(network.group(), "key"));
        }
    }

    public static void main(String[] args) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/speaker-setup.json")),
                StandardCharsets.UTF_8);
        SetupServer speaker = new SetupServer(data);
        try (ServerSocket server = new ServerSocket(80, 5, InetAddress.getByName(field(data, "address")))) {
            System.out.println("speaker set-up pages on " + server.getLocalSocketAddress());
            while (true) {
                try (Socket client = server.accept()) {
                    speaker.serve(client);
                } catch (IOException e) {
                    System.err.println("set-up server: " + e);
                }
            }
        }
    }

    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        if (!m.find()) {
            throw new IllegalArgumentException("no " + name + " in " + object);
        }
        return m.group(1);
    }

    private void serve(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString(("admin:" + mPassword).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(headers.get("authorization"))) {
            reply(client, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"AllPlay\"\r\n", "Unauthorized");
            return;
        }
        String path = request[1];
        System.out.println(request[0] + " " + path + " " + form.keySet());
        if (path.equals(BASE)) {
            reply(client, "200 OK", "", "<html><body>AllPlay speaker: name=" + mName + ", network=" + mJoined + "</body></html>");
        } else if (path.equals(BASE + "/config/select")) {
            mName = form.getOrDefault("friendly-name", mName);
            reply(client, "200 OK", "", "<html><body>name " + mName + "</body></html>");
        } else if (path.equals(BASE + "/config/connect") || path.equals(BASE + "/config/verify_connect")) {
            mPending = form;
            reply(client, "200 OK", "", "<html><body>connecting to " + form.get("ssid") + "</body></html>");
        } else if (path.equals(BASE + "/config/check_connect_status")) {
            String key = mNetworks.get(mPending.get("ssid"));
            reply(client, "200 OK", "", key != null && key.equals(mPending.getOrDefault("key", "")) ? "[ 0 ]" : "[ 1 ]");
        } else if (path.equals(BASE + "/config/join")) {
            mJoined = form.getOrDefault("ssid", "");
            System.out.println("joined " + mJoined + " as " + mName);
        } else {
            reply(client, "404 Not Found", "", "Not found");
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void reply(Socket client, String status, String headers, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Type: text/html\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }
}
