package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.ui.Screen;
import danger.ui.Window;
import danger.util.DEBUG;

/**	<b>PreviewTone</b>
  *
  * PreviewTone allows playback of a Tone before it is set as the <i>actual</i>
 * Tone to be played in a scenario like a user selecting a ringtone from a list. 
 * <p>
  * If PreviewTone.Loop.LOOP_IF_FOREGROUND is passed to play, the Tone is looped 
 * only if it is a foreground-class Tone. 
 **/

public class PreviewTone extends Listener {
	
	/**
	 * Event types handled by receiveEvent on the dispatcher thread. The timer tick arrives as -33.
	 */
	static final int kStart = 1000;
	static final int kStop = 1001;

	/** Polls for the end of the preview */
	static Timer 		sTimer;

	/** The Tone being previewed **/
	static Tone 		sPreviewTone;

	static Event 		sPreviewCallBackEvent;

    /** <b>Loop</b>
      *
      * External users of the PreviewTone must use one of these loop behaviors;
     **/
	public interface Loop {
		/** The Tone is not allowed to be looped **/
		static final int LOOP_OFF = 0;
		/** The Tone will be looped **/
		static final int LOOP_ON = 1;
		/** The Tone's default looping is used **/
		static final int LOOP_DEFAULT = 2;
		/** Only loop if the Tone is a foreground-class Tone **/
		static final int LOOP_IF_FOREGROUND = 3;
	}

    static Dispatcher sDispatcher;
    static Thread sThread;

    public static void play(RingToneObject ringtone, Event callback) {
        play(ringtone, callback, Loop.LOOP_DEFAULT);
    }

    /**
     * The first call creates the single instance, which starts the dispatcher thread and the poll
     * timer. A stop event is queued ahead of the start, so any earlier preview is destroyed first.
     * A null ringtone only stops.
     */
    public static void play(RingToneObject ringtone, Event callback, int loop) {
		if (AudioManager.getDebugLevel() > 0) {
			DEBUG.p("AUDIO:TonePreview.Play");
		}

        if (sDispatcher == null) {
            new PreviewTone();
        }

        stop();

		if((ringtone != null) && (sDispatcher != null)) {
			sDispatcher.sendEvent(new Event(kStart, 0, 0, new PreviewToneObject(ringtone, callback, loop)));
        }
	}

	/**
	 * Sends the tone current at call time. If that is null, the handler uses sPreviewTone at the
	 * time it handles the event.
	 */
	public static void stop() {
		if (AudioManager.getDebugLevel() > 0) {
			DEBUG.p("AUDIO:TonePreview.Stop");
		}

        if (sDispatcher != null) {
            sDispatcher.sendEvent(new Event(kStop, 0, 0, sPreviewTone));
        }
	}

	public static Tone getPreviewingRingTone() {
		if(sPreviewTone != null)
			return sPreviewTone;
		else 
			return null;
	}
	
	public static boolean isPreviewingRingTone() {
		if((sPreviewTone != null) && (!sPreviewTone.isDone()))
			return true;
		else 
			return false;
	}
	
	private static final void startTimer() {
	    if (sTimer != null)
            sTimer.start();
	}

	private static final void stopTimer() {
	    if (sTimer != null)
            sTimer.stop();
	}	

	/**
	 * Delivers the caller's event to the active app window, if there is one, and clears it either
	 * way, so it fires at most once.
	 */
	private static final void doCallback() {
        if (sPreviewCallBackEvent != null) {
            Window w = Screen.getActiveAppWindow();
            if (w != null) 
                w.getListener().sendEvent(sPreviewCallBackEvent);
            sPreviewCallBackEvent = null;
        }
	}

    public boolean receiveEvent(Event e) {
        synchronized (this) {
            switch (e.type) {
    	    case kStart:
    		{
                PreviewToneObject po = (PreviewToneObject) e.argument;

    			sPreviewTone = ToneGallery.getToneFromID(po.mObject.getID());

    			if (sPreviewTone != null) {
    				switch (po.mLoop) {
    					case Loop.LOOP_OFF:
    						sPreviewTone.setLoop(false);
    						break;	
    					case Loop.LOOP_ON:
    						sPreviewTone.setLoop(true);
    						break;	
    					case Loop.LOOP_DEFAULT:
    						sPreviewTone.setLoop(sPreviewTone.getDefaultLoop());
    						break;
    					// A non-foreground tone keeps whatever loop setting it already had.
    					case Loop.LOOP_IF_FOREGROUND:
    						int toneClass =  sPreviewTone.getToneClass();
    						// foreground class
    						if ((toneClass & 1) != 0) { 
    							sPreviewTone.setLoop(true);
    						}	
    						break;	
    				}
    				sPreviewTone.play(-1, po.mObject.getFilterFlags());
    				sPreviewCallBackEvent = po.mCallback;
    				startTimer();
    			}
            }
    		break;
    		case kStop:
    		{	// stop the given tone, or sPreviewTone if none was passed
    			Tone t = (Tone) e.argument;
    			if(t == null)
    				t = sPreviewTone;
    			if (t != null) {
    				t.destroy();
    				if (t == sPreviewTone)
    					sPreviewTone = null;
    				t = null;
    				doCallback();
    				
    			}
    		}
    		break;
    		// Once the preview finishes, queues a stop, which destroys the tone and fires the
    		// callback, then halts polling. A tick with no tone also halts polling, and the next
    		// start restarts it.
    		case -33 : // timer tick
            {
    			if(sPreviewTone != null){
    				if(sPreviewTone.isDone()){
    					stop();
    					stopTimer();
    				}
                }
    			else {
    				stopTimer();
    			}
    		}
    		break;
    		}
        }
		return true; // consume all messages here.
	}

	/**
	 * Private because it also fills the statics. Its 300 ms timer starts at once, and the first
	 * tick with no tone stops it again.
	 */
	private PreviewTone() {
        sDispatcher = new Dispatcher();
        sDispatcher.setDefaultListener(this);
        sTimer = new Timer(300, true, this);
        startTimer();

        sThread = new Thread(sDispatcher, "PreviewTone");
        sThread.start();
	}
}
