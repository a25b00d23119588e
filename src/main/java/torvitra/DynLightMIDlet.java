package torvitra;

import com.siemens.mp.game.Light;
import com.siemens.mp.io.File;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;

/**
 * Main application class for handling the screen transitions
 */
public class DynLightMIDlet extends MIDlet implements Runnable {
	/**
	 * Set by the constructor for the static quitApp, and set to null again by quitApp.
	 */
	static DynLightMIDlet instance;
	// --------------------------------------------------------
	public ComposerMain composerMain;

	public FileIO fileIO;

	public ComposerScreen composerScreen;

	public LoadMenu loadMenu;

	public SaveFileAs saveFileAs;

	public Forms globalForm;

	public Form on;

	public Form off;

	// Constants for the screenModes
	protected static final int MAIN = 1;

	protected static final int NEW = 2;

	protected static final int EDIT = 3;

	protected static final int DELETE = 4;

	protected static final int FILESYS = 5;

	protected static final int DELETEALL = 6;

	protected static final int ABOUT = 7;

	protected static final int SAVE = 8;

	// Values for language dependent text fields
	protected static final byte composeNew = 0;

	protected static final byte loadPattern = 1;

	protected static final byte deletePattern = 2;

	protected static final byte deleteAllPatterns = 3;

	protected static final byte downloadPattern = 4;

	protected static final byte about = 5;

	protected static final byte quit = 6;

	protected static final byte insertFrame = 7;

	protected static final byte deleteFrame = 8;

	protected static final byte deleteAllFrames = 9;

	protected static final byte appendFrame = 10;

	protected static final byte previewPattern = 11;

	protected static final byte help = 12;

	protected static final byte general = 13;

	protected static final byte navigation = 14;

	protected static final byte slope = 15;

	protected static final byte brightness = 16;

	protected static final byte frameDuration = 17;

	protected static final byte options = 18;

	protected static final byte select = 19;

	protected static final byte exit = 20;

	protected static final byte warning = 21;

	protected static final byte error = 22;

	protected static final byte cancel = 23;

	protected static final byte load = 24;

	protected static final byte delete = 25;

	protected static final byte finished = 26;

	protected static final byte save = 27;

	protected static final byte back = 28;

	protected static final byte yes = 29;

	protected static final byte no = 30;

	protected static final byte Continue = 31;

	protected static final byte ok = 32;

	protected static final byte play = 33;

	protected static final byte stop = 34;

	protected static final byte of = 35;

	protected static final byte finishedQuestion = 36;

	protected static final byte pattern = 37;

	protected static final byte saveAs = 38;

	protected static final byte memoryFree = 39;

	protected static final byte noPatternFileEdit = 40;

	protected static final byte noPatternFileDelete = 41;

	protected static final byte sure = 42;

	protected static final byte illegalFileName = 43;

	protected static final byte fileSystemFull = 44;

	protected static final byte fileExists = 45;

	protected static final byte saveCurrent = 46;

	protected static final byte fileNotSaved = 47;

	protected static final byte wrongFileFormat = 48;

	protected static final byte numericInput = 49;

	protected static final byte maxFramesReached = 50;

	protected static final byte maxFramesReachedCombi = 51;

	protected static final byte generalText = 52;

	protected static final byte navigationText = 53;

	protected static final byte slopeText = 54;

	protected static final byte brightnessText = 55;

	protected static final byte frameDurationText = 56;

	protected static final byte optionsText = 57;

	/**
	 * Commands used for all forms
	 */
	public Command yesCommand;

	public Command noCommand;

	public Command noCommandPrio;

	public Command OKCommand;

	public Command playCommand;

	public Command stopCommand;

	public Command backCommand;

	public Command noCommandNoBack;

	public Command saveCommand;

	public Command loadCommand;

	public Command deleteCommand;

	public Command continueCommand;

	/**
	 * Threadcontrol
	 */
	protected boolean threadstop = false;

	/**
	 * Set true when the user wants to load a pattern (else delete)
	 */
	protected boolean modeIsLoad = true;

