// The start (test scope): runs the app in Robolectric with Host playing the Flutter side and the
// system, on the script named by -Dhost.script, and prints one answer per script line.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostStart {
    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("host.script", "");
        if (script.isEmpty()) {
            throw new IllegalArgumentException("name a script with -Dhost.script=<file>");
        }
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            System.out.print(host.run(line));
        }
    }
}
