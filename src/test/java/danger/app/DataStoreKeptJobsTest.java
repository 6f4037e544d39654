package danger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import danger.system.Hardware;
import danger.system.SysApp;
import danger.system.TestSystem;

/**
 * Data stores over a power off and a reboot, as the device's memory kept them: the next boot
 * finds a store with its autosync state, version, records, flags, UIDs and the deletes the
 * service has not acknowledged, ready to send again; after the clear-data-and-reboot path none
 * comes back.
 */
public class DataStoreKeptJobsTest
{
	@BeforeClass
	public static void boot()
	{
		assertTrue(TestSystem.boot());
	}

	@Test
	public void storeComesBackAfterPowerOffReadyToSendWhatTheServiceLacks() throws Exception
	{
		DataStore store = DataStore.createSharedDataStore("kept", true);
		store.setVersion(4);
		store.addRecord("confirmed".getBytes(), 0x10, 5);
		store.addRecord("local".getBytes());
		store.addRecord("sent".getBytes(), 0, 9);
		store.autoSyncWaitForConfirm(2, true);
		store.addRecord("deleted".getBytes(), 0, 7);
		store.removeRecord(3);
		TestSystem.sExitStatus = -1;
		Hardware.powerOff();
		assertEquals(0, TestSystem.sExitStatus);

		// the update sent but not confirmed is sent again, as a modified record
		assertEquals("NEXTBOOT shared:kept autosync 4 [5 16 confirmed, -1 0 local, 9 1 sent] deletes [7]\n",
				TestSystem.nextBoot(StoresNextBoot.class, "shared:kept"));
	}

	@Test
	public void noStoreComesBackAfterClearDataAndReboot() throws Exception
	{
		DataStore.createSharedDataStore("dropped", true).addRecord("x".getBytes(), 0, 3);
		TestSystem.sExitStatus = -1;
		SysApp.clearUserDataAndReboot();
		assertTrue(TestSystem.waitFor(() -> TestSystem.sExitStatus == 3, 10000));

		assertEquals("NEXTBOOT shared:dropped absent\n", TestSystem.nextBoot(StoresNextBoot.class, "shared:dropped"));
	}
}
