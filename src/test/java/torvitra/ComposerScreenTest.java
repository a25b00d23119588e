package torvitra;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ComposerScreenTest extends MidletCase {
	@Test
	public void previewStopsAfterAPatternWasDeleted() throws Exception {
		pattern("a.dlp").createNewFile();
		pattern("b.dlp").createNewFile();
		mainMenu();
		select(2);
		press("Delete");
		press("Yes");
		select(0);
		assertSame(midlet.on, press("Preview"));
		assertSame(midlet.off, press("Stop"));
	}
}
