/*
 * A phone app lets the user chat with a remote server. Text typed on the input form is sent by
 * SEND as a form-encoded HTTP POST to one fixed address, on a background thread. The reply text is
 * then shown on a second form. REPLY clears the input and returns to the input form, and EXIT
 * releases the screens and ends the app. The constructor builds the screens and commands once, and
 * every command handler reuses them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class AnnaTalk extends MIDlet implements CommandListener {
    /**
     * Every post goes to this address; sendHttpPost opens it on each send.
     */
    private static String defaultURL = "http://talkbot.example:2001";
	private Display myDisplay = null;
	private Form requestScreen;
	private TextField requestField = null;
	private List list;
	private Form resultScreen;
	private StringItem resultField;
	/**
	 * commandAction compares commands by identity, so these must be the same instances that were
	 * added to the screens.
	 */
	Command sendCommand;
	Command exitCommand;
	Command backCommand;
	
    public AnnaTalk() {
		myDisplay = Display.getDisplay(this);

		sendCommand = new Command("SEND", Command.OK, 1);
		exitCommand = new Command("EXIT", Command.OK, 1);
		backCommand = new Command("REPLY", Command.OK, 1);
		
		requestScreen = new Form("You say:");
        // The field accepts at most 100 characters.
        requestField = new TextField(null, null, 100, TextField.URL);
		requestScreen.append(requestField);
		requestScreen.addCommand(sendCommand);
		requestScreen.addCommand(exitCommand);
        requestScreen.setCommandListener(this);
		
		resultScreen = new Form("Anna's Response:");
        resultScreen.addCommand(backCommand);
        resultScreen.setCommandListener(this);
    }

    public void startApp() {
		Alert myAlert = new Alert("AI Robot", "Talk with Anna\n(C) 2002 by\nJohn Doe\nhttp://talk.example", null, null);
		// The splash stays up for 3000 ms, and then setCurrent switches to the input form on its
		// own.
		myAlert.setTimeout(3000);
        myDisplay.setCurrent(myAlert, requestScreen);
    }

    public void pauseApp() {
    }
	
    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
			// The post runs on its own thread, so the screen stays live while the server answers.
			new Thread() {
				public void run() {
					String result = sendHttpPost(requestField.getString());
			
					resultField = new StringItem(null, result+"\n\n");
					// Inserting at index 0 puts the newest reply on top, and earlier replies stay
					// below it because this form is never cleared.
					resultScreen.insert(0, resultField);
					myDisplay.setCurrent(resultScreen);
				}
			}.start();
		} else if (c == backCommand) {
			// The field is emptied so the next message starts blank.
			requestField.setString("");
        	myDisplay.setCurrent(requestScreen);
		} else if (c == exitCommand) {
			// The screen references are dropped before notifyDestroyed tells the platform the app
			// has ended.
			destroyApp(true);
			notifyDestroyed();
		}
    }
	
	private String sendHttpPost(String postStr) {
		HttpConnection hConn = null;
		DataInputStream dataIS = null;
		DataOutputStream dataOS = null;
		StringBuffer b = new StringBuffer();
		// The body is "text=" plus the field contents URL-encoded from UTF-8, e.g. "hi you" gives
		// "text=hi%20you".
		byte[] data = ("text=" + urlEncode(requestField.getString())).getBytes();
		try {
			//open HttpConnection
			hConn = (HttpConnection)Connector.open(defaultURL, Connector.READ_WRITE);
			hConn.setRequestMethod(HttpConnection.POST);
			hConn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			hConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			hConn.setRequestProperty("Content-Language", "en-US");
			//write request
			dataOS = hConn.openDataOutputStream();
			for (int i = 0; i<data.length; i++)
				dataOS.writeByte(data[i]);
			//read response
			int ch;
			dataIS = new DataInputStream(hConn.openInputStream());
			// Reads until read returns -1 at end of stream, appending each byte as one char.
			while ((ch = dataIS.read()) != -1) {
				b.append((char)ch);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure "ERROR" is appended after whatever was already read, and that text
			// becomes the shown reply.
			b.append("ERROR");
		} finally {
			try {
				if (hConn != null)
					hConn.close();
				if (dataIS != null)	
					dataIS.close();
				if (dataOS != null)
					dataOS.close();
			}  catch (IOException ioe) { 
				ioe.printStackTrace();
			}
		}
		return b.toString();
	}
	
	/**
	 * Encodes text for a form body: each UTF-8 byte other than a letter, digit, '-', '.', '_' or
	 * '~' is written as %XX.
	 */
	private static String urlEncode(String s) {
		StringBuffer b = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// MIDP 2.0 requires UTF-8, so this does not happen.
			throw new RuntimeException(e.getMessage());
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0 to 255; for example, byte -61 becomes 195.
			int ch = bytes[i] & 0xFF;
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || "-._~".indexOf(ch) >= 0)
				b.append((char)ch);
			else
				b.append('%').append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
		}
		return b.toString();
	}
	
	public void destroyApp(boolean unconditional) {
		myDisplay = null;
		requestScreen = null;
		requestField = null;
		resultScreen = null;
		resultField = null;
	}
}
