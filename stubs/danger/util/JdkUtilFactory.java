// Stand-in for the device VM's native utility factory: inflaters from java.util.zip.
package danger.util;

/**
 * Makes JdkInflaterImpl objects. Install with UtilFactory.installFactory(new JdkUtilFactory()).
 */
public class JdkUtilFactory extends UtilFactory
{
	public InflaterImpl makeInflaterImpl(boolean noHeader)
	{
		return new JdkInflaterImpl(noHeader);
	}

	public InflaterImpl makeInflaterImpl()
	{
		return new JdkInflaterImpl(false);
	}
}
