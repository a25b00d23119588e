/*
 * Keeps the editor's list of frames and turns it into pattern files of 8-byte lines and back
 * again, then restarts DynamicLight playback after a write. Each file starts with three header
 * lines (24 bytes). One line per frame follows, with brightness, a slope field, the total duration
 * and the LED status, and the 16-bit fields are stored low byte first. Before writing, CombineAll
 * or Combine marks a held frame that is followed by a matching sloped frame, so that WriteFrames
 * writes the pair as one line, and readFrames splits such a line back into two frames. The
 * constructor, resetVector and readFrames each leave the shared frames vector with at least one
 * frame; frameNumber and tempData point into it.
 */
package torvitra;

import com.siemens.mp.game.DynamicLight;
import com.siemens.mp.io.File;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class FileIO implements CommandListener{
	public Vector frames = new Vector();
	/**
	 * The frame being worked on. WriteSingleFrame, WriteFrames, readFrames and resetVector all
	 * reassign it, so it refers to whichever element was touched last.
	 */
	public DynamiclightData tempData = new DynamiclightData(0);

	/**
	 * Header values go into bytes 0, 1, 2 and 4 of the first header line, and checkHeader compares
	 * the same bytes when reading; only the first byte of SHAPE_ID and HW_ID is used.
	 */
	private byte FILE_FORMAT =                     0x00;
	private byte NR_OF_LEDS =						0x07;
	private byte[] SHAPE_ID = {0x55,0x00};
	private byte[] HW_ID = {0x45,0x00};
	private int headerReserved =                    18;
	private static int HEADERLINES =                   3;
	/**
	 * 100 frame lines plus 3 header lines gives 103 lines of 8 bytes, which is 824 bytes.
	 */
	public static final int MAXFILELINES = 100+HEADERLINES;
	
	File patternFile;
	/**
	 * readFrames sets this when the file length, the header, a frame value or the read itself
	 * fails; it is cleared only inside readFrames, when the length is acceptable.
	 */
	public boolean fileSyntaxError = false;
	
	/**
	 * The Original pair keeps the default name built from the pattern label, while outputFile and
	 * outputFileStripped follow the last loaded file; the play and stop commands write to the
	 * preview name.
	 */
	String outputFileOriginal;
	String outputFile;
	String outputFileOriginalStripped;
	String outputFileStripped;
	String outputFileForPreview;
	
	public static String patternDir = "A:\\Light patterns\\";
	public int MAX_FRAMES = 200; 
	private static final byte BRIGHTNESSMAX = 100;
	/**
	 * 65535 is the largest value a 16-bit field in a frame line can hold.
	 */
	private static final int SLOPETIMEMAX = 65535; //0xFFFF
	private static final int DURATIONTIMEMAX = 65535; //0xFFFF
	public int frameNumber = 0;
	/**
	 * Set by readFrames: first to the file's total number of 8-byte lines, then recounted to frame
	 * lines only.
	 */
	public int linesInFile = 0; 

	/**
	 * Starts with one empty frame so the editor has a frame to show. The output path is patternDir
	 * plus the label plus .dlp; for example, a label Blink gives A:\Light patterns\Blink.dlp.
	 */
	public FileIO(DynLightMIDlet midlet){
		frames.addElement(tempData);
		outputFileOriginal = patternDir + midlet.textLabel[DynLightMIDlet.pattern] + ".dlp";
		outputFile = outputFileOriginal; 
		outputFileOriginalStripped = midlet.textLabel[DynLightMIDlet.pattern];
		outputFileStripped = outputFileOriginalStripped;
		outputFileForPreview = "DLC.dlp";
	}

	//create output file for file that is loaded  
	public void createOutputFile(String filename){
		// Expects a name ending in .dlp; the last four characters are cut without checking them.
		StringBuffer tmp = new StringBuffer(filename);
		StringBuffer nameChars = new StringBuffer();
		int count = 0;

		for(int i = 0; i < 4; i++){ //delete ".dlp" from filename
			tmp.deleteCharAt(tmp.length() -1);
		}

		// Scans back from the last character and stops at the first backslash. For A:\Light
		// patterns\Blink.dlp the collected characters k,n,i,l,B are reversed into Blink; index 0
		// is not examined.
		for(int i = tmp.length() -1; i > 0; i--){				//copy characters from the end of the string 
			if(tmp.charAt(i) != '\\'){			//until "\" is reached
				nameChars.append(tmp.charAt(i));
			}
			else break;
		}

		nameChars = nameChars.reverse();
		outputFileStripped = nameChars.toString();
		// outputFile becomes the full input path again, with the extension restored.
		tmp.append(".dlp");			//add ".dlp" to output-filename
		outputFile = tmp.toString();
	}
	
	public int CalculateFileOutputSize(){
		// Counts the three header lines plus each frame not marked -1. When isCombined is -1, 0 or
		// 1, these are the lines WriteFrames emits. A local variable shadows the linesInFile
		// field, which stays unchanged.
		int linesInFile = HEADERLINES;
		for(int i = 0; i < frames.size(); i++){
			DynamiclightData data = (DynamiclightData)frames.elementAt(i);
			if(data.isCombined >= 0){
				linesInFile++;
			}
		}
		return linesInFile;
	}

	public void togglePattern(){
		// Stops and then starts the pattern so playback picks up a freshly rewritten file.
		DynamicLight.stopPattern();
		DynamicLight.startPattern();
	}

	public void stopPattern(){
		DynamicLight.stopPattern();
	}

	public void startPattern(){
		DynamicLight.startPattern();
	}

	public void setPattern(String pattern){
		File file = new File();
		// The name is resolved through File.buildPath before it is passed to DynamicLight.
		String s = file.buildPath(pattern);
		DynamicLight.setPattern(s);
	}

	public int ReturnFileSize(){
		return this.linesInFile; 
	}
	
	public void Combine(int frame){
		// Pairs the given frame with a neighbour. A held frame (slopeStatus false) that has a
		// follower pairs with frame+1; otherwise frame-1 pairs with frame. When the LED status and
		// brightness match, the first is held and the second sloped, neither is combined and the
		// sum is below 65535, the first is marked -1 and the second 1. For example, durations 300
		// and 200 give combinedDiff 300 and 500.
		DynamiclightData prevData = (DynamiclightData)frames.elementAt(frame);
		DynamiclightData nextData = (DynamiclightData)frames.elementAt(frame);
		// A list with only one frame has nothing to merge with. A sloped frame 0 keeps both
		// references on itself, and the slope test below then fails.
		if(frame == 0 && frames.size() <= 1){
			return;
		}
		if(prevData.slopeStatus == false && frames.size() > frame+1){
			nextData = (DynamiclightData)frames.elementAt(frame+1);
		}
		else{
			if(frame > 0){
				prevData = (DynamiclightData)frames.elementAt(frame-1);
				nextData = (DynamiclightData)frames.elementAt(frame);
			}
		}
		if(nextData.ledStatus == prevData.ledStatus && 
				nextData.brightness == prevData.brightness &&
				nextData.slopeStatus == true && 
				prevData.slopeStatus == false &&
				nextData.isCombined == 0&&
				prevData.isCombined == 0 &&
				prevData.duration + nextData.duration < DURATIONTIMEMAX){
			nextData.isCombined = 1;
			prevData.isCombined = -1;
			nextData.combinedDiff = prevData.duration + nextData.duration;
			prevData.combinedDiff = prevData.duration;
		}
	}

	public void CombineAll(){

		// Element 0 is read before the loops, so the vector must hold at least one frame.
		DynamiclightData prevData = (DynamiclightData)frames.elementAt(0);

		// Clears every mark first, so pairings from an earlier pass do not carry over.
		for(int i = 0; i < frames.size();i++){
			DynamiclightData  nextData = (DynamiclightData)frames.elementAt(i);
			nextData.isCombined = 0;
			nextData.combinedDiff = 0;
		}
		// Walks adjacent pairs from left to right with the same test as Combine. A held 300
		// followed by a matching sloped 200 becomes -1/300 and 1/500.
		for(int i = 1; i < frames.size()	;i++){
			DynamiclightData nextData = (DynamiclightData)frames.elementAt(i);
			if(nextData.ledStatus == prevData.ledStatus && 
					nextData.brightness == prevData.brightness &&
					nextData.slopeStatus == true && 
					prevData.slopeStatus == false &&
					prevData.duration + nextData.duration < DURATIONTIMEMAX &&
					prevData.isCombined == 0){
				nextData.isCombined = 1;
				prevData.isCombined = -1;
				nextData.combinedDiff = prevData.duration + nextData.duration;
				prevData.combinedDiff = prevData.duration;						
			}
			prevData = (DynamiclightData)frames.elementAt(i);						
		}
	}

	public void WriteSingleFrame(String outfilename){
		File patternFile = new File();
		int descriptor = -1;
		byte[] out = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}; 
		byte[] header  = {FILE_FORMAT,NR_OF_LEDS,SHAPE_ID[0],0x00,HW_ID[0],0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

		// Writes only the frame at frameNumber: the header, then one line with brightness in byte
		// 0, the duration in bytes 4-5 and the LED status in byte 6, with the slope bytes left at
		// zero.
		tempData = (DynamiclightData)frames.elementAt(frameNumber);
		try {
			descriptor = patternFile.open(outfilename);
			// Truncating to zero length stops old, longer content from remaining after the new
			// bytes.
			if (File.exists(outfilename) >= 0){
				File.truncate(descriptor, 0);
			}
			patternFile.write(descriptor, header, 0, 24);	

			//write single frame to file
			out[7] = 0x00; 
			out[6] = tempData.ledStatus;
			// A duration of 1000 (0x03E8) puts 0xE8 in byte 4 and 0x03 in byte 5.
			out[5] = (byte)(tempData.duration >> 8);						
			out[4] = (byte)(tempData.duration & 0xFF);
			out[0] = (byte)(tempData.brightness);	
			patternFile.write(descriptor, out, 0, 8);		

			patternFile.close(descriptor);

		}
		catch(Exception ex) {
			ex.printStackTrace();
			// A failed write still closes the file it opened.
			if(descriptor >= 0){
				try{ patternFile.close(descriptor); } catch(Exception closeEx){}
			}
		}
		// Playback is restarted even when the write failed.
		togglePattern();
	}

	/**
	 * Writes the header and one line of all zero bytes, with zero brightness and LED status, then
	 * restarts playback.
	 */
	public void WriteEmptyFrame(String outfilename){
		File patternFile = new File();
		int descriptor = -1;
		byte[] out = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}; 
		byte[] header  = {FILE_FORMAT,NR_OF_LEDS,SHAPE_ID[0],0x00,HW_ID[0],0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,};

		try {
			descriptor = patternFile.open(outfilename);
			if (File.exists(outfilename) >= 0){   //if file exists -> truncate file
				File.truncate(descriptor, 0);
			}
			patternFile.write(descriptor, header, 0, 24); //write header
			patternFile.write(descriptor, out, 0, 8);		

			patternFile.close(descriptor);

		}
		catch(Exception ex) {
			ex.printStackTrace();
			// A failed write still closes the file it opened.
			if(descriptor >= 0){
				try{ patternFile.close(descriptor); } catch(Exception closeEx){}
			}
		}
		togglePattern();
	}

	public void WriteFrames(String outfilename){
		File patternFile = new File();
		int descriptor = -1;
		// The same buffer is reused for every frame, so only the bytes assigned below change from
		// line to line.
		byte[] out = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}; 
		byte[] header  = {FILE_FORMAT,NR_OF_LEDS,SHAPE_ID[0],0x00,HW_ID[0],0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
				0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,};
		int i= 0;
		// Starts at 3 for the header, so at most 100 frame lines are written; later frames are
		// skipped while the loop runs on.
		int linesWritten = HEADERLINES;

		try {
			descriptor = patternFile.open(outfilename);
			if (File.exists(outfilename) >= 0){   //if file exists -> truncate file
				File.truncate(descriptor, 0);
			}
			patternFile.write(descriptor, header, 0, 24); //write header

			//write 8 bytes per line
			for(i = 0; i < frames.size(); i++){
				tempData = (DynamiclightData)frames.elementAt(i);

				// The follower of a pair carries the total in bytes 4-5 and the held part in bytes
				// 2-3. With combinedDiff 500 and duration 200, these hold 500 and 300.
				if(tempData.isCombined == 1){
					int combinedOut = tempData.combinedDiff - tempData.duration;
					out[5] = (byte)(tempData.combinedDiff >> 8);						
					out[4] = (byte)(tempData.combinedDiff & 0xFF);
					out[3] = (byte)(combinedOut >> 8);
					out[2] = (byte)(combinedOut & 0xFF);
				}
				else{
					if(tempData.isCombined == 0){
						int combinedOut = tempData.duration;
						out[5] = (byte)(combinedOut >> 8);						
						out[4] = (byte)(combinedOut & 0xFF);
						// A held frame repeats its duration in the slope field, and a sloped frame
						// writes 0 there; readFrames takes a zero slope field to mean a sloped
						// frame.
						if(tempData.slopeStatus == false){
							out[3] = (byte)(combinedOut >> 8);
							out[2] = (byte)(combinedOut & 0xFF);
						}
						else{
							out[3] = 0;
							out[2] = 0;
						}
					}
				}
				out[7] = 0x00; 
				out[6] = tempData.ledStatus;
				out[1] = 0x00;
				out[0] = (byte)(tempData.brightness);	

				// A frame marked -1 writes nothing, because its follower's line already includes
				// its time.
				if(tempData.isCombined != -1){
					linesWritten++;
					if(linesWritten <= MAXFILELINES){    //if filelines are smaller then maximum allowed number
						patternFile.write(descriptor, out, 0, 8);
					}
				}	
			}
			patternFile.close(descriptor);

		}
		catch(Exception ex) {
			ex.printStackTrace();
			// A failed write still closes the file it opened.
			if(descriptor >= 0){
				try{ patternFile.close(descriptor); } catch(Exception closeEx){}
			}
		}
	}

	//combines a low and a high byte into a 16-bit integer
	public int combineLowHigh(char low, char high){
		// Both bytes are masked because the caller casts signed bytes to char, which turns 0xE8
		// into 0xFFE8. Low 0xE8 with high 0x03 gives 1000.
		int returnval = ((high << 8) & 0xFF00);
		returnval |= (low & 0x00FF);
		return returnval;
	}

	//checks certain frame values for incorrect values  
	public boolean checkFrame(int brightness, int slope_duration, int duration, byte ledstatus){
		// Every limit is checked rather than returning at the first failure, and ledstatus is not
		// examined. A slope of 500 with a duration of 300 is rejected.
		boolean returnval = true;
		if (brightness > BRIGHTNESSMAX){
			returnval = false;
		}
		if (slope_duration > SLOPETIMEMAX){
			returnval = false;
		}
		if (duration > DURATIONTIMEMAX){
			returnval = false;
		}
		if (slope_duration > duration){
			returnval = false;
		}
		return returnval;
	}

	public void resetVector(){
		// Leaves a single new frame and points tempData and frameNumber at it.
		frames.removeAllElements();
		tempData = new DynamiclightData(0);
		frames.addElement(tempData);
		frameNumber = 0;
	}

	//Checks pattern header - if header is incorrect it returns false and frame vector is reset 
	public boolean checkHeader (byte[] in,int headerline){
		if (headerline == 1){
			if (in[0] != FILE_FORMAT || in[1] != NR_OF_LEDS || in[2] != SHAPE_ID[0] || in[4] != HW_ID[0]){
				resetVector();
				return false;
			}
			return true;
		}
		else if (headerline > 1){
			return true;
		}
		return false;
	}

	//read frames from specified file and add them to the vector
	public void readFrames(String infilename){
		// Replaces the frame list with the frames from infilename. The file length is checked
		// first. The first three lines then go through checkHeader, and each later line becomes
		// one frame, or two when it holds a merged pair. Out-of-range values only set
		// fileSyntaxError; the frame is still added.
		patternFile = new File();
		int descriptor;
		byte[] in = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}; 
		int i= 0;
		int headerCount = 0;
		boolean headerBlock = true;
		frames.removeAllElements();

		try {
			//detect incorrect file length 
			descriptor = patternFile.open(infilename);
			// A 64-byte file gives 8 lines: 3 header lines and 5 frame lines.
			this.linesInFile = patternFile.length(descriptor)/8;
			if(this.linesInFile > this.MAXFILELINES || this.linesInFile == 0){
				this.fileSyntaxError = true;
			}
			else{
				this.fileSyntaxError = false; 
			}

			//parse pattern file
			if(this.linesInFile <= this.MAXFILELINES){
				i = 0;
				this.linesInFile = 0;
				while(patternFile.read(descriptor, in, 0, 8) > 0) {
					if (headerCount < HEADERLINES){ //checkheader
						headerCount++;
						if(!checkHeader (in, headerCount)){
							fileSyntaxError = true; 	
							break;
						}
					}
					else{
						this.linesInFile++ ;
						int brightness = combineLowHigh((char)in[0],(char)in[1]);
						int slope_duration = combineLowHigh((char)in[2],(char)in[3]);
						int duration = combineLowHigh((char)in[4],(char)in[5]);
						byte ledstatus = in[6];
						if(!checkFrame(brightness, slope_duration, duration, ledstatus)){
							fileSyntaxError = true;
						}
						tempData  = new DynamiclightData(i);
						frames.addElement(tempData);
						//put received data in DynamicLightData items
						if(slope_duration == 0){
							tempData.slopeStatus = true;
						}
						else{
							tempData.slopeStatus = false;
						}
						tempData.brightness = brightness;
						tempData.ledStatus = ledstatus;
						//restore combined frames
						if(slope_duration != 0){
							tempData.duration = slope_duration;
							tempData.combinedDiff =slope_duration;

							// A slope field that differs from the duration is a merged pair. Slope
							// 300 with duration 500 restores a held 300 marked -1 and a sloped 200
							// marked 1 with combinedDiff 500, so CombineAll and WriteFrames can
							// rebuild the same line.
							if(slope_duration != duration){
								tempData.isCombined = -1;
								tempData  = new DynamiclightData(i);
								frames.addElement(tempData);
								tempData.slopeStatus = true;
								tempData.brightness = brightness;
								tempData.ledStatus = ledstatus;
								tempData.frameNumber = i;
								tempData.combinedDiff = duration;
								tempData.duration = duration - slope_duration;
								tempData.isCombined = 1;
							}

						}
						else{
							tempData.duration = duration;
						}
						// After each line, tempData and frameNumber go back to the first frame.
						tempData = (DynamiclightData)frames.firstElement();
						frameNumber = 0;
					}
				}
			}
			patternFile.close(descriptor);
		}	
		catch(Exception ex) {
			// Any exception marks the file invalid; frames parsed before it stay in the list.
			fileSyntaxError = true;
			ex.printStackTrace();
		}
		// A file with no frame lines leaves the one default frame that the editor needs.
		if(frames.isEmpty()){
			resetVector();
		}
		// Runs even when the file was rejected, so the output names always follow infilename.
		createOutputFile(infilename);
	}

	public void deleteFile(String file) throws Exception{
		try{
			// Deletes only when File.exists returns a non-negative value. An
			// ArrayIndexOutOfBoundsException is printed and swallowed; other exceptions reach the
			// caller.
			if(File.exists(file) >= 0){
				File.delete(file);
			}
		}
		catch(ArrayIndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
	}

	public void deleteAllFiles() throws Exception{
		try{
			File patternFile = new File();
			// Deletes only the entries of patternDir that end in .dlp, each through deleteFile
			// using patternDir plus the listed name.
			String[] dir_array = patternFile.list(patternDir);

			int i = 0;
			for(i = 0;i< dir_array.length ;i++){
				if(dir_array[i].endsWith(".dlp")) {
					deleteFile(patternDir + dir_array[i]);
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException ex){
			ex.printStackTrace();
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		if(command.getCommandType() == Command.EXIT || command.getCommandType() == Command.SCREEN){
		}
	}
}
