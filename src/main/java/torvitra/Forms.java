/*
 * Builds the editor's dialogs as one Form. A mode constant picks its title, text and commands, and
 * the three-argument constructor shows the form at once and makes it handle its own commands.
 * Answers either open the next dialog, as finish leads to save and save leads to save-as, or
 * return to the MAIN screen through the MIDlet. Some modes act on state the MIDlet shares: the
 * save-as name in fileStore, pattern files deleted through FileIO, the frame list and the
 * composer's frame duration. The default branch serves any other mode value, including the 0 left
 * by the one-argument constructor.
 */
package torvitra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

public class Forms extends Form implements CommandListener{
	private DynLightMIDlet midlet;
	/**
	 * A mode selects both the dialog built by the constructor and the branch in commandAction.
	 * OK_MODE and PREVIEW_MODE have no case of their own and use the default branch.
	 */
	protected static final byte FINISH_MODE = 1;
	protected static final byte SAVE_MODE = 2;
	protected static final byte SAVEAS_MODE = 3;
	protected static final byte EXIST_MODE = 4;
	protected static final byte WRONGFILENAME_MODE = 5;
	protected static final byte FILESYSTEMFULL_MODE = 6;
	protected static final byte DELETEALL_MODE = 7;
	protected static final byte DELETESURE_MODE = 8;
	protected static final byte NUMINPUT_MODE = 9;
	protected static final byte OK_MODE = 10;
	protected static final byte PREVIEW_MODE = 11;
	protected static final byte DELETEALLFRAMES_MODE = 12;

	/**
	 * Set only in SAVEAS_MODE and NUMINPUT_MODE; it stays null in every other mode.
	 */
	TextField InputField;

	byte mode;
	/**
	 * The screen that OK restores in the default branch.
	 */
	Displayable returndisplay;

	/**
	 * Creates an empty, untitled form with mode 0 and no listener; OKForm can then add a title,
	 * text and an OK command.
	 */
	public Forms(DynLightMIDlet instance){
		super("");
		this.midlet = instance;
	}

