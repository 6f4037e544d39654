package danger.system;

/**
 * A file received or sent over OBEX: its name, MIME type and folder path (each null when unknown)
 * and its contents.
 */
public class ObexObject
{
	public String name;

	public String type;

	public String path;

	public byte[] data;
}
