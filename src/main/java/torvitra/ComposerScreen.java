/*
 * Edits a light pattern as a list of frames, each a DynamiclightData with a seven-bit LED mask, a
 * slope flag, a brightness and a duration. The frames live in fileIO.frames with
 * fileIO.frameNumber as the current index, and tempData is kept on that frame, so every handler
 * that moves the index reloads it. Keys pick one of four on-screen buttons and step its value,
 * number keys toggle single LEDs, and menu commands insert, append or delete frames, preview, save
 * or show help. Stepping the duration past either end starts a one-second wait on another thread
 * that may open a numeric input form.
 */
package torvitra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ComposerScreen extends Canvas implements CommandListener, Runnable
{
	 private DynLightMIDlet midlet;
	 private int delta = 5;
	 private int led1xPos = 38;
	 private int inputValue;
	
	 FileIO fileIO;
	 /**
	  * Set while a manual duration input is pending; paintBUT then shows "..." for the duration.
	  * Any command, any change of the selected button, or a further step key on the duration
	  * button clears it.
	  */
	 private volatile boolean numinput = false;
	 // The latest wait for a manual duration input; an older one that wakes up does nothing.
	 private volatile Thread inputThread;
	 
	 /**
	  * The frame shown and edited; paint and the key handlers read it without a null check, so
	  * Init must have loaded it from a non-empty frame list.
	  */
	 public DynamiclightData tempData;
	 
	 /**
	  * Holds exactly one of the four BUTTON_ bits at a time. The selection keys shift it left or
	  * right and wrap between BUTTON_FRAME and BUTTON_TIME, which is why the button values are
	  * consecutive powers of two.
	  */
	 private byte butSelectStatus       = BUTTON_FRAME;
	
	 /**
	  * Bit for each LED, indexed like LEDS_COORDX and LEDS_COORDY; a frame's ledStatus ORs
	  * together the bits of its lit LEDs.
	  */
	 private static final byte[] LEDS   = {1, 2, 4, 8, 16, 32, 64};
	 private static final byte BRIGHTNESSMAX = 100;
	 private static final int SLOPETIMEMAX = 65535;
	 public  static final int DURATIONTIMEMAX = 65535;
	 
	 private static final byte BUTTON_FRAME   = 1;
	 private static final byte BUTTON_SLOPE   = 2;
	 private static final byte BUTTON_BRIGHT  = 4;
	 private static final byte BUTTON_TIME    = 8;
	 /**
	  * LEDs 0 to 2 run down the left column, LED 3 sits low in the middle and is drawn on its
	  * side, and LEDs 4 to 6 run back up the right column, so the keys 1, 4, 7, 0, 9, 6, 3 mapped
	  * to them in handleNumericKeyPressed follow the same shape on the keypad.
	  */
	 private static final int[] LEDS_COORDX = { 34, 34, 34,
			 									54,
			 									84, 84, 84};
	 private static final int[] LEDS_COORDY = { 10, 35, 60,
			 									85,
			 									60, 35, 10};
	
	 // Colours 0-4 draw a lit LED, colours 5-9 an unlit one
	 public int[] colourMap = { 0xff3333, 0xff6600, 0xff9900, 0xff9966, 0xffcc99, 
	  		                  	0x693F15, 0x693F2A, 0x69543F, 0x69693F, 0x696954};

	 /**
	  * Brightness moves in steps of this size between 0 and BRIGHTNESSMAX and wraps at either end.
	  */
	 private static final byte BRIGHT_STEPSIZE  = 10;
	 /**
	  * Ascending duration stops in milliseconds that the step keys snap to. A duration between two
	  * stops moves to the neighbouring stop in the key's direction, and stepping beyond 0 or 50000
	  * starts a manual input wait.
	  */
	 private int[] TIME_STEPS = {0, 5, 10, 20, 50,
			 						100, 200, 500,
			 						1000, 2000, 5000,
			 						10000, 20000, 50000};
	 public int timeBoxTime = 1000;
	
	 /**
	  * Button n of the lower row sits at BUTTON_AREA_BASE_X plus n times BUTTON_AREA_DELTA_X, with
	  * its icon BUTTON_AREA_REL_ICON and its button BUTTON_AREA_REL_BUTTON to the right of that,
	  * so the slope, brightness and time icons land at x 1, 42 and 83 and their arrows at 16, 57
	  * and 98.
	  */
	 private static final int BUTTON_POS_Y = 110;
	 private static final int BUTTON_AREA_DELTA_X = 41;
	 private static final int BUTTON_AREA_BASE_X = 0;
	 private static final int BUTTON_AREA_REL_ICON = 1;
	 private static final int BUTTON_AREA_REL_BUTTON = BUTTON_AREA_REL_ICON + 15;
	 
	 /**
	  * Turns a zero-based frame index into the count of frames up to and including it, so number +
	  * 1 < frames.size() means another frame follows the current one.
	  */
	 public int ConvertFrameNumberToVectorSize(int number){
		 return number+1;
	 }
	 /**
	  * @param midlet
	  */
	 public ComposerScreen(DynLightMIDlet midlet, FileIO fileIOtmp) {
		 // fileIO must be set before Init, because Init reads fileIO.frames to load the first
		 // frame; the single-frame preview output is written only after that.
		 fileIO = fileIOtmp;
		 Init(midlet);
		 fileIO.WriteSingleFrame(fileIO.outputFileForPreview);
	 }
	
	 public void Init(DynLightMIDlet midlet)
	 {
		 try
		 {
			 this.midlet = midlet;
			 // Each label is the String object from midlet.textLabel, and commandAction matches
			 // labels with ==, so both sides must use the same array entries; the numbers 0 to 6
			 // set each command's priority.
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.previewPattern], Command.SCREEN, 0));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.finished], Command.SCREEN, 1));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.insertFrame], Command.SCREEN, 2));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.appendFrame], Command.SCREEN, 3));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.deleteFrame], Command.SCREEN, 4));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.deleteAllFrames], Command.SCREEN, 5));
			 this.addCommand(new Command(midlet.textLabel[DynLightMIDlet.help], Command.SCREEN, 6));
			 midlet.fileIO.setPattern(midlet.fileIO.outputFileForPreview);
			 midlet.fileIO.stopPattern();
			 // firstElement throws on an empty frame list; the catch below only prints it.
			 tempData  = (DynamiclightData) fileIO.frames.firstElement();
			 // The preview forms get their commands and image only once, so calling Init again
			 // does not add duplicates. Their listener is a Forms of mode 0, whose default branch
			 // handles play, stop and back whatever dialog globalForm holds.
			 if (!midlet.previewloaded)
			 {
				 midlet.previewloaded = true;
				 midlet.on.addCommand(midlet.backCommand);
				 midlet.on.addCommand(midlet.stopCommand);
				 midlet.on.append(midlet.previewImagePlay);
				 midlet.on.setCommandListener(new Forms(midlet));
				 midlet.off.addCommand(midlet.backCommand);
				 midlet.off.addCommand(midlet.playCommand);
				 midlet.off.append(midlet.previewImageStop);
				 midlet.off.setCommandListener(new Forms(midlet));
			 }
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		 // Outside the try, so the canvas still receives its commands when setup fails part way.
		 this.setCommandListener(this);
	 }
	
	 public void commandAction(Command command, Displayable displayable)
	   {
		 // Clearing numinput first means a pending duration wait in run() finds it false and opens
		 // no form; the pattern is stopped before any frame changes.
		 numinput = false;
		 fileIO.stopPattern();
		 if (command.getCommandType() == Command.EXIT)
		 {
			 fileIO.frames.removeAllElements();
			 midlet.fromMain = true;
			 midlet.setActiveScreen(DynLightMIDlet.MAIN, "");
		 }
		 else if (command.getCommandType() == Command.SCREEN)
		 {
			 // Insert a new frame at the current position
			 if (command.getLabel() == midlet.textLabel[DynLightMIDlet.insertFrame])
			 {
				 // Output size limitation
				 if (fileIO.CalculateFileOutputSize() >= FileIO.MAXFILELINES)
				 {
					 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
					 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReached]);
					 return;
				 }
			
				 // The three checks below refuse the insert when the current frame and one
				 // neighbour are both dark, or the two frames before it are both dark. A refusal
				 // leaves tempData on the current frame.
				 if (fileIO.frameNumber > 0)
				 {
					 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber - 1);
					 if (tempData.ledStatus == 0)
					 {
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
						 if (tempData.ledStatus == 0)
						 {
							 return;
						 }
					 }
				 }
				 if (fileIO.frameNumber >= 0)
				 {
					 tempData = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
					 if ((tempData.ledStatus == 0) && ((fileIO.frameNumber + 1) < fileIO.frames.size())) 
					 {
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber + 1);
						 if (tempData.ledStatus == 0)
						 {
							 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
							 return;
						 }
					 }
				 }
				 if (fileIO.frameNumber >= 2)
				 {
					 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber - 2);
					 if (tempData.ledStatus == 0)
					 {
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber - 1);
						 if (tempData.ledStatus == 0)
						 {
							 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
							 return;
						 }
					 }
				 }
				 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
				
				 // The new frame takes the current index and the old current frame moves up one,
				 // so frameNumber now names the new frame: with [A, B, C] at index 1 the list
				 // becomes [A, N, B, C] and N is shown.
				 tempData = new DynamiclightData(fileIO.frameNumber);
				 fileIO.frames.insertElementAt(tempData, fileIO.frameNumber);
				 fileIO.CombineAll();
			 }
			 // Delete the current frame
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.deleteFrame])
			 {
				 // Deleting never empties the list: at index 2 of [A, B, C] the list becomes [A,
				 // B] showing B; at index 0 the next frame slides into index 0; a sole frame is
				 // cleared in place instead.
				 if (fileIO.frameNumber > 0)
				 {
					 fileIO.frames.removeElementAt(fileIO.frameNumber);
					 fileIO.frameNumber--;
					 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
				 }
				 else if (ConvertFrameNumberToVectorSize(fileIO.frameNumber) < fileIO.frames.size())
				 {
					 fileIO.frames.removeElementAt(fileIO.frameNumber);
					 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
				 }
				 else
				 {
					 tempData.clearDynamiclightData(fileIO.frameNumber);
				 }
				 fileIO.CombineAll();
			 }
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.deleteAllFrames])
			 {
				 // Only opens a delete-all form; the frame list is not changed here.
				 midlet.globalForm = new Forms(midlet, midlet.composerMain, Forms.DELETEALLFRAMES_MODE);
			 }
			 // Append a new frame at the end
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.appendFrame])
			 {
				 // Output size limitation
				 if (fileIO.CalculateFileOutputSize() >= FileIO.MAXFILELINES)
				 {
					 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
					 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReached]);
					 return;
				 }
			
				 // The view moves to the last frame first, so a refused append below still leaves
				 // it there.
				 tempData  = (DynamiclightData) fileIO.frames.lastElement();
				 fileIO.frameNumber = fileIO.frames.indexOf(tempData);
				 if (fileIO.frameNumber > 0)
				 {
					 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber - 1);
					 if (tempData.ledStatus == 0)
					 {
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
						 if (tempData.ledStatus == 0)
						 {
							 return;
						 }
					 }
				 }
				 tempData  = new DynamiclightData(0);
				 fileIO.frames.addElement(tempData);
				
				 // After adding, the new frame's index, for example 3 when three frames existed,
				 // becomes both frameNumber and the frame's own frameNumber field.
				 tempData  = (DynamiclightData) fileIO.frames.lastElement();
				 fileIO.frameNumber = fileIO.frames.indexOf(tempData);
				 tempData.frameNumber = fileIO.frameNumber;
				 fileIO.CombineAll();
			 }
			 // Show the preview and start playing it
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.previewPattern])
			 {
				 // The playing preview form is shown first; the frames then pass through
				 // CombineAll and are written to the preview output before togglePattern is
				 // called.
				 Display.getDisplay(midlet).setCurrent(midlet.on);
				 fileIO.CombineAll();
				 fileIO.WriteFrames(fileIO.outputFileForPreview);
				 midlet.fileIO.togglePattern();
			 }
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.finished])
			 {
				 midlet.setActiveScreen(DynLightMIDlet.SAVE, "");
			 }
			 else if (command.getLabel() == midlet.textLabel[DynLightMIDlet.help])
			 {
				 midlet.fromMain = false;
				 Display.getDisplay(midlet).setCurrent(new HelpScreen(midlet));
			 }
		 }
	 }
	
	 protected void toggleSlope()
	 {
		 // CombineAll runs before isCombined is read. For a combined frame at the output limit the
		 // warning is shown and the slope stays as it was; otherwise the flag just flips.
		 fileIO.CombineAll();
		 if (tempData.isCombined != 0)
		 {
			 if (fileIO.CalculateFileOutputSize() >= FileIO.MAXFILELINES)
			 {
				 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
				 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReached]);
				 return;
			 }
		 }
		 tempData.slopeStatus = !tempData.slopeStatus;
	 }
	 
	 protected void handleNumericKeyPressed(int keycode)
	 {
		 // Output size limitation
		 if (tempData.isCombined != 0)
		 {
			 // On a combined frame at the output limit, LED changes are refused with the
			 // combined-frame warning.
			 if (fileIO.CalculateFileOutputSize() >= FileIO.MAXFILELINES)
			 {
				 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
				 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReachedCombi]);
				 return;
			 }
		 }
		 // Each number key toggles the LED at the matching position
		 switch (keycode)
		 {
			 case Canvas.KEY_NUM1:
				 // XOR flips one bit: with ledStatus 5, LEDs 0 and 2 lit, key 7 flips the bit of
				 // value 4 and leaves 1.
				 tempData.ledStatus ^= LEDS[0]; break;
			 case Canvas.KEY_NUM0:
				 tempData.ledStatus ^= LEDS[3]; break;
			 case Canvas.KEY_NUM3:
				 tempData.ledStatus ^= LEDS[6]; break;
			 case Canvas.KEY_NUM4:
				 tempData.ledStatus ^= LEDS[1]; break;
			 case Canvas.KEY_NUM6:
				 tempData.ledStatus ^= LEDS[5]; break;
			 case Canvas.KEY_NUM7:
				 tempData.ledStatus ^= LEDS[2]; break;
			 case Canvas.KEY_NUM9:
				 tempData.ledStatus ^= LEDS[4]; break;
			 default:
				 break;
		 }
		 this.repaint();
	 }

	 protected void keyPressed(int keyCode)
	 {
		 // Output size limitation
		 if ((keyCode != -12) && (keyCode != -61) && (keyCode != -62))
		 { 
			 if (
			 ((butSelectStatus == BUTTON_SLOPE) ||
					 (butSelectStatus == BUTTON_BRIGHT))
			 )
			 {
				 if (tempData.isCombined != 0)
				 {
					 if (fileIO.CalculateFileOutputSize() >= FileIO.MAXFILELINES)
					 {
						 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
						 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReachedCombi]);
						 return;
					 }
				 }
			 }
		 }
		 // Keys -60 and -59 step the selected button's value down and up; -61 and -62 only move
		 // the selection.
		 switch (keyCode)
		 {
			 case -62:
			 {		// Select the next button
				 numinput = false;
				 if (butSelectStatus != BUTTON_TIME)
				 {
					 butSelectStatus <<= 1;
				 }
				 else
				 {
					 butSelectStatus = BUTTON_FRAME;
				 }
				 this.repaint();
				 break;
			 }
			
			 case -61:
			 {		// Select the previous button
				 numinput = false;
				 if (butSelectStatus != BUTTON_FRAME)
				 {
					 butSelectStatus >>= 1;
				 }
				 else
				 {
					 butSelectStatus = BUTTON_TIME;
				 }
				 this.repaint();
				 break;
			 }
			
			 case -60:
			 {
				 if (butSelectStatus == BUTTON_FRAME)
				 {
					 // Combine is applied to the frame being left, then the view steps back one,
					 // wrapping from the first frame to the last: with four frames, index 0 goes
					 // to 3.
					 fileIO.Combine(fileIO.frameNumber);
					 if (fileIO.frameNumber > 0)
					 {
						 fileIO.frameNumber--;
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
					 }
					 else if (fileIO.frames.size() > 0)
					 {
						 tempData  = (DynamiclightData) fileIO.frames.lastElement();
						 fileIO.frameNumber = fileIO.frames.indexOf(tempData);
					 }
				 }
				 else if (butSelectStatus == BUTTON_SLOPE)
				 {
					 toggleSlope();
				 }
				 else if (butSelectStatus == BUTTON_BRIGHT)
				 {
					 if (tempData.brightness > 0)
					 {
						 // Rounds up to a multiple of ten and takes one step down, so 40 becomes
						 // 30 and an off-step 35 also becomes 30: (35 + 9) / 10 - 1 = 3.
						 int temp = ((tempData.brightness+BRIGHT_STEPSIZE-1)/BRIGHT_STEPSIZE) - 1;
						 tempData.brightness = temp * BRIGHT_STEPSIZE;
					 }
					 else if (tempData.brightness == 0)
					 {
						 tempData.brightness = BRIGHTNESSMAX;
					 }
				 }
				 else if (butSelectStatus == BUTTON_TIME)
				 {
					 // A second down press during the wait cancels it and keeps the current
					 // duration. Otherwise an exact stop steps to the one below and a value
					 // between stops falls to the lower one: 75 matches nothing, is below 100 at i
					 // = 4, and becomes 50. Anything above 50000 drops to 50000.
					 if (numinput)
					 {
						 numinput = false;
					 }
					 else if (tempData.duration <= TIME_STEPS[TIME_STEPS.length-1])
					 {
						 for(int i=0; i<TIME_STEPS.length; i++)
						 {
							 if (tempData.duration == TIME_STEPS[i])
							 {
								 if (i > 0)
								 {
									 tempData.duration = TIME_STEPS[i-1];
								 }
								 else if (i == 0)
								 {
									 // Below the smallest step: wait for a manual duration input
									 numinput = true;
						             // After one second, run() opens the input form only if
						             // numinput is still set and no later wait has started. Any
						             // key that clears it in the meantime cancels the form.
						             inputThread = new Thread(this);
						             inputThread.setPriority(Thread.MIN_PRIORITY);
						             inputThread.start();
									 // Stepping down from 0 wraps the duration to 50000 at once,
									 // so cancelling the wait with another down press keeps 50000.
									 tempData.duration = TIME_STEPS[TIME_STEPS.length-1];
								 }
								 break;
							 }
							 else if (tempData.duration < TIME_STEPS[i+1])
							 {
								 tempData.duration = TIME_STEPS[i];
								 break;
							 }
						 }
					 }
					 else
					 {
						 tempData.duration = TIME_STEPS[TIME_STEPS.length-1];
					 }
				 }
				 this.repaint();
				 break;
			 }
			
			 case -59:
			 {
				 if (butSelectStatus == BUTTON_FRAME)
				 {
					 // Combine is applied to the frame being left. Moving past the last frame adds
					 // one when fewer than MAX_FRAMES exist and the output is under its limit,
					 // unless the last two frames are both dark, in which case the key does
					 // nothing.
					 fileIO.Combine(fileIO.frameNumber);
					
					 if (ConvertFrameNumberToVectorSize(fileIO.frameNumber) < fileIO.frames.size()) 
					 {
						 fileIO.frameNumber++;
						 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
					 }
					 else if ((ConvertFrameNumberToVectorSize(fileIO.frameNumber) == fileIO.frames.size()) && 
							 (fileIO.frames.size() < fileIO.MAX_FRAMES))
					 {
						 // Output size limitation
						 if (fileIO.CalculateFileOutputSize() < FileIO.MAXFILELINES)
						 {
							 if (fileIO.frameNumber > 0)
							 {
								 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber - 1);
								 if (tempData.ledStatus == 0)
								 {
									 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
									 if (tempData.ledStatus == 0)
									 {
										 return;
									 }
								 }
							 }
							 // Append a copy of the last frame
							 tempData  = (DynamiclightData) fileIO.frames.elementAt(fileIO.frameNumber);
							 fileIO.frameNumber++;
							 // The new last frame copies the LEDs, slope, brightness and duration
							 // of the one before it and becomes current.
							 tempData  = new DynamiclightData(tempData.ledStatus, tempData.slopeStatus, tempData.brightness, tempData.duration);
							 tempData.frameNumber = fileIO.frameNumber;
							 fileIO.frames.addElement(tempData);
						 }
						 else
						 {
							 midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.OK_MODE);
							 midlet.globalForm.OKForm(midlet.textLabel[DynLightMIDlet.warning], "\n"+midlet.textLabel[DynLightMIDlet.maxFramesReached]);
						 }
					 }
				 }
				 else if (butSelectStatus == BUTTON_SLOPE)
				 {
					 toggleSlope();
				 }
				 else if (butSelectStatus == BUTTON_BRIGHT)
				 {
					 if (tempData.brightness < BRIGHTNESSMAX)
					 {
						 // Drops any remainder and adds one step, so 35 becomes 40 and 90 becomes
						 // 100; at 100 it wraps to 0.
						 int temp = tempData.brightness / BRIGHT_STEPSIZE;
						 temp++;
						 tempData.brightness = temp * BRIGHT_STEPSIZE;
					 }
					 else if (tempData.brightness == BRIGHTNESSMAX)
					 {
						 tempData.brightness = 0;
					 }
				 }
				 else if (butSelectStatus == BUTTON_TIME)
				 {
					 // Up during a pending wait cancels it and wraps the duration to 0.
					 if (numinput)
					 {
						 tempData.duration = 0;
						 numinput = false;
					 }
					 else
					 {
						 // An exact stop steps to the next one and a value between stops rises to
						 // the upper one: 75 is below 100 at i = 4 and becomes 100. At 50000 or
						 // above, neither test matches by i = 12, so the loop starts a manual
						 // input wait and leaves the duration as it is.
						 for(int i=0; i<TIME_STEPS.length; i++)
						 {
							 if (tempData.duration == TIME_STEPS[i])
							 {
								 if ((i+1) < TIME_STEPS.length)
								 {
									 tempData.duration = TIME_STEPS[i+1];
									 break;
								 }
							 }
							 else if (tempData.duration < TIME_STEPS[i+1])
							 {
								 if ((i+1) < TIME_STEPS.length)
								 {
									 tempData.duration = TIME_STEPS[i+1];
									 break;
								 }
							 }
							 else if ((i+2) == TIME_STEPS.length)
							 {
								 // Above the largest step: wait for a manual duration input
								 numinput = true;
						         inputThread = new Thread(this);
						         inputThread.setPriority(Thread.MIN_PRIORITY);
						         inputThread.start();
								 break;
							 }
						 }
					 }
				 }
				 this.repaint();
				 break;
			 }
			
			 case -12:
			 {
				// Opens the save screen with fileIO.outputFileStripped, where the finished command
				// passes an empty string.
				midlet.setActiveScreen(DynLightMIDlet.SAVE, fileIO.outputFileStripped);
				break;
			 }
			
			 case KEY_NUM1:
			 case KEY_NUM3:
			 case KEY_NUM4:
			 case KEY_NUM6:
			 case KEY_NUM7:
			 case KEY_NUM9:
			 case KEY_NUM0:
				 handleNumericKeyPressed(keyCode);
				 break;
			
			 default:
				 break;
		 }
	 }
	
	 
	 /**
	  * After the offsets the black line runs from (x+5, y+4) to (x+19, y-4): a sharp step with a
	  * vertical rise when slopeStatus is true, a diagonal ramp between two short flat ends when
	  * false.
	  */
	 private void drawSlopeSymbol(Graphics g, int x, int y)
	 {
		 g.setColor(0x000000);
		 x += 12;
		 y -= 8;
		 if (tempData.slopeStatus)
		 {
			 g.drawLine(x-7, y+12, x, y+12);
			 g.drawLine(x, y+12, x, y+4);
			 g.drawLine(x, y+4, x+7, y+4);
		 }
		 else
		 {
			 g.drawLine(x-7, y+12, x-4, y+12);
			 g.drawLine(x-4, y+12, x+4, y+4);
			 g.drawLine(x+4, y+4, x+7, y+4);
		 }
	 }
	
	 
	 /**
	  * Draws two small red triangles four rows deep, centred on x + 12, one above pointing up and
	  * one below pointing down; paintBUT draws them only on the selected button.
	  */
	 private void drawArrowSymbols(Graphics g, int x, int y)
	 {
		 g.setColor(0xff0000);
		 g.drawLine(x+12, y-13, x+12, y-13);
		 g.drawLine(x+11, y-12, x+13, y-12);
		 g.drawLine(x+10, y-11, x+14, y-11);
		 g.drawLine(x+9, y-10, x+15, y-10);

		 g.drawLine(x+12, y+13, x+12, y+13);
		 g.drawLine(x+11, y+12, x+13, y+12);
		 g.drawLine(x+10, y+11, x+14, y+11);
		 g.drawLine(x+9, y+10, x+15, y+10);
	 }
	 
	 
	 /**
	  * Draws a bevelled LED box 10 wide and 20 high, or 20 by 10 when rotated, from five
	  * consecutive colourMap entries starting at 0 when lit and 5 when dark: outer top-left edge,
	  * inner top-left edge, fill, inner bottom-right edge, outer bottom-right edge.
	  */
	 void DrawLed(Graphics g, int x, int y, boolean state, boolean rotated)
	 {
		 int i = 0;
		 int width = 10;
		 int height = 20;
		 if (!state)
		 {
			 i = 5;
		 }
		 if (rotated)
		 {
			 int temp = height;
			 height = width;
			 width = temp;
		 }
		 g.setColor(colourMap[i++]);
		 g.drawLine(x, y, x + width, y);
		 g.drawLine(x, y, x, y + height);
		 g.setColor(colourMap[i++]);
		 g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
		 g.drawLine(x + 1, y + 1, x + 1, y - 2 + height);
		 g.setColor(colourMap[i++]);
		 g.fillRect(x + 2, y + 2, width - 3, height - 3);
		 g.setColor(colourMap[i++]);
		 g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1);
		 g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
		 g.setColor(colourMap[i++]);
		 g.drawLine(x + width, y, x + width, y + height);
		 g.drawLine(x, y + height, x + width, y + height);
	 }
	
	 
	 private void paintBUT(Graphics g, int buttonNumber, boolean status)
	 {
		 // Frame number and frame count
		 if (buttonNumber == BUTTON_FRAME)
		 {
			 if (!status)
			 {
				 // Either image is centred on x = 64 using but_deact's width.
				 g.drawImage(midlet.but_deact, 64-midlet.but_deact.getWidth()/2, 20, Graphics.LEFT|Graphics.VCENTER);
			 }
			 else
			 {
				 g.drawImage(midlet.but_act, 64-midlet.but_deact.getWidth()/2, 20, Graphics.LEFT|Graphics.VCENTER);
				 drawArrowSymbols(g, 64-midlet.but_deact.getWidth()/2, 20);
			 }
			 g.setColor(0x000000);
			 // frameNumber is zero-based, so the first frame shows as 1, above the label and the
			 // frame count.
			 g.drawString(String.valueOf(fileIO.frameNumber + 1), 64,
			 		14, Graphics.HCENTER|Graphics.TOP);
			 g.setColor(255, 255, 255);
			 g.drawString(midlet.textLabel[DynLightMIDlet.of], 64,
			 		40, Graphics.HCENTER|Graphics.TOP);
			 g.drawString(String.valueOf(fileIO.frames.size()), 64,
			 		60, Graphics.HCENTER|Graphics.TOP);
		 }
	
		 // Slope button
		 else if (buttonNumber == BUTTON_SLOPE)
		 {
			 if (!status)
			 {
				 g.drawImage(midlet.but_deact, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_REL_BUTTON,
						 	BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
			 }
			 else
			 {
				 g.drawImage(midlet.but_act, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_REL_BUTTON,
						 	BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
				 drawArrowSymbols(g, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_REL_BUTTON,
						 	BUTTON_POS_Y);
			 }
			 	drawSlopeSymbol(g, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_REL_BUTTON,
						 	BUTTON_POS_Y);
			 g.drawImage(midlet.icon_slope, 
					 BUTTON_AREA_BASE_X + BUTTON_AREA_REL_ICON,
					 	BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
		 }
	
		 // Brightness button
		 else if (buttonNumber == BUTTON_BRIGHT)
		 {
			 if (!status)
			 {
				 g.drawImage(midlet.but_deact, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_DELTA_X + BUTTON_AREA_REL_BUTTON,
								BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
			 }
			 else
			 {
				 g.drawImage(midlet.but_act, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_DELTA_X + BUTTON_AREA_REL_BUTTON,
								BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
				 drawArrowSymbols(g, 
						 BUTTON_AREA_BASE_X + BUTTON_AREA_DELTA_X + BUTTON_AREA_REL_BUTTON,
								 BUTTON_POS_Y);
			 }
			 g.setColor(0x000000);
			 // The brightness value is centred over the button at 57 plus half the image width.
			 g.drawString(String.valueOf(tempData.brightness), 57 + midlet.but_act.getWidth()/2,
					 105, Graphics.HCENTER | Graphics.TOP);
			 g.drawImage(midlet.icon_bright, 
					 BUTTON_AREA_BASE_X + BUTTON_AREA_DELTA_X + BUTTON_AREA_REL_ICON,
			 			BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
		 }
	
		 // Duration button
		 else if (buttonNumber == BUTTON_TIME)
		 {
			 if (!status)
			 {
				 g.drawImage(midlet.but_act_time_off, 
						 94,
								BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
	
			 }
			 else
			 {
				 g.drawImage(midlet.but_act_time_on, 
						 94,
								BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
				 drawArrowSymbols(g, 
						 BUTTON_AREA_BASE_X + (BUTTON_AREA_DELTA_X*2) + BUTTON_AREA_REL_BUTTON,
								 BUTTON_POS_Y);
			 }
			 g.setColor(0x000000);
			 // While a manual duration input is pending, "..." replaces the value.
			 if (numinput)
			 {
				 g.drawString("...", 98 + midlet.but_act.getWidth()/2,
						 	105, Graphics.HCENTER | Graphics.TOP);
			 }
			 else
			 {
				 g.drawString(GetDurationString(tempData.duration),
						 	98 + midlet.but_act.getWidth()/2,
						 	105, Graphics.HCENTER | Graphics.TOP);
			 }
			 g.drawImage(midlet.icon_time, 
					 BUTTON_AREA_BASE_X + (BUTTON_AREA_DELTA_X*2) + BUTTON_AREA_REL_ICON,
					 	BUTTON_POS_Y, Graphics.LEFT|Graphics.VCENTER);
		 }
	 }
	
	
	 protected void paint(Graphics g)
	 {
		 g.setColor(0, 0, 180);
		 // Clears a 128 by 127 area in dark blue before drawing.
		 g.fillRect(0, 0, 128, 127);
		
		 byte paintLedStatus = tempData.ledStatus;
		 // Every repaint calls WriteSingleFrame on the preview output, so it runs after each
		 // repainting edit as well as at construction.
		 fileIO.WriteSingleFrame(fileIO.outputFileForPreview);
		 for(int i=0; i<7; i++)
		 {
			 // An LED is lit when its bit is set in ledStatus, so ledStatus 8 lights only LED 3,
			 // the one drawn on its side.
			 if (i == 3)
			 {
				 DrawLed(g, LEDS_COORDX[i], LEDS_COORDY[i], ((paintLedStatus & LEDS[i]) == LEDS[i]), true);
			 }
			 else
			 {
				 DrawLed(g, LEDS_COORDX[i], LEDS_COORDY[i], ((paintLedStatus & LEDS[i]) == LEDS[i]), false);
			 }
		 }
		
		 // Each button is drawn active when its bit is the one held in butSelectStatus.
		 paintBUT(g, BUTTON_FRAME,  ((butSelectStatus & BUTTON_FRAME)  == BUTTON_FRAME));
		 paintBUT(g, BUTTON_SLOPE,  ((butSelectStatus & BUTTON_SLOPE)  == BUTTON_SLOPE));
	     paintBUT(g, BUTTON_BRIGHT, ((butSelectStatus & BUTTON_BRIGHT) == BUTTON_BRIGHT));
		 paintBUT(g, BUTTON_TIME,   ((butSelectStatus & BUTTON_TIME)   == BUTTON_TIME));
	 }
	 /**
	  * Formats milliseconds: 0 gives "0s"; 10000 and above rounds to whole seconds, so 12500 gives
	  * "13s"; whole seconds from 1000 give "2s" for 2000; other values from 100 round to one
	  * decimal, so 1500 gives "1.5s" and 250 rounds to 350 and gives "0.3s"; below 100 stays in
	  * ms, so 50 gives "50ms".
	  */
	 private String GetDurationString(int duration)
	 {
		 String durationString;
		 if (duration == 0)
		 {
			 durationString = "0s";
		 }
		 else if (duration >= 10000)
		 {
			 if ((duration % 1000) >= 500)
			 {
				 duration += 1000;
			 }
			 durationString = String.valueOf(duration / 1000) + "s";
		 }
		 else if ((duration >= 1000) && (((duration / 100) % 10) == 0))
		 {
			 durationString = String.valueOf(duration / 1000) + "s";
		 }
		 else if (duration >= 100)
		 {
			 if ((duration % 100) >= 50)
			 {
				 duration += 100;
			 }
			 durationString = String.valueOf(duration / 1000)
			 		+ "." + String.valueOf((duration / 100) % 10) + "s";
		 }
		 else
		 {
			 durationString = String.valueOf(duration) + "ms";
		 }
		 return durationString;
	 }
	
	 public void run()
	 {
		 try 
	     {
	         // An interrupted sleep is only printed; the checks below still run.
	         Thread.sleep(1000);
	     } 
	     catch(Exception e)
	     {
	         e.printStackTrace();
	     }
	     if (numinput && Thread.currentThread() == inputThread)
	     {
	         midlet.globalForm = new Forms(midlet, midlet.composerScreen, Forms.NUMINPUT_MODE);
	         // Cleared after the form is created so paint stops showing "..." and the next step
	         // key takes the normal stepping path.
	         numinput = false;
	     }
	 }
}
