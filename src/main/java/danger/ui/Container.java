package danger.ui;

import danger.app.Event;

/***
* Simple container view, keeps a list of sub views. This view does not
* perform any tiling of itself, or autosizing, and intentionally does not
* act as a scroller.
*
* Containers themselves can be focusable.
*/
public class Container extends View {
    /**
     * Head of a singly linked child list chained through mNext. List order is paint order:
     * paintChildren draws a later child over an earlier one where they overlap.
     */
    View mChild;			//child view list, ptr to first view
    /**
     * Kept equal to the list length by addChild, addChildAt and removeChild. moveChildToIndex
     * relinks the list without changing it.
     */
    int mChildCount; //number of children
    View mFocused;                //a focused view?
    View mSaveFocus;
    Rect mImportantRect;
    /**
     * Shared scratch rects used by getBottomChild, paintChildren, reflowChildren and
     * snapToChildren. A method holding values in them must not call another of these on the same
     * container until it is done with them.
     */
    private Rect mTempA, mTempB;                //temp rects

    /***
    * Return the child with the specified id. The id here must be an id that
    * was assigned while this view was a child of a window object.
    *
    * @returns the child or null if not in the parent.
    */
    public View getChildWithID(int id)
    {
        // Requires mWindow: ids are looked up in the window's registry, then filtered to direct
        // children of this container.
        View ret = mWindow.getDescendantWithID(id);
        return ret != null && ret.mParent == this ? ret : null;
    }
    
    /***
    * Return the descendant with the specified id. The id here must be an id that
    * was assigned while this view was a child of a window object.
    *
    * @returns the descendant or null if not a descendant of this parent.
    */
    public View getDescendantWithID(int id)
    {
        // The walk starts at the found view's parent, so only strict descendants qualify and this
        // container itself is never returned.
        View ret = mWindow.getDescendantWithID(id);
        if (ret != null) {
            View parent = ret.mParent;
            while (parent != null) {
                if (parent == this) return ret;
                parent = parent.mParent;
            }
        }
        return null;
    }
 
    /***
    * Return the bottommost child of this view. The bottommost child will
    * be the view with the highest bottom edge.
    */
    public View getBottomChild()
    {
        // Returns null for an empty list. On equal bottoms the earlier child wins, since the test
        // is strict.
        View bottom = mChild;                        //best view
        View v = mChild;                                //iterator
        Rect best = mTempA, check = mTempB;
        while (v != null) {
            bottom.getFrame(best);
            v.getFrame(check);
            if (check.bottom > best.bottom) bottom = v;
            v = v.mNext;
        }
        return bottom;
    }
 
    /***
    * Return the first child in the list ("top" view).
    */
    public View getFirstChild() {return mChild;}
    
    /***
    * Return the last child in the list ("bottom" view).
    */
    public View getLastChild()
    {
        View v = mChild, last = null;
        while (v != null) {
            last = v;
            v = v.mNext;
        }
        return last;
    }
    
    /***
    * Return the nth child in the list ("top" view).
    */
    public View getChildAt(int index)
    {
        View v = mChild;
        // Negative indices and indices past the end both give null.
        if (index < 0) return null;
        while (v != null && index > 0) {
            v = v.mNext;
            index--;
        }
        return v;
    }
    
    /***
    * Return the index of a child.
    * @returns -1 if view not a child of this view.
    */
    public int getChildIndex(View view)
    {
        View v = mChild;
        int i = 0;
        while (v != null && v != view) {
            i++;
            v = v.mNext;
        }
        // Also -1 for null or for a view belonging to another container.
        return v == null ? -1 : i;
    }
    
    /***
    * Return the number of children in the container.
    */
    public int childCount() {return mChildCount;}
    
    /***
    * Add a child to end of list (bottom z-order), parent may
    * not be already set.
    */
    public void addChild(View v)
    {
        addChild(v, 0);
    }
    
    /***
    * Add a child to end of list (bottom z-order), parent may
    * not be already set. This interface allows the user to specify an ID which
    * can be used to retrieve the child when it is nested in other parent containers. The ID
    * argument should be &gt; 0 to function properly.
    */
    public void addChild(View v, int id)
    {
        if (v == null) throw new UIException("cannot add a null child");
        // A view belongs to at most one container and must be removed from its old parent first.
        if (v.mParent != null) throw new UIException("child may only have one parent");
        if (mChild != null) {                //insert at end of list
            View nd = mChild;
            while (nd.mNext != null) {
                if (nd.mNext == v) return;		//already on list
                nd = nd.mNext;
            }
            nd.mNext = v;
        } else mChild = v;
        ++mChildCount;
        v.mParent = this;
        // The window is passed down before invalidate and onAddedToParent, so the child already
        // sees it there.
        v.setWindow(mWindow);
        if (isVisible() && v.isVisible()) v.invalidate();
        v.onAddedToParent();
        if (mWindow != null) {
            mWindow.addToChildIDList(v, id);	//Register the child view with the window
        }
        else {
            // By the time this throws, the child is already linked, counted and notified.
            if (id > 0) throw new UIException("You must add the parent container to a window before calling addChild() with an id!");
        }
    }
    
