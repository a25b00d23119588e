/*
 * Checks how patterns are saved to and read from .dlp files: a 24-byte header, then one 8-byte
 * line for each frame or pair of frames. Tests either drive the composer and its dialogs or build
 * a FileIO directly and call its read, write and pairing methods.
 */
package torvitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class FileIOTest extends MidletCase {
	/** Finished, Yes, Yes, then saves under this name. */
	void saveAs(String name) throws Exception {
		// END asks whether the pattern is finished; the first Yes answers that and the second
		// agrees to save, which opens Save as.
		keys(END);
		press("Yes");
		press("Yes");
		save(name);
	}

	/** Types the name into Save as and saves. */
	void save(String name) throws Exception {
		((Forms) current()).InputField.setString(name);
		press("Save");
	}

	/** Writes a pattern file from the header and 8-byte lines. */
	void write(String name, byte[] header, int... lines) throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(header);
		for (int b : lines)
			file.write(b);
		Files.write(pattern(name).toPath(), file.toByteArray());
	}

	/** A FileIO of the MIDlet that has read this pattern. */
	FileIO read(String name) {
		FileIO fileIO = new FileIO(midlet);
		// A fresh FileIO leaves the MIDlet's frames alone; a refused file sets fileSyntaxError.
		fileIO.readFrames(FileIO.patternDir + name);
		return fileIO;
	}

	@Test
	public void composeAndSave() throws Exception {
		mainMenu();
		select(0);
		// frame 1: LED 1, ramp, brightness 90, 200 ms; frame 2 a step copy; frame 3 adds LED 3
		keys('1', RIGHT, UP, RIGHT, DOWN, RIGHT, UP, RIGHT, UP, RIGHT, UP, LEFT, UP, '3');
		saveAs("blink");
		assertSame(midlet.composerMain, current());
		// Frames 1 and 2 pair into the first line: 200 for the first frame, then 400 in bytes 4-5,
		// low byte first as 144 and 1. Frame 3 stands alone, with 0 in bytes 2-3 and LEDs 1 + 64 =
		// 65.
		assertArrayEquals(new byte[] {90, 0, (byte) 200, 0, (byte) 400, 400 >> 8, 1, 0,
				90, 0, 0, 0, (byte) 200, 0, 65, 0}, lines(pattern("blink.dlp")));
	}

	@Test
	public void savingPairsFramesAfresh() throws Exception {
		mainMenu();
		select(0);
		keys('1', RIGHT, UP, LEFT, UP, RIGHT, UP, LEFT, DOWN, UP, '3');
		saveAs("loss");
		assertArrayEquals(new byte[] {100, 0, 100, 0, 100, 0, 1, 0, 100, 0, 0, 0, 100, 0, 65, 0}, lines(pattern("loss.dlp")));
	}

	@Test
	public void loadPattern() throws Exception {
		mainMenu();
		select(1);
		assertEquals("Error: There is no pattern file to load.", form());
		assertSame(midlet.composerMain, press("OK"));
		write("notes.txt", new byte[0], 1, 2, 3);
		assertSame(select(1), press("Load"));
		assertSame(midlet.composerMain, press("Cancel"));

		// The first line holds 200 in bytes 2-3 and 400 in bytes 4-5, so it loads as a frame with
		// slopeStatus false lasting 200, then one lasting 400 - 200 = 200.
		write("blink.dlp", HEADER, 90, 0, 200, 0, 400 & 0xFF, 400 >> 8, 1, 0, 50, 0, 0, 0, 100, 0, 64, 0);
		byte[] wrong = HEADER.clone();
		// A header that differs in its second byte is a wrong format, and the failed load still
		// leaves one frame.
		wrong[1] = 6;
		write("junk.dlp", wrong, 0, 0, 0, 0, 100, 0, 1, 0);
		write("zero.dlp", HEADER);
		List list = (List) select(1);
		assertEquals(3, list.size());
		assertEquals("junk.dlp", list.getString(1));

		list.setSelectedIndex(1, true);
		press("Load");
		assertEquals("Error: Wrong file format.", form());
		assertEquals(1, midlet.fileIO.frames.size());
		assertSame(midlet.loadMenu, press("OK"));

		list.setSelectedIndex(0, true);
		assertTrue(press("Load") instanceof ComposerScreen);
		assertEquals("blink", midlet.fileStore);
		assertEquals(3, midlet.fileIO.frames.size());
		DynamiclightData ramp = (DynamiclightData) midlet.fileIO.frames.elementAt(0);
		DynamiclightData step = (DynamiclightData) midlet.fileIO.frames.elementAt(1);
		assertFalse(ramp.slopeStatus);
		assertTrue(step.slopeStatus);
		assertEquals(200, ramp.duration);
		assertEquals(200, step.duration);
		assertEquals(90, step.brightness);
		assertEquals(1, step.ledStatus);
		assertEquals(64, ((DynamiclightData) midlet.fileIO.frames.elementAt(2)).ledStatus);

		keys(END);
		press("Yes");
		press("No");
		list = (List) select(1);
		list.setSelectedIndex(2, true);
		// zero.dlp, a header with no lines, loads as a single frame.
		assertTrue(press("Load") instanceof ComposerScreen);
		assertEquals(1, midlet.fileIO.frames.size());
	}

	@Test
	public void saveDialogs() throws Exception {
		mainMenu();
		select(0);
		keys(END);
		assertEquals("Finished: Have you finished the pattern?", form());
		assertSame(midlet.composerScreen, press("No"));
		keys(END);
		press("Yes");
		assertEquals("Save: Save the current pattern?", form());
		assertSame(midlet.composerMain, press("No"));

		select(0);
		keys('1');
		saveAs("a.b");
		assertEquals("Warning: Illegal file name: use only letters, digits and spaces.", form());
		assertEquals("Save as", press("OK").getTitle());
		save("x");
		assertEquals(1, lines(pattern("x.dlp"))[6]);

		select(0);
		keys('3');
		saveAs("x");
		// An existing name asks first: No returns to Save as, and Yes overwrites it with LED 64
		// from key '3'.
		assertEquals("Warning: A pattern of this name exists. Overwrite it?", form());
		assertEquals("Save as", press("No").getTitle());
		save("x");
		assertSame(midlet.composerMain, press("Yes"));
		assertEquals(64, lines(pattern("x.dlp"))[6]);
	}

	@Test
	public void readFramesRefusesWhatIsNoPattern() throws Exception {
		mainMenu();
		write("empty.dlp", new byte[0]);
		// Brightness 101, and a first duration of 101 above the total of 100, are both refused, as
		// is an empty file.
		write("bright.dlp", HEADER, 101, 0, 0, 0, 100, 0, 1, 0);
		write("slope.dlp", HEADER, 100, 0, 101, 0, 100, 0, 1, 0);
		for (String name : new String[] {"empty.dlp", "bright.dlp", "slope.dlp"})
			assertTrue(name, read(name).fileSyntaxError);
		write("good.dlp", HEADER, 100, 0, 100, 0, 100, 0, 1, 0);
		assertFalse(read("good.dlp").fileSyntaxError);
	}

	@Test
	public void patternsHoldAtMostHundredLines() throws Exception {
		mainMenu();
		FileIO fileIO = new FileIO(midlet);
		for (int i = 1; i <= 101; i++)
			fileIO.frames.addElement(new DynamiclightData((byte) i, true, 100, 100));
		// Of 101 frames only 100 lines are written, 100 * 8 = 800 bytes, and reading them back
		// gives 100 frames.
		fileIO.WriteFrames(FileIO.patternDir + "long.dlp");
		assertEquals(800, lines(pattern("long.dlp")).length);
		FileIO hundred = read("long.dlp");
		assertFalse(hundred.fileSyntaxError);
		assertEquals(100, hundred.frames.size());

		Files.write(pattern("longer.dlp").toPath(), new byte[104 * 8]);
		assertTrue(read("longer.dlp").fileSyntaxError);
	}

	@Test
	public void pairsOnlyWhenTheSumFitsTheDurationField() throws Exception {
		mainMenu();
		FileIO fileIO = new FileIO(midlet);
		fileIO.frames.removeAllElements();
		fileIO.frames.addElement(new DynamiclightData((byte) 1, false, 100, 40000));
		fileIO.frames.addElement(new DynamiclightData((byte) 1, true, 100, 25535));
		// 40000 + 25535 = 65535 leaves the two frames unpaired, with an output size of 5; 25534
		// makes the sum 65534, which pairs them, and the size drops to 4.
		fileIO.CombineAll();
		assertEquals(5, fileIO.CalculateFileOutputSize());
		((DynamiclightData) fileIO.frames.elementAt(1)).duration = 25534;
		fileIO.CombineAll();
		assertEquals(4, fileIO.CalculateFileOutputSize());
	}
}