	public Forms(DynLightMIDlet instance, Displayable display, byte mode){
		super ("");
		this.midlet = instance;
		this.returndisplay = display;
		this.mode = mode;
		switch(mode){
		case SAVEAS_MODE:
			// Prefilled with the MIDlet's stored file name, up to 50 characters.
			InputField = new TextField("",midlet.fileStore,50, TextField.ANY);
			this.append(InputField);
			this.setTitle(midlet.textLabel[DynLightMIDlet.saveAs]);
			this.addCommand(midlet.saveCommand);
			this.addCommand(midlet.backCommand);
			break;
		case NUMINPUT_MODE:
			// A numeric field of at most 5 digits, prefilled with the composer's current time.
			// Five digits allow 99999, so commandAction caps the value.
			InputField = new TextField(midlet.textLabel[DynLightMIDlet.numericInput],String.valueOf(midlet.composerScreen.timeBoxTime),5,TextField.NUMERIC);
			this.append(InputField);        		
			this.setTitle(midlet.textLabel[DynLightMIDlet.frameDuration]);
			this.addCommand(midlet.OKCommand);
			break;
		case SAVE_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.save]);
			this.append("\n" + midlet.textLabel[DynLightMIDlet.saveCurrent]);
			this.addCommand(midlet.yesCommand);
			this.addCommand(midlet.noCommandNoBack);
			break;
		case FINISH_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.finished]);
			this.append("\n" + midlet.textLabel[DynLightMIDlet.finishedQuestion]);
			this.addCommand(midlet.yesCommand);
			this.addCommand(midlet.noCommand);
			break;
		case EXIST_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.warning]);
			this.append(midlet.textLabel[DynLightMIDlet.fileExists]);
			this.addCommand(midlet.yesCommand);
			this.addCommand(midlet.noCommand);
			break;
		case WRONGFILENAME_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.warning]);
			this.append(midlet.textLabel[DynLightMIDlet.illegalFileName]);
			this.addCommand(midlet.OKCommand);
			break;
		case FILESYSTEMFULL_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.warning]);
			this.append(midlet.textLabel[DynLightMIDlet.fileSystemFull]);
			this.addCommand(midlet.OKCommand);
			break;
		case DELETEALL_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.delete]);
			this.append("\n" + midlet.textLabel[DynLightMIDlet.deleteAllPatterns] + ".\n"
					+ midlet.textLabel[DynLightMIDlet.sure]);
			this.addCommand(midlet.yesCommand);
			this.addCommand(midlet.noCommandPrio);
			break;
		case DELETESURE_MODE:
			this.setTitle(midlet.textLabel[DynLightMIDlet.delete]);
			this.append(midlet.textLabel[DynLightMIDlet.sure]);
			this.addCommand(midlet.yesCommand);
			this.addCommand(midlet.noCommandPrio);
			break;
		case DELETEALLFRAMES_MODE:
			this.append("\n" + midlet.textLabel[DynLightMIDlet.sure]);
			this.setTitle(midlet.textLabel[DynLightMIDlet.deleteAllFrames]);
			this.addCommand(midlet.noCommandPrio);
			this.addCommand(midlet.yesCommand);
			break;
		}
		// Registers itself as listener and becomes the current screen, so creating a Forms is
		// enough to show it.
		this.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void OKForm(String label, String textForForm){
		this.setTitle(label);
		this.append(textForForm);
		this.addCommand(midlet.OKCommand);
	}

	public void commandAction(Command command, Displayable displayable) {

		// Branches on the mode fixed at construction. Each answer either creates a new Forms,
		// which shows itself, or calls setActiveScreen.
		switch(mode){
		case FINISH_MODE:
			if (command == midlet.yesCommand)
			{
				midlet.globalForm = new Forms(midlet,midlet.composerMain, Forms.SAVE_MODE);   
			}
			else if(command == midlet.noCommand){
				midlet.fromMain = false;
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			break;
		case SAVE_MODE:
			if (command == midlet.yesCommand)
			{
				midlet.globalForm = new Forms(midlet,midlet.composerMain, Forms.SAVEAS_MODE);   
			}
			else if(command == midlet.noCommandNoBack){
				midlet.fromMain = true;
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			break;
		case SAVEAS_MODE:
			if (command == midlet.saveCommand)
			{
				// The typed name is stored in midlet.fileStore before SaveFile is called.
				midlet.fileStore = InputField.getString();
				midlet.saveFileAs.SaveFile();
			}
			else if(command == midlet.backCommand){
				midlet.fromMain = false;
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			break;
		case EXIST_MODE:
			if (command == midlet.yesCommand)
			{
				midlet.saveFileAs.Save();
			}
			else if(command == midlet.noCommand){
				// No reopens the save-as dialog, prefilled again from fileStore.
				midlet.globalForm = new Forms(midlet,midlet.composerMain, Forms.SAVEAS_MODE);
			}
			break;
		case WRONGFILENAME_MODE:
			if (command == midlet.OKCommand)
			{
				midlet.globalForm = new Forms(midlet,midlet.composerMain, Forms.SAVEAS_MODE);
			}
			break;
		case FILESYSTEMFULL_MODE:
			if (command == midlet.OKCommand)
			{
				midlet.fromMain = true;
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			break;
		case DELETEALL_MODE:
			if (command == midlet.yesCommand)
			{
				try{
					midlet.fileIO.deleteAllFiles();
					midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			else if (command == midlet.noCommandPrio){
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
				// This break sits inside the no branch, so only a yes carries on into the next
				// case.
				break;
			}
			//falls through to the single file deletion
		case DELETESURE_MODE:
			// fileStore is passed to deleteFile as the path. After a delete the DELETE screen is
			// set, but the last line of this case then sets MAIN for every command.
			if (command == midlet.yesCommand)
			{
				try{
					midlet.fileIO.deleteFile(midlet.fileStore);
					midlet.setActiveScreen(DynLightMIDlet.DELETE,"");
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			else if (command == midlet.noCommandPrio){
				//OK , do nothing
			}
			midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			break;
		case NUMINPUT_MODE:
			if (command == midlet.OKCommand){
				int res;
				try{
					res = Integer.parseInt(InputField.getString());
				}
				catch(NumberFormatException ex){
					// An empty field keeps the dialog open.
					break;
				}
				// Values above ComposerScreen.DURATIONTIMEMAX are clamped; for example, 99999
				// becomes that limit.
				if(res <= ComposerScreen.DURATIONTIMEMAX){
					midlet.composerScreen.tempData.duration = res;
				}
				else{
					midlet.composerScreen.tempData.duration = ComposerScreen.DURATIONTIMEMAX;
				}
				// Keeps timeBoxTime in step, so the next numeric dialog shows the stored duration.
				midlet.composerScreen.timeBoxTime = midlet.composerScreen.tempData.duration;
				midlet.fromMain = false;
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			break;	
		case DELETEALLFRAMES_MODE:
			if (command == midlet.yesCommand){ 
				// Rebuilds the single starting frame directly, points both FileIO and the composer
				// at it, and restores the default output names set up by the FileIO constructor.
				midlet.fileIO.frames.removeAllElements();
				midlet.fileIO.frameNumber = 0;
				midlet.composerScreen.tempData = new DynamiclightData(midlet.fileIO.frameNumber);
				midlet.fileIO.frames.addElement(midlet.composerScreen.tempData);
				midlet.fileIO.outputFile = midlet.fileIO.outputFileOriginal;
				midlet.fileIO.outputFileStripped = midlet.fileIO.outputFileOriginalStripped; 
			}
			// Both answers return to MAIN with fromMain false.
			midlet.fromMain = false;
			midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			break;
		// OK returns to returndisplay, and back stops playback. Play shows the on screen and
		// writes the merged frames to DLC.dlp before restarting playback. Stop shows the off
		// screen and overwrites DLC.dlp with an empty frame, and that write restarts playback
		// itself.
		default:
			if (command == midlet.OKCommand)
			{
				Display.getDisplay(midlet).setCurrent(this.returndisplay);
			}
			else if(command == midlet.backCommand){
				midlet.fromMain = false;
				midlet.fileIO.stopPattern();
				midlet.setActiveScreen(DynLightMIDlet.MAIN,"");
			}
			else if (command == midlet.playCommand){
				Display.getDisplay(midlet).setCurrent(midlet.on);
				// Must run before WriteFrames, which depends on the -1 and 1 marks to merge lines.
				midlet.fileIO.CombineAll();
				midlet.fileIO.WriteFrames(midlet.fileIO.outputFileForPreview);
				midlet.fileIO.togglePattern();
			}
			else if (command == midlet.stopCommand){
				Display.getDisplay(midlet).setCurrent(midlet.off);
				midlet.fileIO.WriteEmptyFrame(midlet.fileIO.outputFileForPreview);
			}
			break;
		}
	}
}
