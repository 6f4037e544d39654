package danger.ui;

/**
   
   This is an abstract class - that is, you can't create one of these objects
   directly - you have to subclass it.

*/

public abstract class Pen
{
		public abstract Pen clonePen();
		
		public abstract void drawPoint(int x, int y);
		
		public abstract void drawLine(int x1, int y1, int x2, int y2);
		
		public abstract void drawRect(int x1, int y1, int x2, int y2);
		
		public abstract void fillRect(int x1, int y1, int x2, int y2);
		
		public abstract void drawOval(int x1, int y1, int x2, int y2);
		
		public abstract void fillOval(int x1, int y1, int x2, int y2);
		
		public abstract int drawChar(int x, int y, char c);

		public abstract int drawText(int x, int y, String s);
    
		public int drawText(int x, int y, String s, int
												offset, int length) {
				return drawText(x, y, s.substring(offset, offset + length));
    		}
		
		public int drawText(int x, int y, byte[] b, int
												offset, int length) {
				return drawText(x, y, new String(b, offset, length));
    		}
		
		public int drawText(int x, int y, char[] c, int
												offset, int length) {
				return drawText(x, y, new String(c, offset, length));
    		}
		
		
		public abstract void drawBitmap(int x, int y, Bitmap bm);
		
		public abstract void drawBitmap(int destx, int desty, Bitmap bm, int left,
													 int top, int right, int bottom);
		
		public void drawBitmap(int destx, int desty, Bitmap bm, Rect srcRect)
		{
				drawBitmap(destx, desty, bm, srcRect.left, srcRect.top,
									 srcRect.right, srcRect.bottom);
		}

		public abstract void drawBitmap(int destx, int desty, Bitmap bm, boolean reverse);
		
		public abstract void drawBitmap(int destx, int desty, Bitmap bm, int maskx,
													 Bitmap maskBitmap, int masky);
		
		public abstract void drawRoundRect(int l, int t, int r, int b, int rx, int ry);
		
		public abstract void fillRoundRect(int l, int t, int r, int b, int rx, int ry);
		
		public void drawRect(Rect r)
		{
				drawRect(r.left,r.top,r.right,r.bottom);
		}

		public void fillRect(Rect r)
		{
				fillRect(r.left,r.top,r.right,r.bottom);
		}
		
		public void drawOval(Rect r)
		{
				drawOval(r.left,r.top,r.right,r.bottom);
		}

		public void fillOval(Rect r)
		{
				fillOval(r.left,r.top,r.right,r.bottom);
		}
		
		public void drawRoundRect(Rect r, int arcWidth, int arcHeight)
		{
				drawRoundRect(r.left,r.top,r.right,r.bottom,
											arcWidth, arcHeight); 
		}
	
		public void fillRoundRect(Rect r, int arcWidth, int arcHeight)
		{
				fillRoundRect(r.left,r.top,r.right,r.bottom,
											arcWidth, arcHeight); 
		}
	
		public abstract void drawPoly(int x[], int y[]);
	
		public abstract void fillPoly(int x[], int y[]);
	
		public abstract void offset(int deltaX, int deltaY);
	
		public abstract Rect getClipGlobal();
	
		public abstract Rect getClip();
	
		public abstract void setColorAlpha(int antiquity);
	
		public void setColor(int argb) {
				// Forces the alpha byte to 0xff, e.g. 0x00336699 becomes 0xff336699.
				setColorAlpha(argb | 0xff000000);
		}
		
		public void setColor(int r, int g, int b) {
				// Packs as ARGB: (255, 128, 0) gives 0xFFFF8000.
				setColor(0xFF000000 | ((r&0xff)<<16) |
								 ((g&0xff)<<8) | (b&0xff)); 
		}
		
		public void setColor(int a, int r, int g, int b) {
				// This goes through setColorAlpha(int), which keeps the given alpha byte.
				setColorAlpha(((a&0xff)<<24) | ((r&0xff)<<16) | 
								 ((g&0xff)<<8) | (b&0xff)); 
		}
		
		public void setColor(Color c) {
				setColor(c.toPacked());
		}
		
		public abstract int getColor();

		// set the outline color for drawing text
		public abstract void setTextOutlineColor(int argb);
		
		public void setTextOutlineColor(int r, int g, int b) {
				setTextOutlineColor(0xFF000000 | ((r&0xff)<<16) |
														((g&0xff)<<8) | (b&0xff)); 
		}
		
		public void setTextOutlineColor(Color c) {
				setTextOutlineColor(c.toPacked());
		}
		
		public abstract int getTextOutlineColor();
	
		public abstract void setFont(Font font);
	
		public abstract Font getFont();

		public abstract void setSize(int h, int v);
	
		public abstract void setClipGlobal(int l, int t, int r, int b);
	
		/**
       Returns true if the current clip region is empty.
       The base implementation always returns false.
    */
		public boolean isClipEmpty() {
				return false;
		}
		
		// set the  clip with coordinates relative to the current coordinate system
		public void setClip(int l, int t, int r, int b) {
				// Converts local coordinates to global by adding the current origin.
				int top = getTop(), left = getLeft();
				setClipGlobal(left+l,top+t, left+r, top+b);
		}
	
		protected abstract int getTop();
	
		protected abstract int getLeft();
	
		public abstract void getVisibleRect(Rect r);
	
		public abstract int getVisibleTop();
	
		public abstract int getVisibleBottom();
	
		protected abstract void copy(Pen srcPen);

                /**
                 * Each saved state is a whole Pen. The stack and free list are singly linked
                 * through these two fields, so one object sits on at most one list.
                 */
                private Pen statestack;      // linked list of state 'objects' at the top of object
                private Pen freelist;        // linked list of available state 'objects'

	/**
	 * Saves the current state. A free-list entry is reused when available; otherwise a new one is
	 * cloned, so objects are created only when the free list is empty.
	 */
	public void push() {
			Pen p;
			
			if (freelist == null) {	
					p = clonePen();
					// A new state object must not carry a free-list link.
					p.freelist = null;
			} else {
					p = freelist;			// get the first one off the free list
					p.copy(this);			// copy this object into the state object
					freelist = p.freelist;
					p.freelist = null;			// clear the linked list pointer
			}
			
			// put this object at the top of the stack
			p.statestack = statestack;	// set the list pointer to the old 'stack'
			statestack = p;
	}
	
		/**
		 * Restores the most recently pushed state. Popping an empty stack raises UIException.
		 */
		public void pop()
		{
				try
				{
						Pen p;
						
						p = statestack;
						copy(p);		// copy the old object into this one
						statestack = p.statestack;
						p.statestack = null;
						
						// take the object off the statestack, and onto the free list
						p.freelist = freelist;
						freelist = p;
				} catch (NullPointerException e) {
						throw new UIException("Pen.Pop(): empty statestack");
				}
		}
		

	// returns maximum stack depth of this Pen
	public int maxStack() {
			Pen p = freelist;
			int i = 0;
			
			while (p != null) {
					i++;
					p = p.freelist;
			}
			for (p = statestack; p != null; p = p.statestack) {
					i++;
			}
			return i;
	}


	// pop the entire stack at once		
		public void popAll() {
				Pen p, lastState = null;        // get the first one
				
				p = statestack;
				
				while (p != null) {
						lastState = p;                          // remember last pen
						p = p.statestack;                       // but keep popping
				}
				// now "last" state is at the tail of the statestack
				statestack = null;                      // now there aint no statestack
				if (lastState != null) {
						copy(lastState);                        // copy in last state
				}
		}
};
