package torvitra;

/**
 * Class representing a single frame. An instance of it will hold the data of a
 * displayed frame.
 */

public class DynamiclightData {

	/**
	 * Bitmask of the LED states of this frame.
	 */
	public byte ledStatus;

	/**
	 * Whether or not its using a linear progression between the current set and
	 * the former set of LEDs.
	 */
	public boolean slopeStatus;

	/**
	 * The intensity of the phone LED.
	 */
	public int brightness;

	/**
	 * The duration time of the selected frame.
	 */
	public int duration;

	/**
	 * frameNumber indicates which number in the order of all frames of the
	 * selected frame is.
	 */
	public int frameNumber;

	/**
	 * isCombined indicates if the current frame is a member of a combination.
	 * The frames in a combination share the same number in this variable. If 0
	 * indicates that this frame is not combined.
	 */
	public int isCombined;

	/**
	 * For a combined frame it holds the difference in duration with the
	 * previous combined frame of the composition.
	 */
	public int combinedDiff;

	/**
	 * Constructs and initializes the DynamicLightData class variables. Actually
	 * just makes an 'empty' instance of the class and sets all variables to a
	 * default value.
	 * 
	 * @param frame
	 *            the framenumber that will be assigned to the created object.
	 */
	public DynamiclightData(int frame) {
		// These defaults must stay the same as in clearDynamiclightData. combinedDiff keeps Java's
		// default of 0.
		ledStatus = 0;
		slopeStatus = true;
		brightness = 100;
		duration = 100;
		frameNumber = frame;
		isCombined = 0;
	}

	/**
	 * Constructs and initializes the DynamicLightData class variables with the
	 * given values.
	 * 
	 * @param setLedStatus
	 *            the LED status for the created object.
	 * @param setSlopeStatus
	 *            the slope value for the created object.
	 * @param setBrightness
	 *            the brightness value for the created object.
	 * @param setDuration
	 *            the duration value for the created object.
	 */
	public DynamiclightData(byte setLedStatus, boolean setSlopeStatus, int setBrightness, int setDuration) {
		// frameNumber, isCombined and combinedDiff stay 0 here, so the frame counts as not
		// combined until set.
		ledStatus = setLedStatus;
		slopeStatus = setSlopeStatus;
		brightness = setBrightness;
		duration = setDuration;
	}

	/**
	 * Resets all variables to their default values and assigns the given
	 * frameNumber.
	 * 
	 * @param frame
	 *            the framenumber to be assigned to this object.
	 */
	public void clearDynamiclightData(int frame) {
		// combinedDiff is not reset here and keeps its previous value. A nonzero isCombined is
		// cleared to 0.
		ledStatus = 0;
		slopeStatus = true;
		brightness = 100;
		duration = 100;
		frameNumber = frame;
		isCombined = 0;
	}

}