    /***
    * Add a child to given z-order, parent may not be already
    * set. The indices are treated as if the child list changed.
    * For example, you have a view with three children: A, B and C.
    * You call addChildat(D,1). After adding, the list would become A, D, B, C.
    */
    public void addChildAt(View v, int index)
    {
        if (v == null) throw new UIException("cannot add a null child");
        if (v.mParent != null) throw new UIException("child may only have one parent");
        if (index < 0) throw new UIException("index cannot be negative");
        if (mChild == null) mChild = v;
        else {
            View nd = mChild;
            if (index == 0) {
                nd = mChild;
                mChild = v;
                v.mNext = nd;
            } else {
                nd = getChildAt(index-1);
                View prev = nd.mNext;
                nd.mNext = v;
                v.mNext = prev;
            }
        }
        ++mChildCount;
        v.mParent = this;
        v.setWindow(mWindow);
        if (isVisible() && v.isVisible()) v.invalidate();
        v.onAddedToParent();
        // Children added here are registered without an id.
        if (mWindow != null) mWindow.addToChildIDList(v);
    }
    
    /***
    * Removes a child from list. Removal from list does not imply
    * removal from memory.
    */
    public void removeChild(View v)
    {
        View nd = mChild;
        if (v == null) throw new UIException("cannot remove null child");
        if (v.mParent != this) throw new UIException("child is not ours");
        // The container, not the child, is invalidated, and before unlinking, so the area the
        // child covered gets repainted.
        if (isVisible() && v.isVisible()) invalidate();
        if (v != nd) {
            while (nd != null) {
                if (nd.mNext == v) {
                    nd.mNext = v.mNext;
                    break;
                }
                nd = nd.mNext;
            }
        } else mChild = mChild.mNext;
        --mChildCount;
        v.mParent = null;
        v.mWindow = null;
        v.mNext = null;
        // Without this, takeFocus could restore focus to a view that is no longer a child.
        if (v == mSaveFocus) mSaveFocus = null;
        if (v == mFocused) mFocused = null;
        v.onRemovedFromParent();
        if (mWindow != null) mWindow.removeChildFromIDList(v);
    }
    
    /***
    * Remove and release all child views.
    */
    public void removeAllChildren()
    {
        if (mChild != null) {
            /* Clear focus before removing the children */
            setFocusedChild(null);
            View nd = mChild, next;
            View end = mChild;
            while (nd != null) {
                // The next link is read before removeChild, which clears the removed view's mNext.
                next = nd.mNext;
                removeChild(nd);
                nd = next;
            }
        }
        mChild = null;
        mChildCount = 0;
    }
    
    /***
    * Move a child to another z-order, preserving all children
    * in relative z-order. You may only move children of the
    * same container using this method. If the child is not a
    * child of this container or if the index is bad, the child
    * will not be moved.
    */
    public void moveChildToIndex(View v, int index)
    {
        // v is unlinked first, so index counts positions in the list without v. For A, B, C,
        // moving A to 2 leaves B, C and then inserts after getChildAt(1) = C, giving B, C, A.
        if (v == null || v.mParent != this || index < 0 || index >= mChildCount) return;
        View nd = mChild;
        if (v != nd) {
            while (nd != null) {
                if (nd.mNext == v) {
                    nd.mNext = v.mNext;
                    break;
                }
                nd = nd.mNext;
            }
        } else mChild = mChild.mNext;
        // When v was the only child, the unlink empties the list and v is relinked as head.
        if (mChild == null) mChild = v;
        else {
            nd = mChild;
            if (index == 0) {
                nd = mChild;
                mChild = v;
                v.mNext = nd;
            } else {
                nd = getChildAt(index-1);
                View prev = nd.mNext;
                nd.mNext = v;
                v.mNext = prev;
            }
        }
    }
    
    /***
    * Shows all child views.
    */
    public void showAllChildren()
    {
        if (mChild != null) {
            View nd = mChild;
            while (nd != null) {
                nd.show();
                nd = nd.mNext;
            }
        }
    }
    
