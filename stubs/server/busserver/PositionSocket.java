/*
 * Small working replacement of the app's backend, for runs and tests here (not the real service):
 * the driver-position socket on 127.0.0.1:10124. A client sends one line "len#appkey;0;driverPhone;loginName";
 * it then gets that driver's place as "lat,lon,angle" lines (at once and on every move), or "quit" for an
 * unknown driver. A line ending in ";quit" from the client ends the connection.
 */
package busserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class PositionSocket {
    private static volatile int generation;  // raised by dropAll: connections of an older one are closed

    private PositionSocket() {
    }

    static void dropAll() {
        generation++;
    }

    static void listen(Backend backend) throws Exception {
        ServerSocket server = new ServerSocket(10124, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(backend, client));
            }
        });
    }

    private static void serve(Backend backend, Socket client) throws Exception {
        int born = generation;
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            String hello = in.readLine();
            if (hello == null || hello.indexOf('#') < 0) return;
            String[] fields = hello.substring(hello.indexOf('#') + 1).split(";");
            String phone = fields.length > 2 ? fields[2] : "";
            if (backend.driverPosition(phone) == null) {
                out.println("quit");
                return;
            }
            daemon(() -> {  // the client's later lines: its own "...;quit" or the end of the stream close the socket
                try (Socket closing = s) {
                    String line;
                    while ((line = in.readLine()) != null && !line.endsWith(";quit")) {
                        // blank lines and anything else are ignored
                    }
                }
            });
            String sent = null;
            while (!s.isClosed() && !out.checkError() && born == generation) {
                String position = backend.driverPosition(phone);
                if (!position.equals(sent)) {
                    out.println(position);
                    sent = position;
                }
                Thread.sleep(200);
            }
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // a closed connection ends its thread
            }
        }, "busserver-position");
        t.setDaemon(true);
        t.start();
    }
}
