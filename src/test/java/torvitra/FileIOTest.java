package torvitra;

import static org.junit.Assert.assertArrayEquals;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class FileIOTest extends MidletCase {
	static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, END = -12;

	/** Finished, Yes, Yes, then saves under this name. */
	void saveAs(String name) throws Exception {
		keys(END);
		press("Yes");
		press("Yes");
		((Forms) current()).InputField.setString(name);
		press("Save");
	}

	/** The frame lines of a saved pattern, after its 24-byte header. */
	byte[] lines(String name) throws Exception {
		byte[] file = Files.readAllBytes(pattern(name).toPath());
		return Arrays.copyOfRange(file, 24, file.length);
	}

	@Test
	public void savingPairsFramesAfresh() throws Exception {
		mainMenu();
		select(0);
		keys('1', RIGHT, UP, LEFT, UP, RIGHT, UP, LEFT, DOWN, UP, '3');
		saveAs("loss");
		assertArrayEquals(new byte[] {100, 0, 100, 0, 100, 0, 1, 0, 100, 0, 0, 0, 100, 0, 65, 0}, lines("loss.dlp"));
	}
}
