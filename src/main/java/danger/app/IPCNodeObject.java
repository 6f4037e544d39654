/*
 * Node that holds any object value together with the type code chosen by its caller.
 */
package danger.app;

class IPCNodeObject extends IPCNode
{
	Object obj;
	int type;

	int getType()
	{
		return type;
	}

	IPCNodeObject(String key, Object obj, int type)
	{
		super(key);
		this.obj = obj;
		this.type = type;
	}
}
