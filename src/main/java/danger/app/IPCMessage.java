/*
 * Holds a keyed bag of typed values as a singly linked list of nodes, with the newest node first.
 * The addItem overloads push nodes, and the find methods walk the list by interned key and cast
 * the value. unflatten builds a message from a byte buffer made of a four-byte header and then
 * type-tagged records.
 */
package danger.app;

public final class IPCMessage
{
	public static final int kValueNotFound = 0;
	public static final int kValueInt = 1;
	public static final int kValueString = 3;
	public static final int kValueIntArray = 2;
	public static final int kValueStringArray = 4;
	public static final int kValueByteArray = 6;
	public static final int kValueMessage = 7;
	public static final int kValueMessageArray = 8;

	/**
	 * This is the head of the list. Because new items are pushed in front, a repeated key finds
	 * its most recently added value.
	 */
	IPCNode mNodes;

	public final void addItem(String key, int atom)
	{
		IPCNodeInteger newNode = new IPCNodeInteger(key, atom);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	public final void addItem(String key, int[] vector)
	{
		IPCNodeObject newNode = new IPCNodeObject(key, vector, 2);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	public final void addItem(String key, String string)
	{
		IPCNodeObject newNode = new IPCNodeObject(key, string, 3);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	public final void addItem(String key, String[] mstring)
	{
		IPCNodeObject newNode = new IPCNodeObject(key, mstring, 4);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	public final void addItem(String key, byte[] bytes)
	{
		IPCNodeObject newNode = new IPCNodeObject(key, bytes, 6);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	/**
	 * This overload skips adding the message to itself, so it cannot appear as one of its own
	 * direct items.
	 */
	public final void addItem(String key, IPCMessage message)
	{
		if (message != this)
		{
			IPCNodeObject newNode = new IPCNodeObject(key, message, 7);
			newNode.next = mNodes;
			mNodes = newNode;
		}
	}

	public final void addItem(String key, IPCMessage[] message)
	{
		IPCNodeObject newNode = new IPCNodeObject(key, message, 8);
		newNode.next = mNodes;
		mNodes = newNode;
	}

	/**
	 * Moves nodes rather than copying them. The source message is left empty, and its whole chain
	 * is spliced in front of this message's nodes.
	 */
	public final void addContents(IPCMessage message)
	{
		IPCNode oldNode = message.mNodes;
		message.mNodes = null;
		if (oldNode == null)
			return;
		IPCNode newNode;
		// Walks to the tail of the source chain so that it can be linked to the current head.
		for (newNode = oldNode; newNode.next != null; newNode = newNode.next);
		newNode.next = mNodes;
		mNodes = oldNode;
	}

	public final int findType(String key)
	{
		IPCNode node = findNode(key);
		if (node == null)
			return 0;
		return node.getType();
	}

	/**
	 * A missing key (a null node) or an item of another type (ClassCastException) is caught and
	 * yields 0, so a stored 0 and a missing key look the same. The other find methods return null
	 * in these cases.
	 */
	public final int findInt(String key)
	{
		try
		{
			return ((IPCNodeInteger)findNode(key)).atom;
		}
		catch (Throwable ex)
		{
			return 0;
		}
	}

	public final int[] findIntArray(String key)
	{
		try
		{
			return (int[])((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	public final String findString(String key)
	{
		try
		{
			return (String)((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	public final String[] findStringArray(String key)
	{
		try
		{
			return (String[])((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	public final byte[] findByteArray(String key)
	{
		try
		{
			return (byte[])((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	public final IPCMessage findMessage(String key)
	{
		try
		{
			return (IPCMessage)((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	public final IPCMessage[] findMessageArray(String key)
	{
		try
		{
			return (IPCMessage[])((IPCNodeObject)findNode(key)).obj;
		}
		catch (Throwable ex)
		{
			return null;
		}
	}

	final IPCNode findNode(String key)
	{
		// Node keys are interned when they are built, so interning here lets the loop compare keys
		// by identity. A null key throws from here.
		key = key.intern();
		for (IPCNode node = mNodes; node != null; node = node.next)
			if (key == node.key)
				return node;
		return null;
	}

	public final static IPCMessage unflatten(byte[] data)
	{
		int offset = 0;
		IPCMessage message = new IPCMessage();
		try
		{
			// The first four bytes must match a fixed header; otherwise the method returns null.
			if (data[0] != 73 || data[1] != 80 || data[2] != 67
					|| data[3] != 49)
				return null;
			for (offset += 4;;)
			{
				// A type byte of 0 ends the records.
				byte type = data[offset++];
				if (type == 0)
					break;
				// The record length is 24 bits, little-endian. For example, the bytes 05 00 00
				// give 5.
				int recordLen = data[offset++] & 0xff
						| (data[offset++] & 0xff) << 8
						| (data[offset++] & 0xff) << 16;
				int keyLen = 0;
				// The key is read up to a zero byte, which the offset also steps past.
				for (; data[offset++] != 0; ++keyLen);
				String key = new String(data, offset - keyLen - 1, keyLen);
				// The data length is the record length minus the key and its terminator. For
				// example, a record of 10 with key "ab" leaves 10-3 = 7.
				int dataLen = recordLen - (keyLen + 1);
				switch (type)
				{
					case 1: // '\001'
						// Reads four bytes as a little-endian int. This case moves the offset by 4
						// and does not use dataLen.
						int atom = data[offset++] & 0xff
							| data[offset++] << 8 & 0xff00
							| data[offset++] << 16 & 0xff0000
							| data[offset++] << 24 & 0xff000000;
						message.addItem(key, atom);
						break;

					case 2: // '\002'
						message.addItem(key, new String(data, offset, dataLen));
						offset += dataLen;
						break;

					case 3: // '\003'
						byte bytes[] = new byte[dataLen];
						System.arraycopy(data, offset, bytes, 0, dataLen);
						message.addItem(key, bytes);
						offset += dataLen;
						break;

					// Any unknown type byte, or any read past the end of the array (which is
					// caught below), makes the whole result null.
					default:
						return null;
				}
			}

		}
		catch (Throwable ex)
		{
			return null;
		}
		return message;
	}
}
