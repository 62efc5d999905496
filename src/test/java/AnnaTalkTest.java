import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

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

    private Form startToInput() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "AnnaTalk"});
        anna = (AnnaTalk) MIDletBridge.getCurrentMIDlet();
        return (Form) await("You say:");
    }

    private Displayable await(String title) throws InterruptedException {
        Displayable d = null;
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            d = Display.getDisplay(anna).getCurrent();
            if (d != null && title.equals(d.getTitle()))
                return d;
        }
        assertEquals(title, d == null ? null : d.getTitle());
        return d;
    }

    private static TextField field(Form form) {
        return (TextField) form.get(0);
    }

    private Form send(Form input, String text) throws Exception {
        field(input).setString(text);
        anna.commandAction(anna.sendCommand, input);
        return (Form) await("Anna's Response:");
    }

    private static String reply(Form response, int i) {
        return ((StringItem) response.get(i)).getText();
    }

    @Test
    public void startShowsSplashThenEmptyInput() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "AnnaTalk"});
        anna = (AnnaTalk) MIDletBridge.getCurrentMIDlet();
        await("AI Robot");
        assertEquals("", field((Form) await("You say:")).getString());
    }

    @Test
    public void replyClearsInputAndGoesBack() throws Exception {
        Form response = send(startToInput(), "hello");
        anna.commandAction(anna.backCommand, response);
        assertEquals("", field((Form) await("You say:")).getString());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Form input = startToInput();
        anna.commandAction(anna.exitCommand, input);
        assertNotSame(anna, MIDletBridge.getCurrentMIDlet());
    }
}
