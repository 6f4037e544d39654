/*
 * Node that holds an int value. getType gives IPCMessage.kValueInt.
 */
package danger.app;

class IPCNodeInteger extends IPCNode
{
	int atom;

	int getType()
	{
		return IPCMessage.kValueInt;
	}

	IPCNodeInteger(String key, int atom)
	{
		super(key);
		this.atom = atom;
	}
}
