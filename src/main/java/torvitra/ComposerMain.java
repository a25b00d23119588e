package torvitra;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ComposerMain extends List implements CommandListener {
	
	private DynLightMIDlet midlet;
	
	/**
	 * Constructor setting up options on the main screen
	 * @param midlet A reference to the parent midlet
	 */
	public ComposerMain(DynLightMIDlet midlet) {
		super("Dyn. Light Composer", Choice.IMPLICIT);
		this.midlet = midlet;

		// If one append throws, the entries after it are skipped and the menu is shorter.
		try {
			// Menu entries, indexed into the midlet's label table
			append(midlet.textLabel[0], null);
			append(midlet.textLabel[1], null);
			append(midlet.textLabel[2], null);
			append(midlet.textLabel[3], null);
			append(midlet.textLabel[12], null);
			append(midlet.textLabel[5], null);
			append(midlet.textLabel[6], null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		addCommand(new Command(midlet.textLabel[6], Command.BACK, 1));
		setCommandListener(this);
	}
	
	
	
	/**
	 * Handle events from buttons, menu items etc.
	 */
	public void commandAction(Command c, Displayable d) {
		
		if(c.getCommandType() == Command.BACK) {
			midlet.quitApp();
			return;
		}

		// Picking an entry in an IMPLICIT list delivers List.SELECT_COMMAND, whose type is SCREEN.
		if(c.getCommandType() == Command.SCREEN) {
			// Cases follow the append order above, not the label numbers: index 4 is the entry
			// built from textLabel[12]. Reordering the entries means reordering these cases.
			switch(getSelectedIndex()) {
				case 0:
					// The menu stays shown when this check returns false.
					if(midlet.checkSpaceAvailable())
						midlet.setActiveScreen(2, "");
					break;
				case 1:
					if(midlet.checkSpaceAvailable()) {
						midlet.fromMain = true;
						midlet.setActiveScreen(3, "");
					}
					break;
				case 2:
					midlet.setActiveScreen(4, "");
					break;
				case 3:
					midlet.setActiveScreen(6, "");
					break;
				case 4:
					midlet.fromMain = true;
					Display.getDisplay(midlet).setCurrent(new HelpScreen(midlet));
					break;
				case 5:
					midlet.setActiveScreen(7, "");
					break;
				case 6:
					midlet.quitApp();
					break;
			}
		}
		
	}
	
	
	
}
