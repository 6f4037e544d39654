package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.util.DEBUG;
import danger.util.Queue;

/**
 * Singleton listener with its own dispatcher thread. add() and stop(Tone) only post events, so
 * loading, starting and stopping tones all run on that thread.
 */
public class ToneManager extends Listener
{
	static ToneManager sMe = null;

	static Queue sTonesPlayed;//tones that have been started and are waiting to finish
	static Dispatcher sDispatcher = null;
	static Thread sThread = null;

	private static final int kEvent_LoadToneAndPlay = 1000;
	private static final int kEvent_StopTone = 1001;

	public static void initializeFromSysApp()
	{
		DEBUG.p("AUDIO:ToneManager.Initialize");
		// sDispatcher is assigned in the constructor, so later calls create no second dispatcher
		// or thread.
		if(sDispatcher == null)
		{
			sMe = new ToneManager();
		}
	}

	static Timer sTimer = null;
	static private final void startTimer()
	{
		// The timer is created once and reused. After stopTimer() it is restarted, not rebuilt.
		if(sTimer == null)
		{
			sTimer = new Timer(300, true/*repeat*/, sMe);
		}
		if(sTimer != null)
		{
			sTimer.start();
		}
	}

	static private final void stopTimer()
	{
		if(sTimer != null)
		{
			sTimer.stop();
		}
	}


	public static void add(Tone toneToAdd)
	{
		// Calls made before initializeFromSysApp are dropped silently.
		if(sDispatcher == null) return;

		if(toneToAdd != null)
		{
			// Each request gets its own ControlTone, which carries the mute flags for that
			// playback.
			sDispatcher.sendEvent(new Event(kEvent_LoadToneAndPlay, 0/*i*/, 0/*l*/, new ControlTone(toneToAdd)));
		}
	}

	public static void stop(Tone toneToStop)
	{
		if(sDispatcher == null) return;

		if(toneToStop != null)
		{
			sDispatcher.sendEvent(new Event(kEvent_StopTone, 0/*i*/, 0/*l*/, new ControlTone(toneToStop)));
		}
	}

	/**
	 * Runs on the caller's thread, not the dispatcher. sTonesPlayed exists only after
	 * initializeFromSysApp. Tones removed here get the same master re-mute that timer ticks
	 * apply.
	 */
	public static void stop()
	{
		ControlTone ct;
		synchronized(sTonesPlayed)
		{
			while((ct = (ControlTone)sTonesPlayed.getFirst()) != null)
			{
				ct.mTone.stop();
				sTonesPlayed.pop();
				if(ct.mMuteAfterPlay)
				{
					ct.mMuteAfterPlay = false;
					if(!VolumeManager.isMuted(0))//master
					{
						VolumeManager.mute(0);
					}
				}
			}
		}
	}

	public static void displayState()
	{
		ControlTone ct = (ControlTone)sTonesPlayed.getFirst();
		if(ct != null)
		{
			DEBUG.p("ControlTone.mMuteAfterPlay "+(ct.mMuteAfterPlay ? "TRUE" : "FALSE"));
			ct.mTone.displayState();
		}
	}


	/*
		Runs on the ToneManager dispatcher thread: polls played tones on timer ticks,
		loads and plays new tones and stops tones on request.
	*/
	public boolean receiveEvent(Event event)
	{
		if(event.type == -33)//timer tick: polling to take finished tones off the queue
		{
			synchronized(sTonesPlayed)
			{
				// Only the head of the queue is checked, so at most one finished tone leaves per
				// 300 ms tick. A finished tone behind a still-playing one waits.
				if(!sTonesPlayed.isEmpty())
				{
					ControlTone ct = (ControlTone)sTonesPlayed.getFirst();
					if(ct != null)
					{//it may not have started yet
						if(ct.mTone.isDone())
						{
							sTonesPlayed.pop();
							// Puts back the master mute that was lifted when this tone started.
							if(ct.mMuteAfterPlay)
							{
								ct.mMuteAfterPlay = false;
								if(!VolumeManager.isMuted(0))//master
								{
									VolumeManager.mute(0);
								}
								Tools.debugPrint("AUDIO::mute, tone done");
							}
							if(ct.mMuteMic)
							{
								ct.mMuteMic = false;
								Tools.debugPrint("AUDIO::Unmute mic");
							}
						}
						else
						{
							Tools.debugPrint("AUDIO::tone still playing...");
						}
					}
					else
					{
						Tools.debugPrint("AUDIO::tone null, popping off stack");
						sTonesPlayed.pop();
					}
				}
				else //nothing left to poll
				{
					// The timer stops once the queue is empty. The next played tone restarts it.
					stopTimer();
				}
			}
			return true;
		}
		else if(event.type == kEvent_LoadToneAndPlay)
		{
			ControlTone ct = (ControlTone)event.argument;
			if(ct != null)
			{
				boolean play = true;
				// Loaded before its class and buzzer or flasher are queried.
				ct.mTone.load(true);//load the tone first
				ct.mMuteAfterPlay = false;
				ct.mMuteMic = false;

				int toneClass = ct.mTone.getToneClass();
				if(Tools.isPhoneActive() && ((toneClass & 0x40) != 0))//class flag: mute mic
				{
					Tools.debugPrint("AUDIO::Mute mic");
					ct.mMuteMic = true;
				}

				// With master muted, a tone carrying flag 0x20 unmutes master and is marked for
				// re-muting when done. A tone without buzzer and flasher is neither started nor
				// queued. A tone with either one still plays.
				if(VolumeManager.isMuted(0))//master
				{
					if((toneClass & 0x20) != 0)//class flag: unmute speaker
					{
						VolumeManager.unmute(0);
						Tools.debugPrint("AUDIO::unmute because tone demands it");
						ct.mMuteAfterPlay = true;
					}
					else if((ct.mTone.hasBuzzer() == false) && (ct.mTone.hasFlasher() == false))
					{
						play = false;
					}
				}

				if(play)
				{
					ct.mTone.start();
					// Queued only after start, so the tick poll sees a tone that is already
					// playing.
					synchronized(sTonesPlayed)
					{
						sTonesPlayed.append(ct);
					}
					startTimer();
					Tools.debugPrint("AUDIO::Load and play tone");
				}
			}
			return true;
		}
		else if(event.type == kEvent_StopTone)
		{
			ControlTone ct = (ControlTone)event.argument;
			if(ct != null)
			{
				// Only stops playback. The entry leaves sTonesPlayed when a tick finds it done.
				ct.mTone.pStop();
			}
		}
		return false;
	}


	/**
	 * Assigns the static dispatcher, queue and thread. initializeFromSysApp is the only caller.
	 */
	private ToneManager()
	{
		sDispatcher = new Dispatcher();//own event queue
		sDispatcher.setDefaultListener(this);
		sTonesPlayed = new Queue();
		sThread = new Thread(sDispatcher, "ToneManager");
		sThread.start();
	}
}
