package danger.ui;

/*******************************************************************************
 * This abstract class provides a common interface for SequencePlayer and 
 * SoundPlayer.
 * 
 * @hide
 */ 
abstract class AudioPlayer
{
	/**
	 * AudioPreviewWindow divides both getPosition and getLength by 1000 and compares them, so they
	 * must use the same unit.
	 */
	abstract void stop();
	abstract int getPosition();
	abstract int getLength();	
}
