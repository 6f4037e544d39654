/*
 * Inflates byte buffers in steps by forwarding every call to an inflater implementation that the
 * UtilFactory singleton makes at construction. This class adds no state or checks of its own, so
 * input buffering, call order and DataFormatException all come from that implementation.
 */
package danger.util;

import java.util.zip.DataFormatException;

/**
 * The Decompressor class provides an interface for incrementally
 * uncompressing byte buffers. All work is delegated to the inflater
 * implementation supplied by the UtilFactory.
 */

public class Decompressor
{

    /**
     * Set once in a constructor and never replaced; end is forwarded like any other call, so what
     * later calls do depends on the implementation.
     */
    InflaterImpl mInflaterImpl;

    public void setInput(byte b[], int off, int len) {
	mInflaterImpl.setInput(b,off,len);
    }

    public void setInput(byte b[]) {
	mInflaterImpl.setInput(b);
    }

    public int getRemaining() {
	return mInflaterImpl.getRemaining();
    }

    public boolean needsInput() {
	return mInflaterImpl.needsInput();
    }

    public boolean finished() {
	return mInflaterImpl.finished();
    }

    public int inflate(byte b[], int off, int len)
	throws DataFormatException {
	return mInflaterImpl.inflate(b,off,len);
    }

    public int inflate(byte b[]) throws DataFormatException {
	return mInflaterImpl.inflate(b);
    }

    public int getTotalIn() {
	return mInflaterImpl.getTotalIn();
    }

    public int getTotalOut() {
	return mInflaterImpl.getTotalOut();
    }

    public void reset() {
	mInflaterImpl.reset();
    }

    public void end() {
	mInflaterImpl.end();
    }

    /**
     * noHeader is handed to makeInflaterImpl unchanged.
     */
    public Decompressor(boolean noHeader) {
	mInflaterImpl=
	    UtilFactory.getFactory().makeInflaterImpl(noHeader);
    }

    public Decompressor() {
	mInflaterImpl=
	    UtilFactory.getFactory().makeInflaterImpl();
    }

}
