// Stand-in for the drone itself, which the SDK stand-in beside it talks to: its SD card is a folder that
// a run gives it (or none), it keeps the control packets it receives, and it answers the app's file
// downloads (FileStreamClient's protocol) on loopback port 28930.
package com.obrerix.wifination;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class Drone {
    public static final int FILE_PORT = 28930;
    private static final int PACKET = 65536;
    private static final int SD_CARD = 4, ONLINE = 1;

    static volatile Drone running;

    public final List<byte[]> packets = new CopyOnWriteArrayList<>();
    private final File sdCard;
    private final ServerSocket server = new ServerSocket();
    private final Thread acceptThread;
    private volatile int sessionId;
    private volatile int keys;

    public static Drone start(File sdCard) throws IOException {
        running = new Drone(sdCard);
        return running;
    }

    private Drone(File sdCard) throws IOException {
        this.sdCard = sdCard;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), FILE_PORT));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "drone-files");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    // Stops answering; the port is free again when it returns
    public void stop() throws IOException, InterruptedException {
        running = null;
        server.close();
        acceptThread.join();
    }

    // The drone's own keys (0x08 record, 0x10 photo), reported through the SDK
    public void press(int keys) {
        this.keys = keys;
        wifination.reportStatus();
    }

    int connect() {
        sessionId = new Random().nextInt();
        return sessionId;
    }

    int status() {
        return ONLINE | (sdCard != null ? SD_CARD : 0) | keys;
    }

    void receive(byte[] packet) {
        packets.add(packet);
    }

    // The SD card's files with one of these extensions, as the paths that a download names
    List<String> files(String... extensions) {
        List<String> paths = new ArrayList<>();
        String[] names = sdCard != null ? sdCard.list() : null;
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                for (String extension : extensions) {
                    if (name.toLowerCase().endsWith(extension)) {
                        paths.add("/" + name);
                    }
                }
            }
        }
        return paths;
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(socket);
                    }
                }, "drone-download").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // A 272-byte request (session id, command 0x0F, file format, zero-ended name, 00 00 01 00) is answered by
    // an 8-byte prefix, then each packet of at most 64 KiB behind a 288-byte header that holds its size
    // (little-endian int at 256) and the file's size (little-endian long at 272)
    private void answer(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] request = new byte[272];
            in.readFully(request);
            ByteBuffer fields = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
            int end = 12;
            while (end < 268 && request[end] != 0) {
                end++;
            }
            File file = new File(sdCard, new String(request, 12, end - 12, StandardCharsets.US_ASCII));
            if (sdCard != null && fields.getInt(0) == sessionId && fields.getInt(4) == 0x0F && file.isFile()) {
                OutputStream out = s.getOutputStream();
                out.write(request, 0, 8);
                out.flush();
                byte[] data = Files.readAllBytes(file.toPath());
                int offset = 0;
                do {
                    int size = Math.min(PACKET, data.length - offset);
                    ByteBuffer header = ByteBuffer.allocate(288).order(ByteOrder.LITTLE_ENDIAN);
                    header.putInt(256, size).putLong(272, data.length);
                    out.write(header.array());
                    out.write(data, offset, size);
                    offset += size;
                } while (offset < data.length);
                out.flush();
            }
            while (in.read() != -1) {
                // the app ends the connection
            }
        } catch (IOException e) {
            // the app went away
        }
    }
}
