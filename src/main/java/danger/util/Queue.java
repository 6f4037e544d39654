package danger.util;

/**
 * A simple queue.  It stores any kind of Object, but items should
 * not be stored as null references, since a null return value from
 * pop(), peek(), getFirst() or get() means there was no item.
 * This is implemented using a LinkedList.
 * 
 * append() adds an item to the tail of the queue, push() adds one to
 * the head, and pop() removes items from the head.
 */
 
public class Queue
{
	/**
	 * Returns true if the queue is empty.
	 */
	 public boolean		isEmpty() { return (mQueue.size() == 0); }
	 
	/**
	 * Returns the size of the queue.
	 */
	 public int 		size() { return mQueue.size(); }
	 
	/**
	 * Clear all elements from the queue.
	 */
	 public void		clear() { mQueue.clear(); }
	 
	/**
	 * Put an item into the tail of the queue.
	 */
	 public void		append(Object o) { mQueue.add(o); }
	 
	/**
	 * Put an item into the head of the queue.
	 */
	 public void		push(Object o) { mQueue.addFirst(o); }
	 
	/**
	 * Reports but does not remove the item at the head of the queue.
	 * Returns null if the queue is empty.
	 */
	 public Object		peek() 
	 {
	 	// A stored null item would look the same as an empty queue.
	 	if (mQueue.size() == 0) return null; 
	 	else return mQueue.getFirst(); 
	}
	 
	/**
	 * Returns and removes the item at the head of the queue.
	 * Returns null if the queue is empty.
	 */
	 public Object		pop()
	 {
	 	if (mQueue.size() == 0) return null; 
	 	else return mQueue.removeFirst();	 	
	 }

	/**
	 * Reports but does not remove the first item in the queue.
	 * Returns null if the queue is empty.
	 */
	 public Object		getFirst() 
	 {
	 	// Same result as peek().
	 	if (mQueue.size() == 0) return null; 
	 	else return mQueue.getFirst(); 
	}

	/**
	 * Looks for an element in the queue.
	 * Returns the index of the item, or -1 if it isn't there.
	 */
	 public int			find(Object o)
	 {
	 	int si = mQueue.size();
	 	
	 	for (int i = 0; i < si; i++) {
	 		// Compares references with ==, so an equal but distinct object is not found.
	 		if (mQueue.get(i) == o) return i;
	 	}
	 		
	 	return -1;
	}
	
	/**
	 * Removes a specified item in the queue.
	 * Returns the result of the underlying list's remove().
	 */
	 public Object		remove(Object o)
	 {
	 	// Returns whatever the underlying list's remove() returns.
	 	return mQueue.remove(o);	 	
	 }
	 
	/**
	 * Gets the item at a specific queue index
	 * Returns null if the index is out of bound.
	 */
	 public Object		get(int i)
	 {
	 	// An out-of-range index yields null instead of throwing.
	 	if (i >= 0 && i < mQueue.size()) return mQueue.get(i); 
	 	else return null;
	}
	 

	/**
	 * The head of the queue is index 0.
	 */
	LinkedList		mQueue = new LinkedList();
}
