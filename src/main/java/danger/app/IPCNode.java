/*
 * Base list node for IPCMessage, with an interned key and a next link. Its getType gives 0.
 */
package danger.app;

class IPCNode
{
	IPCNode next;
	String key;

	int getType()
	{
		return 0;
	}

	IPCNode(String key)
	{
		this.key = key.intern();
	}
}
