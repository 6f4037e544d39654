/*
 * Keeps one state entry per volume class id in a static vector that initialize creates. Until
 * initialize runs, lookups find nothing, the getters return defaults, and the setters change no
 * entry. Setters update the entry, push the level to AudioManager and send a volume-changed event.
 * Class 0 is the master: getVolume scales each class by the master level and returns 0 when either
 * one is muted.
 */
package danger.audio;

import danger.ui.EventManager;
import danger.util.DEBUG;

import java.util.Vector;

/**VolumeManager maintains the master volume and the volume and mute
	state of each volume class.*/
public class VolumeManager
{
	private static final int kVolumeClasses = 9;

	private static Vector sVolumePool = null;

	public static void initialize()
	{
		//default everything as if the device had just been reset from the factory
		sVolumePool = new Vector(kVolumeClasses);
		synchronized (sVolumePool)
		{
			sVolumePool.addElement(new VolumeState(0, 100));//master
			sVolumePool.addElement(new VolumeState(3, 100));
			sVolumePool.addElement(new VolumeState(1, 100));//foreground
			sVolumePool.addElement(new VolumeState(2, 100));//background
			sVolumePool.addElement(new VolumeState(4, 40));//system
			sVolumePool.addElement(new VolumeState(5, 40));//keys
			sVolumePool.addElement(new VolumeState(7, 100));//buzzer
			sVolumePool.addElement(new VolumeState(8, 100));//flash
			sVolumePool.addElement(new VolumeState(6, 100));
		}
	}

	public static void displayState()
	{
		DEBUG.p("#### VolumeManager state ####");
		DEBUG.p("\tkMaster muted: " + isMuted(0));
		DEBUG.p("\tkMaster volume " + getVolume(0));

		DEBUG.p("\tkForeground muted: " + isMuted(1));
		DEBUG.p("\tkForeground volume " + getVolume(1));

		DEBUG.p("\tkBackground muted: " + isMuted(2));
		DEBUG.p("\tkBackground volume " + getVolume(2));

		DEBUG.p("\tkSystem muted: " + isMuted(4));
		DEBUG.p("\tkSystem volume " + getVolume(4));

		DEBUG.p("\tkKeys muted: " + isMuted(5));
		DEBUG.p("\tkKeys volume " + getVolume(5));

		DEBUG.p("\tkFlash muted: " + isMuted(8));
		DEBUG.p("\tkBuzzer muted: " + isMuted(7));
	}

	public static void resetDefaults()
	{
		setVolume(0, 100);

		setVolume(3, 100);
		setVolume(1, 100);
		setVolume(2, 100);
		setVolume(4, 40);
		setVolume(5, 40);
		setVolume(7, 100);
		setVolume(8, 100);
		setVolume(6, 100);

		setMute(0, false);

		setMute(3, false);
		setMute(1, false);
		setMute(2, false);
		setMute(4, false);
		setMute(5, false);
		setMute(7, false);
		setMute(8, false);
		setMute(6, false);
	}

	private static final int pGetSizeOfVolumePool()
	{
		if(sVolumePool != null)
		{
			synchronized(sVolumePool)
			{
				return sVolumePool.size();
			}
		}
		else
		{
			return 0;
		}
	}


	private static final VolumeState pGetVolumeStateFromIndex(int i)
	{
		if(sVolumePool != null)
		{
			synchronized(sVolumePool)
			{
				// pGetSizeOfVolumePool locks the same vector again; Java monitors are reentrant,
				// so this call does not block.
				if(i >= pGetSizeOfVolumePool()) return null;

				return (VolumeState)sVolumePool.elementAt(i);
			}
		}
		else
		{
			return null;
		}
	}


	private static final VolumeState pGetVolumeState(int id)
	{
		int size = pGetSizeOfVolumePool();
		for(int i = 0; i < size; i++)
		{
			VolumeState e = pGetVolumeStateFromIndex(i);
			if(e != null)
			{
				if(e.mIDClass == id)
				{
					return e;
				}
			}
		}
		return null;
	}


	static int pGetVolume(int id)
	{
		VolumeState e = pGetVolumeState(id);
		if(e != null)
		{
			return e.mLevel;
		}
		return 100;//default volume for an unknown class
	}


	static void pSetVolume(int id, int volume)
	{
		VolumeState e = pGetVolumeState(id);
		if(e != null)
		{
			e.mLevel = volume;
			AudioManager.setVolume(id, volume);
		}
		// The event is sent even when the id matches no entry and nothing changed.
		EventManager.sendVolumeChangedEvent();
	}

	public static void setVolume(int id, int volume)
	{
		pSetVolume(id, volume);
	}


	public static int getVolume(int id, boolean raw)
	{
		int level = 0;
		if(raw)
		{
			return pGetVolume(id);
		}
		if(!isMuted(0) && !isMuted(id))
		{
			//scaled by the master volume
			level = (pGetVolume(0) * (pGetVolume(id)) / 100);
		}

		if(AudioManager.getDebugLevel() > 1)
		{
			DEBUG.p("AUDIO:GetVolume " + id + " = " + pGetVolume(id) +
						", " + level);
		}

		return level;
	}


	public static int getVolume(int id)
	{
		return getVolume(id, false);
	}


	public static boolean isMuted(int id)
	{
		VolumeState e = pGetVolumeState(id);
		if(e != null)
		{
			return e.mMuted;
		}
		return false;
	}


	public static void setMute(int id, boolean mute)
	{
		VolumeState e = pGetVolumeState(id);
		if(e != null)
		{
			e.mMuted = mute;
			if(AudioManager.getDebugLevel() > 1)
			{
				DEBUG.p("VolumeManager.SetMute " + id + ' ' + mute);
			}
			// Pushes the effective level from getVolume, so muting sends 0 and unmuting sends the
			// master-scaled level.
			AudioManager.setVolume(id, getVolume(id));
			EventManager.sendVolumeChangedEvent();
		}
	}


	public static void mute(int id)
	{
		setMute(id, true);
	}


	public static void unmute(int id)
	{
		setMute(id, false);
	}
}
