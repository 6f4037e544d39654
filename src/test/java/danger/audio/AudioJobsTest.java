/*
 * Drives the booted system's audio code and checks its effect on the DesktopAudio held in
 * AudioManager's private sImpl, mostly through that class's play log and per-class volumes.
 * console sends data to an "audio/..." command as an IPC message, and the tests poll for the
 * result because the command runs later. settle waits until a listener's dispatcher has worked
 * through its queue. The tests share the current profile, Preferences keys, mutes and the play
 * log. Tests that look for a play clear the log first, and most of them set back the default
 * profile and a tone quota of 30 in finally.
 */
package danger.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.internal.Date;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.system.SoundControlsWindow;
import danger.system.Strings;
import danger.system.TestSystem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.ToolkitTestApp;
import danger.ui.WindowManager;
import danger.util.ByteArray;

/**
 * The audio jobs on the booted system: tones and system sounds, the ring-tone gallery,
 * profiles, volume classes, DTMF and vibrate, the "audio/..." console commands.
 * What plays is read off the audio chip stand-in.
 */
public class AudioJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
	}

	/** The chip Boot installed. */
	static DesktopAudio chip() throws Exception
	{
		// The field is private, so it is read by reflection. The cast requires that boot installed
		// a DesktopAudio.
		Field f = AudioManager.class.getDeclaredField("sImpl");
		f.setAccessible(true);
		return (DesktopAudio) f.get(null);
	}

	static boolean played(String what)
	{
		// Matches on the start of a log entry, so "AUDIO play" also finds "AUDIO play sequence"
		// entries. playedWith further requires the detail inside that same entry.
		List log = DesktopAudio.getPlayLog();
		for (int i = 0; i < log.size(); i++)
			if (((String) log.get(i)).startsWith(what))
				return true;
		return false;
	}

	static boolean playedWith(String what, String detail)
	{
		List log = DesktopAudio.getPlayLog();
		for (int i = 0; i < log.size(); i++)
			if (((String) log.get(i)).startsWith(what) && ((String) log.get(i)).contains(detail))
				return true;
		return false;
	}

	static boolean waitPlayed(String what)
	{
		return TestSystem.waitFor(() -> played(what), 3000);
	}

	/** A short MIDI file whose track name is the title. */
	static byte[] midi(String title) throws Exception
	{
		// 96 ticks per quarter note: the note starts at tick 0 and ends at tick 24. Meta message
		// type 3 is the MIDI track name, which gives the installed tone its name.
		javax.sound.midi.Sequence s = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 96);
		Track t = s.createTrack();
		// ISO-8859-1 stores é as one byte, which the accented-name test depends on.
		byte[] name = title.getBytes("ISO-8859-1");
		t.add(new MidiEvent(new MetaMessage(3, name, name.length), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(s, 0, out);
		return out.toByteArray();
	}

	static void console(String command, String text)
	{
		console(command, text.getBytes());
	}

	static void console(String command, byte[] data)
	{
		IPCMessage msg = new IPCMessage();
		msg.addItem("usb_data", data);
		// The command must be found: a 0 result fails the test at once instead of letting a later
		// wait time out.
		assertTrue(Registrar.sendMessage(command, msg, null) != 0);
	}

	/** Waits until the listener's dispatcher has handled every event queued before this call. */
	static void settle(Listener listener) throws Exception
	{
		Field f = Listener.class.getDeclaredField("mDispatcher");
		f.setAccessible(true);
		CountDownLatch done = new CountDownLatch(1);
		Listener marker = new Listener()
		{
			public boolean receiveEvent(Event e)
			{
				done.countDown();
				return true;
			}
		};
		// The marker borrows the target's private dispatcher, so its event is queued behind every
		// event already queued there. When it runs, those events have been handled, as long as the
		// dispatcher keeps its order.
		f.set(marker, f.get(listener));
		marker.sendEvent(new Event(marker, 1));
		assertTrue(done.await(3, TimeUnit.SECONDS));
	}

	static int customToneID(String name)
	{
		// Custom tones are looked up by name in the import group. The tests treat a 0 result as
		// "not installed".
		return ToneGallery.getIDFromNameAndGroup(name, Strings.get(SystemStrings.kRsrc_ImportGroupName));
	}

	// ----------------------------------------------------------------- tones and system sounds

	@Test
	public void keyPressClicks()
	{
		ToolkitTestApp.start();
		ToolkitTestApp.run(() -> {
			ScreenWindow w = new ScreenWindow("Keys");
			w.show();
			return w;
		});
		// The log is cleared only after the window has settled, so sounds from showing it do not
		// count. An entry with class=5 is what this file takes as a key click.
		ToolkitTestApp.settle();
		DesktopAudio.clearPlayLog();
		TestSystem.type("k");
		assertTrue(TestSystem.waitFor(() -> playedWith("AUDIO play sequence", "class=5"), 3000));
	}

	@Test
	public void systemSoundPlaysAtGivenVolume()
	{
		DesktopAudio.clearPlayLog();
		// The volume argument appears in the log entry as volume=200.
		Meta.play(Meta.LID_CLOSE, 200);
		assertTrue(TestSystem.waitFor(() -> playedWith("AUDIO play sequence", "volume=200"), 3000));
	}

	@Test
	public void defaultRingPlays()
	{
		DesktopAudio.clearPlayLog();
		NotificationManager.notify(new RingToneObject());
		assertTrue("the default ring plays", waitPlayed("AUDIO play"));
	}

	// ----------------------------------------------------------------- profiles, DTMF and vibrate

	@Test
	public void profileSetsVolumeClasses() throws Exception
	{
		// Each profile sets per-class volumes: Loud gives 100, 100, 50, 40 for classes 1, 2, 4 and
		// 5; Soft gives 30, 20 and 0 for classes 1, 2 and 4; Mute gives 0 for classes 1 and 2; the
		// default profile gives 66 and 50 for classes 1 and 2.
		assertEquals(0, ProfileGallery.setCurrent(Strings.get(SystemStrings.kRsrc_ProfileLoud)));
		DesktopAudio chip = chip();
		assertEquals(100, chip.getClassVolume(1));
		assertEquals(100, chip.getClassVolume(2));
		assertEquals(50, chip.getClassVolume(4));
		assertEquals(40, chip.getClassVolume(5));
		assertEquals(0, ProfileGallery.setCurrent(Strings.get(SystemStrings.kRsrc_ProfileSoft)));
		assertEquals(30, chip.getClassVolume(1));
		assertEquals(20, chip.getClassVolume(2));
		assertEquals(0, chip.getClassVolume(4));
		assertEquals(0, ProfileGallery.setCurrent(Strings.get(SystemStrings.kRsrc_ProfileMute)));
		assertEquals(0, chip.getClassVolume(1));
		assertEquals(0, chip.getClassVolume(2));
		// Class 7 is the class the vibrate test mutes to stop the buzzer, so the Mute profile
		// leaves it on.
		assertFalse("mute still buzzes", VolumeManager.isMuted(7));
		assertEquals(0, ProfileGallery.setCurrent(Default.PROFILE));
		assertEquals(66, chip.getClassVolume(1));
		assertEquals(50, chip.getClassVolume(2));
		// An unknown name returns NOT_FOUND and leaves the current profile, here the default, in
		// place.
		assertEquals(ProfileGallery.Errors.NOT_FOUND, ProfileGallery.setCurrent("Loudest"));
		assertEquals(Default.PROFILE, ProfileGallery.getCurrent().getName());
	}

	@Test
	public void dialPadKeysPlayDTMF()
	{
		DesktopAudio.clearPlayLog();
		danger.internal.DialTextField field = new danger.internal.DialTextField();
		field.setDTMFFeedback(true);
		// eventKeyDown is called directly, so the tone is logged before the call returns and no
		// wait is needed.
		field.eventKeyDown('5', new danger.app.Event(null, EventType.EVENT_KEY_DOWN, '5', '5', 0));
		assertTrue(played("AUDIO dtmf 5"));
	}

	@Test
	public void vibrateFollowsBuzzerClass()
	{
		DesktopAudio.clearPlayLog();
		AudioManager.vibrate(200);
		assertTrue(played("AUDIO vibrate 200"));
		// Muting class 7 silences vibrate. It is unmuted in finally so that other tests still
		// buzz.
		VolumeManager.mute(7);
		try
		{
			DesktopAudio.clearPlayLog();
			AudioManager.vibrate(200);
			assertFalse(played("AUDIO vibrate"));
		}
		finally
		{
			VolumeManager.unmute(7);
		}
	}

	// ----------------------------------------------------------------- console commands

	@Test
	public void consoleSetsProfileAndMutes() throws Exception
	{
		// Console commands run asynchronously, so each result is polled. After the unmute, class 4
		// returns to 50, the Loud value.
		console("audio/profile", Strings.get(SystemStrings.kRsrc_ProfileLoud));
		assertTrue(TestSystem.waitFor(() -> ProfileGallery.getCurrent().getName().equals(Strings.get(SystemStrings.kRsrc_ProfileLoud)), 3000));
		console("audio/mute", "4");
		assertTrue(TestSystem.waitFor(() -> VolumeManager.isMuted(4), 3000));
		assertEquals(0, chip().getClassVolume(4));
		console("audio/unmute", "4");
		assertTrue(TestSystem.waitFor(() -> !VolumeManager.isMuted(4), 3000));
		assertEquals(50, chip().getClassVolume(4));
		ProfileGallery.setCurrent(Default.PROFILE);
	}

	// ----------------------------------------------------------------- sound controls and quiet hours

	@Test
	public void soundControlsFromBackAndMenuChooseProfile()
	{
		ProfileGallery.setCurrent(Default.PROFILE);
		// back pressed while the menu button and back itself are held
		TestSystem.send(EventType.EVENT_WIDGET_DOWN, EventType.DEVICE_BUTTON_BACK, 0, EventType.EVENT_MODIFIER_MENU_BUTTON | EventType.EVENT_MODIFIER_BACK_BUTTON);
		assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof SoundControlsWindow, 3000));
		DesktopAudio.clearPlayLog();
		// One wheel step from the default profile must land on Soft, the profile that the press
		// below selects.
		TestSystem.wheel(1);
		assertTrue("the highlighted profile previews", waitPlayed("AUDIO play"));
		TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
		assertTrue(TestSystem.waitFor(() -> ProfileGallery.getCurrent().getName().equals(Strings.get(SystemStrings.kRsrc_ProfileSoft)), 3000));
		assertTrue(TestSystem.waitFor(() -> !SoundControlsWindow.isActive(), 3000));
		ProfileGallery.setCurrent(Default.PROFILE);
	}

	@Test
	public void quietHoursSwitchProfileAtTheirAlarms()
	{
		int now = new Date().getTime();
		// The test is skipped in the last 10 seconds of the day, so that now + 4 cannot run past
		// the end of the day.
		Assume.assumeTrue(now < Date.kSecondsPerDay - 10);
		ProfileGallery.setCurrent(Default.PROFILE);
		Preferences.setStringValue("SWITCHTOPROFILE", Strings.get(SystemStrings.kRsrc_ProfileMute));
		Preferences.setStringValue("SWITCHBACKPROFILE", Strings.get(SystemStrings.kRsrc_ProfileLoud));
		Preferences.setBooleanValue("SWITCHTOENABLED", true);
		Preferences.setBooleanValue("SWITCHBACKENABLED", true);
		Preferences.setIntValue("SWITCHTOTIME", now + 2);
		Preferences.setIntValue("SWITCHBACKTIME", now + 4);
		// Reschedules the switch alarms from the values just stored: Mute 2 s from now and Loud 4
		// s from now. Each step allows 4 s.
		SysApp.resetMuteAlarms();
		try
		{
			assertTrue("quiet hours begin", TestSystem.waitFor(() -> ProfileGallery.getCurrent().getName().equals(Strings.get(SystemStrings.kRsrc_ProfileMute)), 4000));
			assertEquals(0, VolumeManager.getVolume(1, true));
			assertTrue("quiet hours end", TestSystem.waitFor(() -> ProfileGallery.getCurrent().getName().equals(Strings.get(SystemStrings.kRsrc_ProfileLoud)), 4000));
		}
		finally
		{
			Preferences.setBooleanValue("SWITCHTOENABLED", false);
			// Disabling and then resetting clears the alarms, so that none fires during a later
			// test.
			SysApp.resetMuteAlarms();
			ProfileGallery.setCurrent(Default.PROFILE);
		}
	}

	// ----------------------------------------------------------------- ring-tone gallery

	@Test
	public void installedToneJoinsGalleryPlaysAndDeletes() throws Exception
	{
		console("audio/install", midi("Lark"));
		assertTrue(TestSystem.waitFor(() -> customToneID("Lark") != 0, 3000));
		int id = customToneID("Lark");
		// Installed tones get ids below -2000.
		assertTrue(id < -2000);
		DesktopAudio.clearPlayLog();
		console("audio/start", String.valueOf(id));
		assertTrue(waitPlayed("AUDIO play sequence"));
		console("audio/delete", String.valueOf(id));
		assertTrue(TestSystem.waitFor(() -> ToneGallery.getToneFromID(id) == null, 3000));
	}

	@Test
	public void installedToneWithAnAccentedNameIsStoredWhole() throws Exception
	{
		console("audio/install", midi("Café"));
		assertTrue(TestSystem.waitFor(() -> customToneID("Café") != 0, 3000));
		Tone tone = ToneGallery.getToneFromID(customToneID("Café"));
		Field f = ToneGalleryStore.class.getDeclaredField("mToneSettingsStore");
		f.setAccessible(true);
		SettingsDB store = (SettingsDB) f.get(ToneGalleryStore.sInstance);
		try
		{
			// The stored record is read back under the tone's gallery id and rebuilt, so a name
			// cut short at the accent would show here.
			ToneRecordStore record = new ToneRecordStore(store.getBytes(ToneGallery.generateGalleryID(tone)));
			Tone kept = record.createTone();
			assertEquals("Café", kept.getName());
			assertEquals(tone.getProductID(), kept.getProductID());
			// A clone's fields are its own.
			int route = record.getToneRoute();
			((ToneRecordStore) record.clone()).setToneRoute(route + 1);
			assertEquals(route, record.getToneRoute());
		}
		finally
		{
			ToneGallery.remove(tone);
		}
	}

	@Test
	public void fullStoreAsksWhichToneToDelete() throws Exception
	{
		int installed = Preferences.getIntValue("max_tones_installed", 0);
		// A quota of one more than the installed count lets Robin in. Heron then overflows and
		// brings up the delete dialog, and it is not added until a tone has been chosen.
		Preferences.setIntValue("max_tones_allowed", installed + 1);
		try
		{
			console("audio/install", midi("Robin"));
			assertTrue(TestSystem.waitFor(() -> customToneID("Robin") != 0, 3000));
			console("audio/install", midi("Heron"));
			assertTrue("the delete dialog", TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof DeleteRingToneDialog, 3000));
			assertEquals(0, customToneID("Heron"));
			// Confirming deletes the highlighted tone, which the test expects to be Robin, and
			// Heron is then installed.
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue(TestSystem.waitFor(() -> customToneID("Robin") == 0 && customToneID("Heron") != 0, 3000));
		}
		finally
		{
			Preferences.setIntValue("max_tones_allowed", 30);
			ToneGallery.remove(customToneID("Heron"));
		}
	}

	@Test
	public void deleteWithNothingToDeleteLetsLaterAddsThrough() throws Exception
	{
		// With a quota of 0, the dialog has nothing to offer. Confirming must still close it, and
		// Gull is dropped; a later install under quota 30 must not be blocked by what was left
		// over.
		Preferences.setIntValue("max_tones_allowed", 0);
		try
		{
			console("audio/install", midi("Gull"));
			assertTrue(TestSystem.waitFor(() -> WindowManager.getActiveWindow() instanceof DeleteRingToneDialog, 3000));
			TestSystem.button(EventType.DEVICE_WHEEL_BUTTON, 0);
			assertTrue(TestSystem.waitFor(() -> !(WindowManager.getActiveWindow() instanceof DeleteRingToneDialog), 3000));
			Preferences.setIntValue("max_tones_allowed", 30);
			console("audio/install", midi("Tern"));
			assertTrue("a later add goes through", TestSystem.waitFor(() -> customToneID("Tern") != 0, 3000));
			assertEquals(0, customToneID("Gull"));
		}
		finally
		{
			Preferences.setIntValue("max_tones_allowed", 30);
			ToneGallery.remove(customToneID("Tern"));
		}
	}

	@Test
	public void restoredStoreSkipsACorruptRecord() throws Exception
	{
		int installed = Preferences.getIntValue("max_tones_installed", 0);
		Field f = ToneGalleryStore.class.getDeclaredField("mToneSettingsStore");
		f.setAccessible(true);
		SettingsDB store = (SettingsDB) f.get(ToneGalleryStore.sInstance);
		// -2990 lies below -2000, in the range of installed tones.
		Tone finch = new Tone(midi("Finch"), -2990, false, true, 100, 100, 7, 72, "Finch", Strings.get(SystemStrings.kRsrc_ImportGroupName));
		finch.setOrigin(1);
		byte[] good = finch.createToneRecordStore().toByteArray();
		// the product ID's length field (just before its text) says more bytes than the record has
		byte[] bad = good.clone();
		// The product ID is searched in a one-byte-per-character view, so its index is its byte
		// offset. The int 4 bytes before it is its length, which is overwritten with 1000.
		ByteArray.writeInt(bad, new String(good, "ISO-8859-1").lastIndexOf(finch.getProductID()) - 4, 1000);
		// one before and one after the good record, whichever way the store orders its keys
		store.setBytes("a-corrupt", bad);
		store.setBytes("b-finch", good);
		store.setBytes("c-corrupt", bad);
		try
		{
			// what the service's restore of the store sends
			ToneGalleryStore.sInstance.sendEvent(new Event(EventType.EVENT_DATASTORE_RESTORED));
			assertTrue(TestSystem.waitFor(() -> ToneGallery.getToneFromID(-2990) != null, 3000));
			// The merge goes on through the records after the first install; clean up after it.
			settle(ToneGalleryStore.sInstance);
		}
		finally
		{
			ToneGallery.remove(-2990);
			store.remove("a-corrupt");
			store.remove("b-finch");
			store.remove("c-corrupt");
			// The merge counts Finch as installed, so the count is put back.
			Preferences.setIntValue("max_tones_installed", installed);
		}
	}

	@Test
	public void ringToneAndProfileSurviveTheNextBoot() throws Exception
	{
		console("audio/install", midi("Wren"));
		assertTrue(TestSystem.waitFor(() -> customToneID("Wren") != 0, 3000));
		RingToneObject before = ToneGallery.getDefaultCallRingTone();
		ToneGallery.setDefaultCallRingTone(new RingToneObject(customToneID("Wren")));
		ProfileGallery.setCurrent(Strings.get(SystemStrings.kRsrc_ProfileSoft));
		try
		{
			// nextBoot runs AudioNextBoot as a separate boot. "foreground 30" is Soft's class-1
			// volume from the profile test.
			String found = TestSystem.nextBoot(AudioNextBoot.class);
			assertTrue(found, found.indexOf("NEXTBOOT ring Wren\n") >= 0);
			assertTrue(found, found.indexOf("NEXTBOOT profile " + Strings.get(SystemStrings.kRsrc_ProfileSoft) + "\n") >= 0);
			assertTrue(found, found.indexOf("NEXTBOOT foreground 30\n") >= 0);
		}
		finally
		{
			ToneGallery.setDefaultCallRingTone(before);
			ProfileGallery.setCurrent(Default.PROFILE);
			ToneGallery.remove(customToneID("Wren"));
		}
	}

	// ----------------------------------------------------------------- rules

	@Test
	public void quotaIsTheStoredLimitCappedAtAHundred()
	{
		int installed = Preferences.getIntValue("max_tones_installed", 0);
		try
		{
			// 101 is above the cap and falls back to 30. 100 is accepted, and there is space only
			// while fewer than 100 tones are installed: 99 passes and 100 does not.
			Preferences.setIntValue("max_tones_allowed", 101);
			assertEquals(30, ToneGallery.getMaxInstallableTones());
			Preferences.setIntValue("max_tones_allowed", 100);
			assertEquals(100, ToneGallery.getMaxInstallableTones());
			Preferences.setIntValue("max_tones_installed", 99);
			assertTrue(ToneGallery.isStoreSpaceAvailable());
			Preferences.setIntValue("max_tones_installed", 100);
			assertFalse(ToneGallery.isStoreSpaceAvailable());
		}
		finally
		{
			Preferences.setIntValue("max_tones_allowed", 30);
			Preferences.setIntValue("max_tones_installed", installed);
		}
	}

	@Test
	public void metaIdsResolveThroughTheirRows()
	{
		assertFalse(Meta.isMetaID(0x70000000));
		assertTrue(Meta.isMetaID(Meta.DEFAULT_SMS_RING));
		assertFalse(Meta.isMetaID(0x700000FA));
		assertEquals(AudioIDs.ID_SONG_TJingle, Meta.getToneFromID(Meta.DEFAULT_FOREGROUND).getResourceID());
		assertEquals(AudioIDs.ID_SONG_BlueFlute_B, Meta.getToneFromID(Meta.DEFAULT_BACKGROUND).getResourceID());
		assertEquals(AudioIDs.ID_VO_newMessage, Meta.getToneFromID(Meta.DEFAULT_SMS_RING).getResourceID());
		// A new RingToneObject resolves to the background song, and the default call ring resolves
		// to the foreground jingle.
		assertEquals(AudioIDs.ID_SONG_BlueFlute_B, Meta.getToneFromID(new RingToneObject().getID()).getResourceID());
		assertEquals(AudioIDs.ID_SONG_TJingle, Meta.getToneFromID(ToneGallery.getDefaultCallRingTone().getID()).getResourceID());
		// a Meta id with no row gives nothing; any other id is a gallery id
		assertEquals(null, Meta.getToneFromID(Meta.DIALOG_OPEN));
		assertEquals(AudioIDs.ID_UI_type1, Meta.getToneFromID(AudioIDs.ID_UI_type1).getResourceID());
	}

	@Test
	public void mutingTheKeyClickMutesItsVariantsAndSilencesIt()
	{
		// Muting the key click also mutes its space, delete and return variants, but not the
		// repeat click.
		Meta.muteID(Meta.FEEDBACK_KEY_ONCE);
		try
		{
			assertTrue(Meta.isIDMuted(Meta.FEEDBACK_SPACE_KEY_ONCE));
			assertTrue(Meta.isIDMuted(Meta.FEEDBACK_DELETE_KEY_ONCE));
			assertTrue(Meta.isIDMuted(Meta.FEEDBACK_RETURN_KEY_ONCE));
			assertFalse(Meta.isIDMuted(Meta.FEEDBACK_KEY_REPEAT));
			DesktopAudio.clearPlayLog();
			Meta.play(Meta.FEEDBACK_KEY_ONCE);
			Meta.play(Meta.FEEDBACK_RETURN_KEY_ONCE);
			Meta.play(Meta.BEEP_ACTION_FAIL);
			// BEEP_ACTION_FAIL is not muted and must play. Waiting for it first means the missing
			// class=5 entry is checked after the earlier plays have gone through.
			assertTrue(waitPlayed("AUDIO play"));
			assertFalse("muted clicks stay silent", playedWith("AUDIO play", "class=5"));
		}
		finally
		{
			Meta.unmuteID(Meta.FEEDBACK_KEY_ONCE);
		}
		assertFalse(Meta.isIDMuted(Meta.FEEDBACK_SPACE_KEY_ONCE));
		// Once unmuted, the space-key click resolves to the ID_UI_type1 tone again.
		assertEquals(AudioIDs.ID_UI_type1, Meta.getToneFromID(Meta.FEEDBACK_SPACE_KEY_ONCE).getResourceID());
	}

	@Test
	public void quietHoursRunFromStartUpToEnd()
	{
		Preferences.setBooleanValue("SWITCHTOENABLED", true);
		// With the weekly schedule off, only the two daily times count. Times are seconds after
		// midnight.
		Preferences.setBooleanValue("WEEKSCHEDENABLED", false);
		Date at = new Date();
		try
		{
			// past midnight: 22:00 to 07:00
			Preferences.setIntValue("SWITCHTOTIME", 22 * 3600);
			Preferences.setIntValue("SWITCHBACKTIME", 7 * 3600);
			at.setTime(22 * 3600);
			// Quiet hours include the start time and exclude the end time. 22:00 to 07:00 wraps
			// past midnight, so 22:00 and 03:00 fall inside it and 07:00 does not; 13:00 to 14:00
			// contains 13:00 but not 14:00 or 12:00.
			assertTrue(SysApp.isWithinScheduledMute(at));
			at.setTime(3 * 3600);
			assertTrue(SysApp.isWithinScheduledMute(at));
			at.setTime(7 * 3600);
			assertFalse(SysApp.isWithinScheduledMute(at));
			// within a day: 13:00 to 14:00
			Preferences.setIntValue("SWITCHTOTIME", 13 * 3600);
			Preferences.setIntValue("SWITCHBACKTIME", 14 * 3600);
			at.setTime(13 * 3600);
			assertTrue(SysApp.isWithinScheduledMute(at));
			at.setTime(14 * 3600);
			assertFalse(SysApp.isWithinScheduledMute(at));
			at.setTime(12 * 3600);
			assertFalse(SysApp.isWithinScheduledMute(at));
		}
		finally
		{
			Preferences.setBooleanValue("SWITCHTOENABLED", false);
			SysApp.resetMuteAlarms();
		}
	}
}
