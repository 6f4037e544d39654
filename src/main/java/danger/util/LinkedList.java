package danger.util;

import java.util.NoSuchElementException;

/**
 * A doubly linked list of objects, used as a FIFO by Queue and the tone gallery. Not
 * synchronized: callers lock around it.
 */
public class LinkedList
{
	/**
	 * One link of the chain.
	 */
	private static final class Node
	{
		Object mItem;
		Node mPrev;
		Node mNext;

		Node(Object item)
		{
			mItem = item;
		}
	}

	private Node mHead;
	private Node mTail;
	private int mSize;

	/**
	 * Appends o at the end.
	 */
	public void add(Object o)
	{
		Node n = new Node(o);
		if (mTail == null)
		{
			mHead = n;
		}
		else
		{
			mTail.mNext = n;
			n.mPrev = mTail;
		}
		mTail = n;
		mSize++;
	}

	/**
	 * Inserts o at the front.
	 */
	public void addFirst(Object o)
	{
		Node n = new Node(o);
		if (mHead == null)
		{
			mTail = n;
		}
		else
		{
			mHead.mPrev = n;
			n.mNext = mHead;
		}
		mHead = n;
		mSize++;
	}

	public void clear()
	{
		mHead = null;
		mTail = null;
		mSize = 0;
	}

	public int size()
	{
		return mSize;
	}

	/**
	 * The element at index (0 = first); throws IndexOutOfBoundsException outside 0..size()-1.
	 */
	public Object get(int index)
	{
		if (index < 0 || index >= mSize)
			throw new IndexOutOfBoundsException("index " + index + ", size " + mSize);
		Node n = mHead;
		while (index-- > 0)
			n = n.mNext;
		return n.mItem;
	}

	/**
	 * The first element; throws NoSuchElementException when the list is empty.
	 */
	public Object getFirst()
	{
		if (mHead == null)
			throw new NoSuchElementException();
		return mHead.mItem;
	}

	/**
	 * Removes and returns the first element; throws NoSuchElementException when the list is
	 * empty.
	 */
	public Object removeFirst()
	{
		if (mHead == null)
			throw new NoSuchElementException();
		Node n = mHead;
		unlink(n);
		return n.mItem;
	}

	/**
	 * Removes the first element equal to o (or the first null for a null o). Returns the removed
	 * element, or null when none matched.
	 */
	public Object remove(Object o)
	{
		for (Node n = mHead; n != null; n = n.mNext)
		{
			if (o == null ? n.mItem == null : o.equals(n.mItem))
			{
				unlink(n);
				return n.mItem;
			}
		}
		return null;
	}

	private void unlink(Node n)
	{
		if (n.mPrev == null)
			mHead = n.mNext;
		else
			n.mPrev.mNext = n.mNext;
		if (n.mNext == null)
			mTail = n.mPrev;
		else
			n.mNext.mPrev = n.mPrev;
		n.mPrev = null;
		n.mNext = null;
		mSize--;
	}
}
