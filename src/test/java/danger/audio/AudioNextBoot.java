package danger.audio;

import danger.system.TestSystem;

/**
 * The next boot in the data folder an earlier boot used (danger.data.dir), run in a JVM of its
 * own by AudioJobsTest: prints what the new boot found as lines "NEXTBOOT key value".
 */
public class AudioNextBoot
{
	public static void main(String[] args)
	{
		TestSystem.boot();
		RingToneObject ring = ToneGallery.getDefaultCallRingTone();
		System.out.println("NEXTBOOT ring " + ToneGallery.getNameFromID(ring.getID()));
		System.out.println("NEXTBOOT profile " + ProfileGallery.getCurrent().getName());
		System.out.println("NEXTBOOT foreground " + VolumeManager.getVolume(1, true));
		System.exit(0);
	}
}
