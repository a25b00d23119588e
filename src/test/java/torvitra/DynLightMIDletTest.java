/*
 * Walks the main-menu entries other than composing and loading, checking the screen each shows and
 * the files or printed output each leaves behind.
 */
package torvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DynLightMIDletTest extends MidletCase {
	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		assertTrue(current() instanceof SplashScreen);
		ComposerMain menu = mainMenu();
		assertEquals(7, menu.size());
		assertEquals("Compose new", menu.getString(0));
		assertEquals("Quit", menu.getString(6));
	}

	@Test
	public void deletePatterns() throws Exception {
		mainMenu();
		// pattern("") is the Light patterns folder itself; with it gone, entry 2 shows an error
		// instead of a list.
		pattern("").delete();
		select(2);
		assertEquals("Error: There is no pattern file to delete.", form());
		assertSame(midlet.composerMain, press("OK"));
		pattern("").mkdir();
		pattern("a.dlp").createNewFile();
		pattern("b.dlp").createNewFile();
		pattern("notes.txt").createNewFile();
		// Only .dlp files are listed, so notes.txt survives both delete entries; the first entry
		// selected is a.dlp.
		select(2);
		press("Delete");
		assertEquals("Delete: Are you sure?", form());
		assertSame(midlet.composerMain, press("No"));
		assertTrue(pattern("a.dlp").exists());
		select(2);
		press("Delete");
		assertSame(midlet.composerMain, press("Yes"));
		assertFalse(pattern("a.dlp").exists());
		assertTrue(pattern("b.dlp").exists());

		select(3);
		assertEquals("Delete: Delete all patterns.\nAre you sure?", form());
		assertSame(midlet.composerMain, press("Yes"));
		assertFalse(pattern("b.dlp").exists());
		assertTrue(pattern("notes.txt").exists());
	}

	@Test
	public void help() throws Exception {
		mainMenu();
		List topics = (List) select(4);
		for (int i = 0; i < 6; i++) {
			select(i);
			// Each topic's form takes its title and text from textLabel at offsets 13 and 52 plus
			// the topic's index.
			assertEquals(midlet.textLabel[13 + i] + ": " + midlet.textLabel[52 + i], form());
			assertSame(topics, press("OK"));
		}
		assertSame(midlet.composerMain, press("Cancel"));
		ComposerScreen composer = (ComposerScreen) select(0);
		press("Help");
		assertSame(composer, press("Cancel"));
	}

	@Test
	public void about() throws Exception {
		mainMenu();
		select(5);
		assertTrue(form().startsWith("About: Siemens A.G.\nICT Embedded B.V.\nversion 2.1"));
		assertSame(midlet.composerMain, press("OK"));
	}

	@Test
	public void lowStorageWarns() throws Exception {
		mainMenu();
		// A capacity of 4999 bytes, less what the files under the root use, makes composing and
		// loading both warn first; finally clears the property so other tests get the default.
		System.setProperty("siemens.fs.capacity", "4999");
		try {
			for (int entry = 0; entry < 2; entry++) {
				select(entry);
				assertEquals("Warning: The file system is almost full. Delete some files first.", form());
				assertSame(midlet.composerMain, press("OK"));
			}
		} finally {
			System.clearProperty("siemens.fs.capacity");
		}
	}

	@Test
	public void quit() throws Exception {
		ComposerMain menu = mainMenu();
		DynLightMIDlet quitting = midlet;
		printed.reset();
		// Quit is fired through the menu's own listener; afterwards the light is off, the static
		// instance is cleared and MicroEmulator holds no context for the MIDlet.
		menu.setSelectedIndex(6, true);
		menu.commandAction(List.SELECT_COMMAND, menu);
		assertTrue(printed.toString().contains("Light: off"));
		assertNull(DynLightMIDlet.instance);
		assertNull(MIDletBridge.getMIDletContext(quitting));
	}
}
