/*
 * Node of a circular doubly linked list. The no-argument constructor makes a self-linked sentinel,
 * chain inserts the node after another, and remove unlinks it.
 */
package danger.io;

 class DropBoxEntry
{
    Storable mObject;
    
    DropBoxEntry mNext;
    DropBoxEntry mPrev;
    
    DropBoxEntry( Storable object ) { mObject = object; }
    DropBoxEntry() { mNext = mPrev = this; }
    
    void chain( DropBoxEntry previous )
    {
        mPrev = previous;
        mNext = mPrev.mNext;
        mNext.mPrev = this;
        mPrev.mNext = this;
    }
    
    void remove()
    {
        mNext.mPrev = mPrev;
        mPrev.mNext = mNext;
    }

}
