/*
 * Adapts an audio Sequence to AudioPlayer by forwarding stop, position and length queries to it,
 * in microseconds.
 */
package danger.ui;

import danger.audio.Sequence;

class SequencePlayer extends AudioPlayer
{
  /**
   * Set only by the constructor; each method uses it without a null check.
   */
  Sequence	mSequence;

  void stop()
  {
    mSequence.stop();
  }
  
  int getPosition()
  {
    return mSequence.getMicrosecondPosition();
  }

  int getLength()
  {
    return mSequence.getMicrosecondLength();
  }
  
  SequencePlayer(Sequence seq)
  {
    mSequence = seq;
  }
}
