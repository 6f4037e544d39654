package danger.io;

import java.io.IOException;

/**
 * An object that can be written to and read back from an object stream: service objects, settings
 * values and the records of the stores. The class ID selects the class on the receiving side
 * (see NetworkObject.makeObject) and the class version travels with the data, so that a reader can
 * handle older layouts.
 */
public interface Storable
{
	/**
	 * Returns the class ID that identifies this kind of object on the wire.
	 */
	int getClassID();

	/**
	 * Returns the version of the layout that writeToStream writes.
	 */
	int getClassVersion();

	/**
	 * Writes the body of this object, without any header.
	 */
	void writeToStream(ObjectOutputStream out) throws IOException;

	/**
	 * Reads the body of this object, written in the layout of the given class version.
	 */
	void readFromStream(ObjectInputStream in, int version) throws IOException;
}
