/*
 * Drives the composer through its commands and keys and checks the frames in midlet.fileIO, the
 * frame being edited (tempData) and the file a preview writes.
 */
package torvitra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ComposerScreenTest extends MidletCase {
	ComposerScreen compose() throws Exception {
		mainMenu();
		return (ComposerScreen) select(0);
	}

	int frames() {
		return midlet.fileIO.frames.size();
	}

	@Test
	public void frameCommands() throws Exception {
		ComposerScreen composer = compose();
		keys('1');
		press("Append frame");
		assertEquals(2, frames());
		assertEquals(1, midlet.fileIO.frameNumber);
		press("Insert frame");
		assertEquals(3, frames());
		assertEquals(0, composer.tempData.ledStatus);
		press("Delete frame");
		assertEquals(2, frames());
		assertEquals(0, midlet.fileIO.frameNumber);
		press("Delete all frames");
		assertEquals("Delete all frames: Are you sure?", form());
		assertSame(composer, press("Yes"));
		assertEquals(1, frames());
		assertEquals(0, composer.tempData.ledStatus);

		keys('1');
		// With LED 1 lit, each UP here adds a frame, so 1 + 99 presses give 100, the most a
		// pattern holds; at that limit both Append frame and UP warn instead.
		for (int i = 1; i < 100; i++)
			keys(UP);
		assertEquals(100, frames());
		press("Append frame");
		assertEquals("Warning: The pattern is full: no more frames fit.", form());
		assertSame(composer, press("OK"));
		keys(UP);
		assertEquals("Warning: The pattern is full: no more frames fit.", form());
		assertEquals(100, frames());

		press("OK");
		press("Delete all frames");
		press("Yes");
		press("Append frame");
		keys(DOWN);
		// refused, as this frame and the next are dark; the keys still edit this frame
		press("Insert frame");
		assertEquals(2, frames());
		keys('1');
		assertEquals(1, ((DynamiclightData) midlet.fileIO.frames.elementAt(0)).ledStatus);
	}

	@Test
	public void composerKeys() throws Exception {
		ComposerScreen composer = compose();
		DynamiclightData frame = composer.tempData;
		keys(LEFT, UP);
		assertEquals(200, frame.duration);
		keys(RIGHT, UP);
		assertEquals(2, frames());

		keys(LEFT, LEFT, UP);
		frame = composer.tempData;
		assertEquals(0, frame.brightness);
		// Brightness moves in steps of 10: two DOWN steps from 0 give 90, and an off-grid value
		// snaps to the next multiple in the direction pressed, so 35 goes to 30 or 40.
		keys(DOWN, DOWN);
		assertEquals(90, frame.brightness);
		frame.brightness = 35;
		keys(DOWN);
		assertEquals(30, frame.brightness);
		frame.brightness = 35;
		keys(UP);
		assertEquals(40, frame.brightness);

		keys(RIGHT);
		frame.duration = 750;
		// Durations step along a scale, not by a fixed amount: 750 goes up to 1000 and down to
		// 500, and 5 taken down twice wraps to 50000.
		keys(UP);
		assertEquals(1000, frame.duration);
		frame.duration = 750;
		keys(DOWN);
		assertEquals(500, frame.duration);
		frame.duration = 5;
		keys(DOWN, DOWN);
		assertEquals(50000, frame.duration);
		assertSame(composer, current());
		// Resting 1.5 s on the duration opens the Frame duration form; an empty entry keeps the
		// form, and 99999 is cut to 65535.
		Thread.sleep(1500);
		Forms input = (Forms) current();
		assertEquals("Frame duration", input.getTitle());
		input.InputField.setString("");
		assertSame(input, press("OK"));
		input.InputField.setString("99999");
		assertSame(composer, press("OK"));
		assertEquals(65535, frame.duration);

		frame.duration = 50000;
		// From 50000, two UP steps wrap to 0, and this time no form follows the wait.
		keys(UP, UP);
		assertEquals(0, frame.duration);
		Thread.sleep(1500);
		assertSame(composer, current());
	}

	@Test
	public void preview() throws Exception {
		ComposerScreen composer = compose();
		keys('1');
		File preview = new File(folder.getRoot(), "midlet/DLC.dlp");
		printed.reset();
		assertSame(midlet.on, press("Preview"));
		// One 8-byte line after the header for the single frame, with LED 1 in its seventh byte.
		assertArrayEquals(new byte[] {100, 0, 0, 0, 100, 0, 1, 0}, lines(preview));
		assertTrue(printed.toString().contains("DynamicLight: start " + preview.getPath()));
		assertSame(midlet.off, press("Stop"));
		// Stop keeps the file but zeroes its line; Play writes the frame back.
		assertArrayEquals(new byte[8], lines(preview));
		assertSame(midlet.on, press("Play"));
		assertArrayEquals(new byte[] {100, 0, 0, 0, 100, 0, 1, 0}, lines(preview));
		assertSame(composer, press("Cancel"));
	}

	@Test
	public void previewStopsAfterAPatternWasDeleted() throws Exception {
		pattern("a.dlp").createNewFile();
		pattern("b.dlp").createNewFile();
		mainMenu();
		select(2);
		press("Delete");
		press("Yes");
		// Deleting one of two patterns through entry 2 must not stop the next composer's preview
		// from starting and stopping.
		select(0);
		assertSame(midlet.on, press("Preview"));
		assertSame(midlet.off, press("Stop"));
	}
}
