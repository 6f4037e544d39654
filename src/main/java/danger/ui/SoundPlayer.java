/*
 * Wraps a Sound for AudioPlayer, stopping it and reporting its playback position and length, each
 * multiplied by 100.
 */
package danger.ui;

import danger.audio.Sound;

class SoundPlayer extends AudioPlayer
{
	Sound mSound;

	void stop()
	{
		mSound.stop();
	} // stop()

	int getPosition()
	{
		return mSound.getPlaybackPosition() * 100;
	} // getPosition()


	int getLength()
	{
		return mSound.getPlaybackLength() * 100;
	} // getLength()


	SoundPlayer(Sound sound)
	{
		mSound = sound;
	} // SoundPlayer()

} // class SoundPlayer
