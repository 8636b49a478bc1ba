/*
 * Runs the command-line client end to end against the stub broker, with standard input swapped for
 * a pipe the test types commands into and standard output for a Printed buffer it watches. The CLI
 * runs on its own thread while the test waits for a count of each printed line, then types the
 * commands that end it. The vts.uri property, set to the broker's free port, points the client at
 * the broker, and every global the test changes is restored in finally.
 */
package tr.com.torvato.vts.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import stubs.VtsServerStub;

class ApplicationCLITest {

    /**
     * What the CLI prints; await blocks until a line has been printed often enough.
     */
    private static class Printed extends OutputStream {
        private final StringBuilder text = new StringBuilder();

        @Override
        public synchronized void write(int b) {
            text.append((char) b);
            // Wakes any waiting await so it recounts after each byte.
            notifyAll();
        }

        synchronized boolean await(String line, int times) throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            // Counts matches by splitting with limit -1, which keeps trailing empty pieces: "ab"
            // in "xabab" splits into "x", "", "", giving 3 − 1 = 2.
            while (text.toString().split(Pattern.quote(line), -1).length - 1 < times) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        }
    }

    @Test
    void subscribesSendsPositionsThatComeBackAndExits() throws Exception {
        VtsServerStub server = new VtsServerStub();
        server.start(0);
        int port = server.port();
        System.setProperty("vts.uri", "http://127.0.0.1:" + port + VtsServerStub.PATH);
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        PipedOutputStream typed = new PipedOutputStream();
        Printed printed = new Printed();
        System.setIn(new PipedInputStream(typed));
        System.setOut(new PrintStream(printed, true));
        try {
            FutureTask<Void> run = new FutureTask<>(() -> {
                new ApplicationCLI().run(port);
                return null;
            });
            new Thread(run).start();
            typed.write("sub\n\n41.01\n41.01,28.97\n41.02,28.98\n".getBytes(StandardCharsets.UTF_8));
            // The CONNECTED frame and both positions come back; sub and both positions are sent, and
            // the lines that are not positions are skipped.
            assertTrue(printed.await("Message received.", 3), printed.text::toString);
            assertTrue(printed.await("Message sent.", 3), printed.text::toString);
            typed.write("unsub\nexit\n".getBytes(StandardCharsets.UTF_8));
            // Fails the test if the CLI thread threw, or has not ended within 10 seconds of typing
            // exit.
            run.get(10, TimeUnit.SECONDS);
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
            System.clearProperty("vts.uri");
            server.stop(1000, "test done");
        }
    }
}
