package torvitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, with the File stand-in on a temporary
 * folder, and drives its screens through their own listeners.
 */
public abstract class MidletCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected DynLightMIDlet midlet;

	static final byte[] HEADER = Arrays.copyOf(new byte[] {0, 7, 0x55, 0, 0x45}, 24);

	static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, END = -12;

	private static final PrintStream console = System.out;

	/** What the light stand-ins printed since the start. */
	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		System.setProperty("siemens.fs.root", folder.getRoot().getPath());
		System.setOut(new PrintStream(printed, true) {
			public void println(String line) {
				super.println(line);
				console.println(line);
			}
		});
		DynLightMIDlet.instance = null;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "torvitra.DynLightMIDlet"});
		// Display.getDisplay made before the MIDlet's own call would be a second display.
		for (int wait = 0; wait < 1000 && (DynLightMIDlet.instance == null || MIDletBridge.getMIDletContext(DynLightMIDlet.instance) == null
				|| MIDletBridge.getMIDletAccess(DynLightMIDlet.instance).getDisplayAccess() == null); wait++)
			Thread.sleep(10);
		midlet = DynLightMIDlet.instance;
	}

	/** The screen shown once the events queued so far have run. */
	protected Displayable current() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Continues past the splash to the main menu. */
	protected ComposerMain mainMenu() throws Exception {
		SplashScreen splash = (SplashScreen) current();
		splash.commandAction(midlet.continueCommand, splash);
		return (ComposerMain) current();
	}

	/** Picks an entry of the list shown. */
	protected Displayable select(int index) throws Exception {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		listener(list).commandAction(List.SELECT_COMMAND, list);
		return current();
	}

	/** Fires the command with this label on the screen shown, as its soft key would. */
	protected Displayable press(String label) throws Exception {
		Displayable screen = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector) commands.invoke(screen))
			if (((Command) command).getLabel().equals(label)) {
				listener(screen).commandAction((Command) command, screen);
				return current();
			}
		fail("no command " + label + " on " + screen);
		return null;
	}

	private static CommandListener listener(Displayable screen) throws Exception {
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		return (CommandListener) listener.invoke(screen);
	}

	/** The title and the first text of the form shown. */
	protected String form() throws Exception {
		Form form = (Form) current();
		return form.getTitle() + ": " + ((StringItem) form.get(0)).getText().trim();
	}

	/** Presses keys on the composer. */
	protected ComposerScreen keys(int... codes) throws Exception {
		ComposerScreen composer = (ComposerScreen) current();
		for (int code : codes)
			composer.keyPressed(code);
		return composer;
	}

	/** A pattern file under A:\Light patterns\. */
	protected File pattern(String name) {
		return new File(folder.getRoot(), "A/Light patterns/" + name);
	}

	/** The frame lines of a pattern file, after its 24-byte header. */
	protected static byte[] lines(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertArrayEquals(HEADER, Arrays.copyOf(bytes, 24));
		return Arrays.copyOfRange(bytes, 24, bytes.length);
	}
}