    /***
    * Hides all child views.
    */
    public void hideAllChildren()
    {
        if (mChild != null) {
            setFocusedChild(null);
            View nd = mChild;
            while (nd != null) {
                nd.hide();
                nd = nd.mNext;
            }
        }
    }
    
    /***
    * Paint container, only frame and children. Method fills
    * this view's bounds with background color if not invalid.
    * The method is called by the window object.
    */
    public void paint(Pen pen)
    {
        if (!isVisible()) return;
        if ((mState & 0x10) == 0) clear(pen);
        // Children are painted after the background so they appear on top of it.
        paintChildren(pen);
    }
    
    /***
    * Paint children.
    */
    public void paintChildren(Pen pen)
    {
        if (mChild != null) {
            View nd = mChild;
            Rect clip = mTempA;
            getBounds(clip);
            Rect inter = mTempB;
            while (nd != null) {
                if ((nd.mState & 1) != 0) {
                    nd.getFrame(inter);
                    // The child frame is in parent coordinates. Shifting it by this container's
                    // origin puts it in the same space as the bounds it is tested against, so
                    // children scrolled out of view are skipped.
                    inter.translate(mOriginX, mOriginY);
                    if (clip.intersects(inter)) {
                        // push and pop bracket the clip and offset so they do not carry over to
                        // the next sibling.
                        pen.push();
			pen.setClip(nd.mLeft, nd.mTop, nd.mLeft + nd.mWidth,
				nd.mTop + nd.mHeight);
			// The child paints in its own coordinates, shifted by its position plus its own
			// origin.
			pen.offset(nd.mLeft + nd.mOriginX, nd.mTop + nd.mOriginY);
                        nd.paint(pen);
                        if ((nd.mState & 0x20) != 0) {
                            pen.setColor(0xff0000);
                            pen.drawRect(0, 0, nd.mWidth, nd.mHeight);
                        }
                        pen.pop();
                    }
                }
                nd = nd.mNext;
            }
        }
    }
 
    /***
    * Receive event. Typically the container is a main container
    * in the window, so we first send it to the currently selected
    * child view. If the event is not handled there, it may be handled by
    * the view itself.
    */
    public boolean receiveEvent(Event event)
    {
        // Without a focused child, the event is reported as unhandled.
        return (mFocused != null) &&
                getFocusedChild().receiveEvent(event);
    }
    
    /***
    * Keyboard/pen button down event.
    */
    public boolean eventWidgetDown(int widget, Event event)
    {
        boolean ret = false;
        // The focused child sees the event first. Focus moves only when it declines; other widget
        // codes stay unhandled.
        if (mFocused != null) ret = mFocused.eventWidgetDown(widget, event); 
        if (!ret) {
            switch (widget) {
            case -8: case -7: case -1:
            {
                ret = advanceFocus();
                break;
            }
            case -6: case -5:
            {
                ret = reverseFocus();
                break;
            }
            }
        }
        return ret;
    }
    
    /***
    * Button up event. Unsigned for left/right.
    */
    public boolean eventWidgetUp(int widget, Event event)
    {
        boolean ret = false;
        if (mFocused != null) ret = getFocusedChild().eventWidgetUp(widget, event);
        /* switch focus event */
        if (!ret) {
            if (widget == -1) ret = reverseFocus();
        }
        return ret;
    }
    
    /***
    * Button held down event. Unsigned for left/right. Repeat occurs every half second.
    */
    public boolean eventWidgetHeld(int widget, Event event)
    {
        if (mFocused != null) return getFocusedChild().eventWidgetHeld(widget, event);
        return false;
    }
    
    /***
    * Shortcut event.
    */
    public boolean eventShortcut(char key)
    {
        if (mFocused != null) return getFocusedChild().eventShortcut(key);
        return false;
    }
    
    /***
    * Graffiti key down.
    */
    public boolean eventKeyDown(char key_param, Event event_param)
    {
        if (mFocused != null) return mFocused.eventKeyDown(key_param, event_param);
        return false;
    }
    
    /***
    * Graffiti key repeat.
    */
    public boolean eventKeyRepeat(char key_param, Event event_param)
    {
        boolean result = false;
        if (mFocused != null) 
                result = mFocused.eventKeyRepeat(key_param, event_param);
        return result;
    }
    
    /***
    * Graffiti key up.
    */
    public boolean eventKeyUp(char key_param, Event event_param)
    {
        if (mFocused != null) return mFocused.eventKeyUp(key_param, event_param);                                             
        return false;
    }
    
    /***
    * Graffiti key held.
    */
    public boolean eventKeyHeld(char key_param, Event event_param)
    {
        if (mFocused != null) return mFocused.eventKeyHeld(key_param, event_param);                                                
        return false;
    }
    
