/*
 * Retransmission queue of Storable objects awaiting acknowledgement, numbered with 16-bit sequence
 * numbers that wrap. All its state is static, so every DropBox instance shares one queue: a
 * circular list behind a sentinel, the first entry's number and a count, from which each entry's
 * number follows by its position. add appends, ack drops entries up to a given number, and the
 * resend methods send the rest either straight to an output stream or through Service's write
 * list.
 */
package danger.io;

import danger.util.NETDEBUG;

 class DropBox
{
    public DropBox()
    {
    }

    void ack( short last ) 
    {
        // (short)(last - sequence) >= 0 survives wrap-around. E.g. with first 32767 and last
        // -32768: -32768 - 32767 = -65535, which as a short is 1, so the first entry counts as
        // acknowledged.
        while( mDummyHead.mNext != mDummyHead && (short)(last - mFirstSequence) >= 0 )
        {
            mDummyHead.mNext.remove();
            ++mFirstSequence;
            --mNumEntries;
        }
    }

    short add( Storable object )
    {
        DropBoxEntry newEntry = new DropBoxEntry( object );
        newEntry.chain( mDummyHead.mPrev );
        // New entries go at the tail, and the returned number is first plus the old count, e.g.
        // first 5 with 2 entries returns 7.
        return (short) (mFirstSequence + mNumEntries++);
    }
    
    void resend( ObjectOutputStream output )
            throws Exception
    {
        // Passing first - 1 skips nothing, so every queued entry is resent.
        resend( output, (short) (mFirstSequence - 1) );
    }
    
    void resend( ObjectOutputStream output, short last )
            throws Exception
    {
        short sequenceNum = mFirstSequence;
        DropBoxEntry current = mDummyHead.mNext;
        
        // skip over anything they've already acked
        while( current != mDummyHead && (short)(last - sequenceNum) >= 0 )
        {
            current = current.mNext;
            ++sequenceNum;
        }
        // Entries after the skipped ones are written with consecutive numbers, starting from the
        // first unacknowledged one.
        while( current != mDummyHead )
        {
            Storable object = current.mObject;
            output.writeSequencedObject( object, sequenceNum++ );
            current = current.mNext;
        }
    }
    
    void resend()
        throws Exception
    {
        resend( (short) (mFirstSequence - 1) );
    }
    
    void resend( short last )
        throws Exception
    {
        short sequenceNum = mFirstSequence;
        DropBoxEntry current = mDummyHead.mNext;
        
        // skip over anything they've already acked
        while( current != mDummyHead && (short)(last - sequenceNum) >= 0 )
        {
            current = current.mNext;
            ++sequenceNum;
        }
        // Same walk as in the stream version, except that the objects are queued on Service's
        // write list instead of written directly.
        while( current != mDummyHead )
        {
            Storable object = current.mObject;
            Service.addObjectToWriteList( object, sequenceNum++ );
            current = current.mNext;
        }
    }
    
    /**
     * Walks from the head while counting positions, and returns null when the number is not in the
     * queue.
     */
    Storable find( short lookingFor ) 
    {
        short sequence = mFirstSequence;
        DropBoxEntry entry = mDummyHead.mNext;
        while( entry != mDummyHead )
        {
            if( lookingFor == sequence )
            {
                return entry.mObject;
            }
            ++sequence;
            entry = entry.mNext;
        }
        return null;
    }

    /**
     * Entries are numbered by position, so this renumbers everything already queued.
     */
    void setFirstSequence( short sequence ) 
    {
        mFirstSequence = sequence;
    }

	/**
	 * For an empty queue this gives first - 1.
	 */
	short getLastSequence( ) 
	{
		return (short) (mFirstSequence + mNumEntries - 1);
	}

    /**
     * Debug listing that holds the sentinel's lock while walking the list.
     */
    final static void dump()
    {
        NETDEBUG.p("mFirstSequence = " + mFirstSequence);
        NETDEBUG.p("mNumEntries = " + mNumEntries);
        NETDEBUG.p("last sequence = " + (short) (mFirstSequence + mNumEntries - 1));
        synchronized ( mDummyHead )
        {
            short sequence = mFirstSequence;
            DropBoxEntry entry = mDummyHead.mNext;
            while( entry != mDummyHead )
            {
                NETDEBUG.p( "Entry " + sequence + ": " + NetworkObject.getName( entry.mObject.getClassID() ) );
                sequence++;
                entry = entry.mNext;
            }
        }
    }

    private static DropBoxEntry mDummyHead = new DropBoxEntry();

    private static short mFirstSequence;
    private static short mNumEntries;
}
