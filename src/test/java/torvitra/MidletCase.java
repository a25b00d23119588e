package torvitra;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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

	/** What the light stand-ins printed since the start. */
	protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void start() throws Exception {
		System.setProperty("siemens.fs.root", folder.getRoot().getPath());
		final PrintStream console = System.out;
		System.setOut(new PrintStream(printed, true) {
			public void println(String line) {
				super.println(line);
				console.println(line);
			}
		});
		DynLightMIDlet.instance = null;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "torvitra.DynLightMIDlet"});
		// Display.getDisplay made before the MIDlet's own call would be a second display.
		while (DynLightMIDlet.instance == null || MIDletBridge.getMIDletContext(DynLightMIDlet.instance) == null
				|| MIDletBridge.getMIDletAccess(DynLightMIDlet.instance).getDisplayAccess() == null)
			Thread.sleep(10);
		midlet = DynLightMIDlet.instance;
	}

	/** The screen shown once the events queued so far have run. */
	protected Displayable current() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		done.await();
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Continues past the splash to the main menu. */
	protected ComposerMain mainMenu() throws Exception {
		SplashScreen splash = (SplashScreen) current();
		splash.commandAction(midlet.threadcom, splash);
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
}
