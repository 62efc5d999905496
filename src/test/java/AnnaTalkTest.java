/*
 * Drives the AnnaTalk MIDlet headlessly through MicroEmulator by invoking its commands directly
 * and polling the display until a screen with the expected title appears. Each test calls start,
 * which launches the MIDlet, waits past the "AI Robot" splash and returns the input form; send
 * fills that form's first field, presses send and waits for the response form. One test first
 * holds port 2001 with a listener that never answers, then runs the TalkBot script on that port to
 * check that replies stack newest first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class AnnaTalkTest {
    private AnnaTalk anna;

    private Form start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "AnnaTalk"});
        anna = (AnnaTalk) MIDletBridge.getCurrentMIDlet();
        await("AI Robot");
        return (Form) await("You say:");
    }

    private Displayable await(String title) throws InterruptedException {
        // Checks up to 100 times with 100 ms sleeps between checks, so a missing screen fails
        // after about 10 seconds.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            Displayable d = Display.getDisplay(anna).getCurrent();
            if (d != null && title.equals(d.getTitle()))
                return d;
        }
        throw new AssertionError("no screen " + title);
    }

    private Form send(Form input, String text) throws Exception {
        ((TextField) input.get(0)).setString(text);
        anna.commandAction(anna.sendCommand, input);
        return (Form) await("Anna's Response:");
    }

    private static String reply(Form response, int i) {
        return ((StringItem) response.get(i)).getText();
    }

    @Test
    public void startShowsSplashThenEmptyInput() throws Exception {
        assertEquals("", ((TextField) start().get(0)).getString());
    }

    @Test
    public void sendShowsErrorThenServerRepliesNewestFirst() throws Exception {
        Form input = start();
        // The press runs on its own thread so that a send blocking on the silent listener fails
        // the assertion after 5 seconds instead of hanging the test.
        try (ServerSocket silent = new ServerSocket(2001)) {
            ((TextField) input.get(0)).setString("hello");
            Thread press = new Thread(() -> anna.commandAction(anna.sendCommand, input));
            press.start();
            press.join(5000);
            assertFalse("SEND waits for the server", press.isAlive());
        }
        Form response = (Form) await("Anna's Response:");
        assertEquals("ERROR\n\n", reply(response, 0));
        anna.commandAction(anna.backCommand, response);
        Process bot = new ProcessBuilder("java", "stubs/TalkBot.java").inheritIO().start();
        try {
            // The assertion runs before each sleep, so a bot that never binds fails after about
            // 100 tries.
            for (int i = 0; !listening(); i++) {
                assertTrue("TalkBot did not start", i < 100);
                Thread.sleep(100);
            }
            anna.commandAction(anna.backCommand, send(input, "hello"));
            await("You say:");
            // The ampersand, equals sign, plus, percent and non-ASCII letter must survive the
            // request encoding and the bot's form decoding unchanged.
            response = send(input, "a&b=c+d 5% é");
            assertEquals("You said: a&b=c+d 5% é\n\n", reply(response, 0));
            assertEquals("You said: hello\n\n", reply(response, 1));
            // The earlier ERROR is still at index 2, so responses pile up on one form across
            // sends.
            assertEquals("ERROR\n\n", reply(response, 2));
        } finally {
            // Destroying the bot in finally frees port 2001 even when an assertion fails.
            bot.destroy();
        }
    }

    private static boolean listening() {
        // Only a completed connect counts as listening; any exception means not yet.
        try (Socket socket = new Socket("127.0.0.1", 2001)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void replyClearsInputAndGoesBack() throws Exception {
        Form input = start();
        anna.commandAction(anna.backCommand, send(input, "hello"));
        await("You say:");
        assertEquals("", ((TextField) input.get(0)).getString());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Form input = start();
        anna.commandAction(anna.exitCommand, input);
        assertNotSame(anna, MIDletBridge.getCurrentMIDlet());
    }
}
