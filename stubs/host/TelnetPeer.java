/*
 * Stand-in for the speakers' telnet shell (port 23 on each player's Wi-Fi IP): a plain Java
 * server, one listener per player of the simulated players' data file, that echoes each command
 * and answers "uci show system.@system[0].state" with that player's set-up state (unconfigured,
 * configured or directmode), then shows the shell prompt again.
 * Usage: java host.TelnetPeer [data file, default stubs/allplay-players.json]
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TelnetPeer {
    private static final String PROMPT = "root@AllPlay:/# ";
    private static final int IAC = 255;

    private TelnetPeer() {
    }

    public static void main(String[] args) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/allplay-players.json")),
                StandardCharsets.UTF_8);
        Matcher player = Pattern.compile("\\{[^{}]*\\}").matcher(data.substring(data.indexOf('[')));
        while (player.find()) {
            String ip = field(player.group(), "ip");
            String mode = field(player.group(), "mode");
            ServerSocket server = new ServerSocket(23, 5, InetAddress.getByName(ip));
            Thread thread = new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        serve(client, mode);
                    } catch (IOException e) {
                        System.err.println("telnet " + ip + ": " + e);
                    }
                }
            }, "telnet-" + ip);
            thread.start();
            System.out.println("telnet peer on " + ip + ":23, state " + mode);
        }
    }

    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        if (!m.find()) {
            throw new IllegalArgumentException("no " + name + " in " + object);
        }
        return m.group(1);
    }

    private static void serve(Socket client, String mode) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        out.write(("\r\nBusyBox built-in shell (ash)\r\n\r\n" + PROMPT).getBytes(StandardCharsets.US_ASCII));
        out.flush();
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            // Each telnet command is skipped as three bytes, and no options are ever offered or
            // answered, while BusyBox telnetd itself sends option requests when a client connects.
            if (b == IAC) {
                in.read();
                in.read();
            } else if (b == '\r' || b == '\n') {
                if (line.length() > 0) {
                    String command = line.toString().trim();
                    line.setLength(0);
                    // Only this one command is answered. Every other line gets ash's not-found
                    // message, where a real BusyBox shell would run it.
                    String answer = command.equals("uci show system.@system[0].state")
                            ? "system.@system[0].state=" + mode
                            : "-ash: " + command.split(" ")[0] + ": not found";
                    out.write((command + "\r\n" + answer + "\r\n" + PROMPT).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } else {
                line.append((char) b);
            }
        }
    }
}
