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
			append(midlet.textLabel[DynLightMIDlet.composeNew], null);
			append(midlet.textLabel[DynLightMIDlet.loadPattern], null);
			append(midlet.textLabel[DynLightMIDlet.deletePattern], null);
			append(midlet.textLabel[DynLightMIDlet.deleteAllPatterns], null);
			append(midlet.textLabel[DynLightMIDlet.help], null);
			append(midlet.textLabel[DynLightMIDlet.about], null);
			append(midlet.textLabel[DynLightMIDlet.quit], null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		addCommand(new Command(midlet.textLabel[DynLightMIDlet.quit], Command.BACK, 1));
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
			// built from the help label. Reordering the entries means reordering these cases.
			switch(getSelectedIndex()) {
				case 0:
					// The menu stays shown when this check returns false.
					if(midlet.checkSpaceAvailable())
						midlet.setActiveScreen(DynLightMIDlet.NEW, "");
					break;
				case 1:
					if(midlet.checkSpaceAvailable()) {
						midlet.fromMain = true;
						midlet.setActiveScreen(DynLightMIDlet.EDIT, "");
					}
					break;
				case 2:
					midlet.setActiveScreen(DynLightMIDlet.DELETE, "");
					break;
				case 3:
					midlet.setActiveScreen(DynLightMIDlet.DELETEALL, "");
					break;
				case 4:
					midlet.fromMain = true;
					Display.getDisplay(midlet).setCurrent(new HelpScreen(midlet));
					break;
				case 5:
					midlet.setActiveScreen(DynLightMIDlet.ABOUT, "");
					break;
				case 6:
					midlet.quitApp();
					break;
			}
		}
		
	}
	
	
	
}
