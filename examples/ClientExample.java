// The client library on its own: the static API over the core, with the three callbacks set.
// Run after `mvn -q compile` (see the README).
import client.Client;

import java.io.File;
import java.io.FileDescriptor;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

public class ClientExample {
    public static void main(String[] args) throws Exception {
        // The protector answers true for every socket, so each protect request from the core
        // counts as done.
        Client.InitLogger(line -> System.out.println("logger: " + line));
        Client.SetAppDataCallback(data -> System.out.println("app data callback: " + data));
        Client.SetSocketProtector(fd -> {
            System.out.println("protector asked for socket " + fd);
            return true;
        });

        // Startup comes first; before it, Connect answers with a "not started" JSON error, as
        // ClientTest checks.
        Client.Startup("");
        System.out.println("SetTagAndMode: " + Client.SetTagAndMode("hk-1", "rule"));
        // A file's descriptor stands in for a tunnel's here.
        File tunnel = File.createTempFile("tun", null);
        tunnel.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(tunnel, "rw")) {
            // Connect takes a raw int, so it is read from FileDescriptor's private "fd" field
            // through reflection.
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            System.out.println("Connect: " + Client.Connect(fd.getInt(file.getFD())));
            System.out.println("GetTagAndMode: " + Client.GetTagAndMode());
            System.out.println("SetAccessToken: " + Client.SetAccessToken("demo-token"));
            System.out.println("ForceGetAppData: " + Client.ForceGetAppData());
            System.out.println("Disconnect: " + Client.Disconnect());
        }
    }
}
