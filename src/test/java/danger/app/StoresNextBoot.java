package danger.app;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import danger.system.TestSystem;

/**
 * The next boot in the data folder an earlier boot used, run in a JVM of its own by
 * DataStoreKeptJobsTest: prints each named store as the boot found it, "NEXTBOOT name absent" or
 * "NEXTBOOT name autosync|plain version [uid flags data, ...] deletes [uids to send]".
 */
public class StoresNextBoot
{
	public static void main(String[] args) throws Exception
	{
		try
		{
			TestSystem.boot();
			for (String name : args)
			{
				DataStore store = DataStore._findDataStore(name);
				if (store == null)
				{
					System.out.println("NEXTBOOT " + name + " absent");
					continue;
				}
				List<String> records = new ArrayList<String>();
				for (int i = 0; i < store.getRecordCount(); i++)
					records.add(store.getRecordUID(i) + " " + store.getRecordFlags(i) + " " + new String(store.getRecordData(i)));
				int[] deletes = (int[])field(store, "mPendingUIDsForDelete");
				int count = (Integer)field(store, "mPendingUIDsForDeleteCount");
				System.out.println("NEXTBOOT " + name + (store.autoSync() ? " autosync " : " plain ") + store.getVersion()
						+ " " + records + " deletes " + Arrays.toString(deletes == null ? new int[0] : Arrays.copyOf(deletes, count)));
			}
		}
		finally
		{
			System.exit(0);
		}
	}

	private static Object field(DataStore store, String name) throws Exception
	{
		Field f = DataStore.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(store);
	}
}