    /***
    * Periodic timer event.
    */
    public boolean eventPeriodicPulse(int clockdelta)
    {
        if (mFocused != null) return mFocused.eventPeriodicPulse(clockdelta);
        return false;
    }
    
    /***
    * Return focused child.
    */
    public View getFocusedChild() {return mFocused;}
    
    /***
    * Set focused child, moving focus forward. The previously
    * focused child loses focus.
    */
    public void setFocusedChild(View v) {setFocusedChild(v, true);}
    
    /***
    * Set focused child. This method moves the focus and
    * generates focus events. The method may be called with null,
    * to remove focued view.
    */
    public void setFocusedChild(View v, boolean forward)
    {
        // Null clears both the current and the saved focus.
        if (v == null) {
            if (mFocused != null) mFocused.loseFocus();
            mFocused = mSaveFocus = null;
            return;
        }
        // A non-focusable view is ignored and focus stays where it was.
        if (!v.isFocusable()) return;
        // Saved even when v already has focus, so a later takeFocus restores it.
        mSaveFocus = v;
        if (v != mFocused) {
            if (mFocused != null) mFocused.loseFocus();
            mFocused = v;
            v.takeFocus(forward);
            v.getInterestingRect(mImportantRect);
            keepRectInView(v, mImportantRect);
        }
    }

    /***
    * Override setWindow so we can also proagate to our children
    */
    public void setWindow(Window window) {
        // Children get the window before this view does.
        View nd = mChild;
        while (nd != null) {
            nd.setWindow(window);
            nd = nd.mNext;
        }
        super.setWindow(window);
    }

    public boolean advanceFocus()
    {
        View v = getNextFocusableChild();
        if (v != null) {
            setFocusedChild(v);
            return true;
        }
        return false;
    }
    
    View getNextFocusableChild() {return getNextFocusableChild(mFocused);}
    /**
     * Returns the first focusable sibling after view, without wrap-around. Null when there are
     * fewer than two children, when view is null, or when nothing focusable follows it.
     */
    View getNextFocusableChild(View view)
    {
        View next;
        if (childCount() < 2) return null;
        if (view == null) return null;
        next = view.mNext;
        if (next == null) return null;
        while(next != null) {
            if (next.isFocusable()) return next;
            next = next.mNext;
        }
        return null;
    }
    
    
    public boolean reverseFocus()
    {
        View v = getPrevFocusableChild();                
        if (v != null) {
            setFocusedChild(v, false);                                        
            return true;
        }
        return false;
    }
    
    View getPrevFocusableChild() {return getPrevFocusableChild(mFocused);}
    /**
     * Searches backward from the child before v toward the first child, without wrap-around. Each
     * step walks the list again through getChildAt, so the cost grows with the square of the child
     * count. Null when there are fewer than two children, when v is null, or when v is first.
     */
    View getPrevFocusableChild(View v)
    {
        int index, end;
        if (childCount() < 2) return null;
        if (v == null) return null;
        index = getChildIndex(v);
        if (index == 0) return null;
        end = index;
        index--;
        v = getChildAt(index);
        while (index != end) {
            if (v.isFocusable()) return v;
            if (index == 0) return null;
            v = getChildAt(--index);
        }
        return null;
    }
    
    /***
    * Add height to view, rearrange below view.
    */
    public void reflowChildren(View v, int delta)
    {
        View nd = mChild;
        int after = v == null ? 0 : v.getFrame().bottom;
        Rect frm = mTempA;
        while (nd != null) {
            nd.getFrame(frm);
            // && binds tighter than ||. With a null v every child moves; otherwise every other
            // child whose top is at or below v's bottom minus delta moves. With v's bottom at 50
            // and delta 10, children with top >= 40 move 10 pixels down.
            if (v == null || nd != v && frm.top >= after - delta)
                nd.setPosition(frm.left, frm.top + delta);
            nd = nd.mNext;
        }
        // The container changes height by the same delta, so a negative delta shrinks it.
        setHeight(getHeight() + delta);
        invalidate();
    }
    
