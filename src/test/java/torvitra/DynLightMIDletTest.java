package torvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DynLightMIDletTest extends MidletCase {
	@Test
	public void startShowsSplashThenMainMenu() throws Exception {
		assertTrue(current() instanceof SplashScreen);
		ComposerMain menu = mainMenu();
		assertEquals(7, menu.size());
		assertEquals("Compose new", menu.getString(0));
		assertEquals("Quit", menu.getString(6));
	}
}