	/**
	 * Set true when the user comes from the mainscreen
	 */
	protected boolean fromMain = true;

	/**
	 * Checks if previewScreen is already loaded
	 */
	public boolean previewloaded = false;

	/**
	 * Variables for handling files
	 */
	File tmpFile = new File();

	/**
	 * Array containing the filenames of all patterns
	 */
	String[] dir_array = null;

	/**
	 * Name (HEADER) of the file currently opened
	 */
	public String fileStore;

	/**
	 * Strings Array For multilingual support
	 */
	public String[] textLabel = null;

	ImageItem previewImageStop;

	ImageItem previewImagePlay;

	/**
	 * icons for the composer screen
	 * 
	 */
	public Image but_act;

	public Image but_deact;

	public Image but_act_time_on;

	public Image but_act_time_off;

	public Image icon_slope;

	public Image icon_bright;

	public Image icon_time;

	/**
	 * Constructor for the MIDLET
	 */
	public DynLightMIDlet() {
		instance = this;
		// All images load in one try, so a failure leaves that image and every later one null.
		try {
			but_act = Image.createImage("/torvitra/button_act.png");
			but_deact = Image.createImage("/torvitra/button_deact.png");
			but_act_time_on = Image.createImage("/torvitra/time_field_act.png");
			but_act_time_off = Image.createImage("/torvitra/time_field_deact.png");
			icon_slope = Image.createImage("/torvitra/icon_slope.png");
			icon_bright = Image.createImage("/torvitra/icon_brightness.png");
			icon_time = Image.createImage("/torvitra/icon_duration.png");
			previewImageStop = new ImageItem("", Image.createImage("/torvitra/LightOff.png"),
					ImageItem.LAYOUT_CENTER, "");
			previewImagePlay = new ImageItem("", Image.createImage("/torvitra/LightOn.png"),
					ImageItem.LAYOUT_CENTER, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * startApp() starts the MIDlet and sets up all screens.
	 */
	public void startApp() {

		// Read texts from language files
		readLanguages();
		// Set the default filename for saving files
		textLabel[pattern] = "pattern";

		// Global commands

		yesCommand = new Command(textLabel[yes], Command.SCREEN, 1);
		noCommand = new Command(textLabel[no], Command.BACK, 1);
		// a command with higher priority
		noCommandPrio = new Command(textLabel[no], Command.BACK, 0);
		OKCommand = new Command(textLabel[ok], Command.BACK, 1);
		playCommand = new Command(textLabel[play], Command.SCREEN, 1);
		stopCommand = new Command(textLabel[stop], Command.SCREEN, 1);
		backCommand = new Command(textLabel[cancel], Command.BACK, 1);
		noCommandNoBack = new Command(textLabel[no], Command.SCREEN, 1);
		// Priority 0 puts save ahead of the other commands on a screen.
		saveCommand = new Command(textLabel[save], Command.OK, 0);
		loadCommand = new Command(textLabel[load], Command.SCREEN, 1);
		deleteCommand = new Command(textLabel[delete], Command.SCREEN, 1);
		continueCommand = new Command(textLabel[Continue], Command.SCREEN, 1);

		// Instantiations of the different displays which can be called during
		// the midlet's execution
		composerMain = new ComposerMain(this);
		fileIO = new FileIO(this);
		saveFileAs = new SaveFileAs(this);
		globalForm = new Forms(this);
		// Both preview forms share one title; the play and stop images are shown on them.
		on = new Form(textLabel[previewPattern]);
		off = new Form(textLabel[previewPattern]);

		// The light stays on for the whole session; destroyApp and quitApp switch it off.
		Light.setLightOn();
		// Starting the screen / splashScreen
		Thread splashThread = new Thread(this);
		splashThread.setPriority(Thread.MAX_PRIORITY);
		splashThread.start();
	}

	/**
	 * Splash Screen thread for handling the splashscreen
	 */
	public void run() {
		try {
			Image imageIct = Image.createImage("/torvitra/ictLogo.png");
			Image imageSiemens = Image.createImage("/torvitra/SiemensLogo.png");
			SplashScreen splash = new SplashScreen(this);

			Display.getDisplay(this).setCurrent(splash);
			splash.ShowImage(imageIct);
			splash.repaint();
			// threadstop is checked before every step so that setting it keeps the splash from
			// replacing the current screen. A sleep already running is not cut short; the next
			// check catches the flag.
			if (!threadstop)
				Thread.sleep(3000);
			if (!threadstop){
				splash.ShowImage(imageSiemens);
				splash.second = true;
			}
			if (!threadstop)
				splash.repaint();
			if (!threadstop)
				Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This also runs after a caught exception, so the main screen still appears unless
		// threadstop was set.
		if (!threadstop)
			Display.getDisplay(this).setCurrent(composerMain);
	}

	/**
	 * pauseApp() does nothing
	 * 
	 */
	public void pauseApp() {

	}

	/**
	 * Read texts from language file during startup
	 * 
	 */
	public void readLanguages() {
		// Must equal the number of text index constants (0 to 57). The language file must hold at
		// least this many UTF strings in that same order. If it runs short, the EOF is caught and
		// the remaining entries stay null.
		byte lines = 58;

		// The array is allocated before the try, so later lookups find an array even when reading
		// fails.
		textLabel = new String[lines];
		try {

			// Getting the current locale from the phone
			String locale = System.getProperty("microedition.locale");
			if (locale == null)
				locale = "en";

			DataInputStream datainputstream = null;
			try {
				// The whole locale string names the file, so a locale such as "en-US" looks for
				// "en-US.lng". If that resource cannot be opened, "en.lng" is used instead.
				datainputstream = Connector.openDataInputStream("resource://lang/" + locale + ".lng");
			} catch (Exception e) {
				// English from the JAR
				datainputstream = Connector.openDataInputStream("resource://lang/en.lng");
				e.printStackTrace();
			}

			for (int i = 0; i < lines; i++) {
				// Each readUTF takes a two-byte length prefix followed by modified UTF-8, so the
				// file has to be written with writeUTF.
				textLabel[i] = datainputstream.readUTF();
			}
			datainputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks if there is enough space available on the filesystem.
	 * 
	 * @return true if there is enough space available for software to run.
	 */
	public boolean checkSpaceAvailable() {
		File spaceChecker = new File();
		boolean ok = true;
		try {
			// Integer division, so fewer than 5000 bytes counts as too little; for example, 4999 /
			// 1000 = 4, which is below 5.
			if ((File.spaceAvailable() / 1000) < 5) {
				globalForm = new Forms(this, composerMain, Forms.FILESYSTEMFULL_MODE);
				ok = false;
			}
		} catch (Exception e) {
			quitApp();
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * destroyApp() is called to quit the MIDlet
	 */
	public void destroyApp(boolean unconditional) {
		Light.setLightOff();
		fileIO.stopPattern();
	}

	/**
	 * Called to stop the application gracefully.
	 */
	public static void quitApp() {
		// destroyApp repeats setLightOff and stopPattern, so both must tolerate being called
		// twice.
		Light.setLightOff();
		instance.fileIO.stopPattern();
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Cleared last because the calls above still dereference instance.
		instance = null;
	}

	/**
	 * Reads the list of pattern files into dir_array; shows an error form
	 * when the list cannot be read.
	 */
	void getFileList() {
		// Get file list
		try {
			dir_array = File.list(FileIO.patternDir);
		} catch (Exception e) {
			// A folder that cannot be listed counts as holding no files.
			dir_array = new String[0];
			// The message depends on modeIsLoad, so callers set it first. DELETEALL does not set
			// it and gets whichever value the last screen left.
			if (modeIsLoad) {
				globalForm = new Forms(this, composerMain, Forms.OK_MODE);
				globalForm.OKForm(textLabel[error], '\n' + textLabel[noPatternFileEdit]);
			} else {
				globalForm = new Forms(this, composerMain, Forms.OK_MODE);
				globalForm.OKForm(textLabel[error], '\n' + textLabel[noPatternFileDelete]);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Functions to select the screen to show and handle.
	 * 
	 * @param screenID
	 *            the screen to load
	 * @param message
	 *            String message for usage in filename or errormessages
	 */
	public void setActiveScreen(int screenID, String message) {
		switch (screenID) {

		case MAIN: {
			// "Main Menu"
			fileIO.stopPattern();
			// fromMain picks the return target. Going back to the composer also resends the
			// current frame to the preview output.
			if (fromMain) {
				Display.getDisplay(this).setCurrent(composerMain);
			} else {
				Display.getDisplay(this).setCurrent(composerScreen);
				fileIO.WriteSingleFrame(fileIO.outputFileForPreview);
			}
			break;
		}
		case NEW: {
			// "Compose LED Sequence"
			// Reset the 'to known' state
			fileStore = textLabel[pattern];
			// A fresh FileIO drops any frames from a previously loaded or composed pattern before
			// the composer is built on it.
			fileIO = new FileIO(this);
			composerScreen = new ComposerScreen(this, fileIO);
			Display.getDisplay(this).setCurrent(composerScreen);
			break;
		}
		case EDIT: {
			// "Edit pattern"
			modeIsLoad = true;
			// Load a File List

			getFileList();

			if (dir_array.length == 0) {
				globalForm = new Forms(this, composerMain, Forms.OK_MODE);
				globalForm.OKForm(textLabel[error], '\n' + textLabel[noPatternFileEdit]);
			} else {
				Display.getDisplay(this).setCurrent(loadMenu = new LoadMenu(this, textLabel[loadPattern]));
			} // Start the edit screen
			break;
		}
		case DELETE: {
			// "Delete Pattern"
			modeIsLoad = false;
			getFileList();
			if (dir_array.length == 0) {
				globalForm = new Forms(this, composerMain, Forms.OK_MODE);
				globalForm.OKForm(textLabel[error], '\n' + textLabel[noPatternFileDelete]);
			} else {
				Display.getDisplay(this).setCurrent(loadMenu = new LoadMenu(this, textLabel[deletePattern]));
			}
			break;
		}
		case FILESYS: {
			// Relies on modeIsLoad having been set by EDIT or DELETE. Here message is the chosen
			// file name.
			if (modeIsLoad) {
				// "Load File"
				// start with a fresh file handler
				fileIO = new FileIO(this);

				// read the appropriate frames from the file
				fileIO.readFrames(message);

				// The new FileIO replaces the old one even when parsing fails. The error form
				// returns to the load menu so another file can be picked.
				if (fileIO.fileSyntaxError) {
					globalForm = new Forms(this, loadMenu, Forms.OK_MODE);
					globalForm.OKForm(textLabel[error], '\n' + textLabel[wrongFileFormat]);
				} else {
					fileStore = fileIO.outputFileStripped;
					composerScreen = new ComposerScreen(this, fileIO);
					Display.getDisplay(this).setCurrent(composerScreen);
				}
			} else {
				// "Delete File"
				globalForm = new Forms(this, composerMain, Forms.DELETESURE_MODE);
				// Holds the name of the file to delete for the confirmation form opened above.
				fileStore = message;
			}
			break;
		}
		case DELETEALL: {
			// "Delete all"
			getFileList();
			if (dir_array.length == 0) {
				globalForm = new Forms(this, composerMain, Forms.OK_MODE);
				globalForm.OKForm(textLabel[error], '\n' + textLabel[noPatternFileDelete]);
			} else {
				globalForm = new Forms(this, composerMain, Forms.DELETEALL_MODE);
			}
			break;
		}
		case ABOUT: {
			// Display a screen always with exit button
			globalForm = new Forms(this, composerMain, Forms.OK_MODE);
			// Fixed text, not taken from the language file.
			globalForm.OKForm(textLabel[about], "Siemens A.G.\nICT Embedded B.V.\nversion 2.1\nwww.my-siemens.com\nwww.ict.nl");
			break;
		}
		case SAVE: {
			// "Please enter filename"
			globalForm = new Forms(this, composerMain, Forms.FINISH_MODE);
			break;
		}
		}
	}
}