    /***
    * Return true if child is on screen. We do this by
    * the following algorithm:
    * <pre>
    * walk up the parentlist, trying to find the first
    * scroller. Treat that scroller as having an invisible
    * clip which we can inersect. If no scroller is found,
    * simply return whether the child is visible.
    * </pre>
    */
    public boolean childIsOnScreen(View v)
    {
        if (v.mParent != this) throw new UIException("child is not ours");
        View clip = null;
        View p = this;
        while (p != null && clip == null) {
            // Only the nearest ScrollView from this container upward serves as the clip; if there
            // is none, visibility alone decides.
            if (p instanceof ScrollView) clip = p;
            else p = p.mParent;
        }
        if (clip == null) return v.isVisible();
        if (!clip.isVisible()) return false;
        Rect clipr = clip.getFrame();
        clipr.translate(-clip.mOriginX, -clip.mOriginY);
        clip.localToGlobal(clipr);
        Rect childr = v.getBounds();
        v.localToGlobal(childr);
        return childr.intersects(clipr);
    }
    
    /***
    * Shrink bounds to include all children. Coordinates
    * are still relative to the parent container.
    */
    public void snapToChildren(int marginH1, int marginV1, int marginH2, int marginV2)
    {
        Rect box = mTempA;
        View child = mChild;
        // With no children, the margins alone make up the size and nothing is moved.
        if (mChildCount == 0) {
            setSize(marginH1 + marginH2, marginV1 + marginV2);
            return;
        }
        // The box starts inverted so the first child sets every edge.
        box.left = 10000;
        box.right = -10000;
        box.top = 10000;
        box.bottom = -10000;
        while (child != null) {
            if (child.mLeft < box.left) box.left = child.mLeft;
            if (child.mTop < box.top) box.top = child.mTop;
	    if (child.mLeft+child.mWidth > box.right)
		box.right = child.mLeft + child.mWidth;
	    if (child.mTop+child.mHeight > box.bottom)
		box.bottom = child.mTop + child.mHeight;
            child = child.mNext;
        }
        // Example: children at (20,30) sized 40x10 and (50,35) sized 10x20 give a box from (20,30)
        // to (60,55). With all margins 5, the size becomes 50x35 and the box origin moves to
        // (15,25), so the children end up at (5,5) and (35,10).
        snapToChildrenAddPadding(box, marginH1, marginV1, marginH2, marginV2);
        child = mChild;
        while (child != null) {
            child.mLeft -= box.left;
            child.mTop  -= box.top;
            child = child.mNext;
        }
    }

    void snapToChildrenAddPadding(Rect box, int marginH1, int marginV1, int marginH2, int marginV2)
    {
        // Only the size is set; the container's own position is unchanged.
        mWidth = marginH1 + box.getWidth() + marginH2;
        mHeight = marginV1 + box.getHeight() + marginV2;
        box.translate(-marginH1, -marginV1);
    }
    
    /***
    * Enable this container.
    */
    public void enable()
    {
        // Children are enabled before the container itself.
        View v = mChild;
        while (v != null) {
            v.enable();
            v = v.mNext;
        }
        super.enable();
    }
    
    /***
    * Disable this container.
    */
    public void disable()
    {
        View v = mChild;
        while (v != null) {
            v.disable();
            v = v.mNext;
        }
        super.disable();
    }

    protected View getFirstFocusableChild() {
    	View view = getFirstChild();
    	View focusable = null;
    	while (view != null) {
    		if (view.isFocusable()) {
    			focusable = view;
    			break;
    		}
    		view = view.getSibling();
    	}
    	return focusable;
    }
    
    protected View getLastFocusableChild() {
    	View view = getFirstChild();
    	View focusable = null;
    	while (view != null) {
    		if (view.isFocusable())
    			focusable = view;
    		view = view.getSibling();
    	}
    	return focusable;    	
    }
    
    public void takeFocus(boolean forward) {
        super.takeFocus(forward);
        // With no saved child, focus enters at the first focusable child when moving forward and
        // at the last when moving backward.
        if (mSaveFocus == null)
        	setFocusedChild(forward ? getFirstFocusableChild() : getLastFocusableChild(), forward);
        else
        	setFocusedChild(mSaveFocus, forward);
    }

    /***
    * Lose focus, remove the focused child and save it.
    */
    public void loseFocus()
    {
        View saved = getFocusedChild();
        if (saved != null) setFocusedChild(null);
        mSaveFocus = saved;
        super.loseFocus();
    }

    /***
    * Allocate a container.
    */
    public Container()
    {
        this(0, 0, 0, 0);
    }
    
    /***
    * Allocate a container with given bounds.
    */
    public Container(Rect bounds)
    {
        // The rect's four edges are passed as left, top, right and bottom.
        this(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /***
    * Allocate a container with given bounds.
    */
    public Container(int l, int t, int r, int b)
    {
        super(l, t, r, b);
        // Containers accept focus by default.
        setAcceptFocus(true);
        mImportantRect = new Rect();
        // Allocated once per container and reused by layout and painting.
        mTempA = new Rect();
        mTempB = new Rect();
    }
}
