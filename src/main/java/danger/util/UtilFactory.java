package danger.util;

/** UtilFactory
 *
 * This class creates the implementation objects behind the utility wrapper
 * classes (the inflater behind Decompressor), so that the implementation in
 * use is chosen at runtime by the installed factory.
 */
public abstract class UtilFactory
{
	/** UtilFactory.getFactory
	 *
	 * This method returns the installed UtilFactory, or null before installFactory runs.
	 */
	public static UtilFactory getFactory()
	{
		return sFactory;
	}

	/**
	 * An inflater for zlib data, or for raw deflate data without header and checksum when noHeader
	 * is true.
	 */
	public abstract InflaterImpl makeInflaterImpl(boolean noHeader);

	/**
	 * An inflater for zlib data (with header).
	 */
	public abstract InflaterImpl makeInflaterImpl();

	/** UtilFactory.installFactory
	 *
	 * This method installs the UtilFactory returned by getFactory. Objects already built keep
	 * their implementations.
	 */
	public static void installFactory(UtilFactory factory)
	{
		sFactory = factory;
	}

	private static UtilFactory sFactory;
}
