package danger.ui;

import danger.app.Event;

/** A GroupBox is a rectangular container for other views. It typically has an optional title. Additionally, it supports things like an on/off control. */
public class GroupBox extends Control {
/** setOnOffControl position. */
	public static final int kControlPos_Top = 0;		///< position is top
	public static final int kControlPos_Left = 1;		///< position is left
	static final int kUpdateOnOffState = 1;				///< event type

	static final int kTopMargin = 14;
	static final int kBottomMargin = 4;
	static final int kOnOffControlOffset = 6;

/** This is how far from the top and bottom edges the cursor is allowed to go (and still be "Focusable"). */
	static final int kScrollHotZoneMargin = 20;

	Control mOnOff;
	boolean mAutoResize;
	int mControlPos;

	void setOnOffControl(Control control) { setOnOffControl(control, kControlPos_Top); }
/** Add an ON/OFF control to the GroupBox's title bar. The control will automatically determine if its children will be enabled or disabled.
	\param control The On/Off control
	\param side Either kControlPos_Top (default) or kControlPos_Left
*/
	public void setOnOffControl(Control control, int side)	{ setOnOffControl(control, side, false); }
	public void setOnOffControl(Control control, int side, boolean alreadyAdded) {
		mOnOff = control;
		mControlPos = side;
		layoutOnOffControl();
		if (mOnOff != null) {
			mOnOff.setEvent(this, kUpdateOnOffState);
			if (!alreadyAdded) {
				// When alreadyAdded is true, the control is neither added nor shown, because it is
				// already a child.
				super.addChild(mOnOff);				// don't call the overloaded one!
				mOnOff.show();
			}
		}
	}

	public void addChild(View v, int index) {
		super.addChild(v, index);
		if (mAutoResize)
			doAutoResize();
		setEnabledState(v);
	}

	public void addChildAt(View v, int index) {
		// Index 0 is reserved for the on/off control. updateChildrenEnabledState skips only the
		// first child, so the control must stay there.
		if (mOnOff != null && index == 0)
			index = 1;
		super.addChildAt(v, index);
		if (mAutoResize)
			doAutoResize();
		setEnabledState(v);
	}

	void setEnabledState(View v) {
		if (!isEnabled())
			v.disable();
		// With an on/off control, its value decides the child's state: 0 disables and nonzero
		// enables. This applies only while the box itself is enabled.
		else if (mOnOff != null && v != mOnOff) {
			if (mOnOff.getValue() == 0)
				v.disable();
			else
				v.enable();
		}
	}

	public void removeChild(View v) {
		super.removeChild(v);
		if (mAutoResize)
			doAutoResize();
	}

	public void removeAllChildren() {
		super.removeAllChildren();
		// The on/off control is re-added, so clearing the box removes only its content.
		if (mOnOff != null)
			super.addChild(mOnOff);
		if (mAutoResize)
			doAutoResize();
	}

	public void snapToChildren(int l, int t, int r, int b) {
		super.snapToChildren(l, t, r, b);
		layoutOnOffControl();
	}

	public void setSize(int w, int h) {
		int	old_height = getHeight();
		super.setSize(w, h);
		layoutOnOffControl();
		int	new_height = getHeight();
		// The parent receives the signed height change so it can reflow siblings. For example, 40
		// to 60 passes 20.
		if (getParent() != null && new_height != old_height)
			getParent().reflowChildren(this, (new_height - old_height));
	}

	protected void layoutOnOffControl()	{
		if (mOnOff == null)
			return;
		switch (mControlPos) {
			case kControlPos_Top:
				mOnOff.setPosition(kOnOffControlOffset, 0);
				break;
			case kControlPos_Left:
				// Centers the control vertically. For example, box height 50 and control height 14
				// give y = 25 - 7 = 18.
				mOnOff.setPosition(0, getHeight() / 2 - mOnOff.getHeight() / 2);
				break;
		}
	}

	public void reflowChildren(View child, int delta) {
		super.reflowChildren(child, delta);
		if (mAutoResize)
			doAutoResize();
	}

/** Enable the GroupBox and all children. */
	public void enable() {
		super.enable();
		updateChildrenEnabledState();
	}

	protected void updateChildrenEnabledState() {
		if (mOnOff == null)
			return;
		boolean state = (mOnOff.getValue() != 0);
		View	v = mChild;
		if (mChild == mOnOff)
			v = v.mNext;		// skip the On/Off control itself
		for (; v != null; v = v.mNext) {
			if (state)
				v.enable();
			else
				v.disable();
		}
	}

/** Return true if the GroupBox automatically shrinks/grows when children are removed or their sizes change. */
	public final boolean getAutoResize()	{ return mAutoResize; }
/** Make the GroupBox automatically shrink/grow when children are removed or their sizes change. */
	public final void setAutoResize(boolean flag)	{ mAutoResize = flag; if (mAutoResize)  { doAutoResize(); }   }

	void doAutoResize() {
		// With no children the height stays unchanged, since computeHeight needs a bottom child.
		if (childCount() < 1)
			return;
		int old_height = getHeight();
		setHeight(computeHeight());
		if (mParent != null)
			mParent.reflowChildren(this, (getHeight() - old_height));
	}

	int computeHeight() {
		Rect	r = getBottomChild().getFrame();
		// For example, a lowest child ending at y 80 gives height 84.
		return r.bottom + kBottomMargin;
	}

	protected void drawBackground(Pen pen, Rect bounds) {
		pen.setColor(getBackgroundColor());
		pen.fillRoundRect(bounds, 8, 8);
	}

	public void paint(Pen pen) {
		Rect	r = getBounds();
		drawBackground(pen, r);

		// leave room for the On/Off control
		if (mOnOff != null) {
			switch (mControlPos) {
				case kControlPos_Top:
					// The box outline starts below the control less 4 pixels. For example, a
					// 14-pixel control moves the top down 10.
					r.top += (mOnOff.getHeight() - 4);
					break;
				case kControlPos_Left:
					r.left += kOnOffControlOffset;
					break;
			}
		}
		drawIdleBox(pen, r, true);
		paintChildren(pen);
	}

/** Receive message from OnOff control and take over its value. */
	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case kUpdateOnOffState:
				// Any nonzero on/off value is stored as 1. The event is sent in both cases, and
				// setValue writes the value back to the control.
				if (mOnOff.getValue() == 0)	{ setValue(0);  sendEvent(); }
				else						{ setValue(1);  sendEvent(); }
				return true;
		}
		return super.receiveEvent(event);
	}


	public final boolean eventWidgetUp(int code, Event event)	{
		switch (code) {
			// Code -2 goes to the focused child first. If there is none, it falls through to the
			// inherited handling.
			case -2:
				// pass this event along to the focused child
				if (mFocused != null)
					return mFocused.eventWidgetUp(code, event);
				break;
		}
		return super.eventWidgetUp(code, event);
	}

	public final boolean eventWidgetDown(int code, Event event)	{
		return super.eventWidgetDown(code, event);
	}

/**
 * A Container/GroupBox by default accepts focus as long as one of its children
 * accepts focus. But in general, because the area of such a container might be
 * fairly large (perhaps the view is scrolling around), this method behaves
 * differently. It returns whether or not the passed in Rect reaches far enough
 * into this view, allowing a margin at the top and bottom edges.
 */
	public boolean willFocusWithin(Rect r) {
		// The rect must reach more than 20 pixels into the box. For example, with top 100 and
		// height 50, it needs r.top at most 130 and r.bottom at least 120.
		if (r.top + kScrollHotZoneMargin > getTop()+getHeight())
			return false;
		if (r.bottom - kScrollHotZoneMargin < getTop())
			return false;
		return true;
	}

/** If focused, pass the rect on to the parent in the parent's coordinates.
*/
	public boolean keepRectInView(View target, Rect r)	{
		if (isFocused()) {
			View	v = getParent();
			if (v != null) {
				// Moves r from this view's coordinates into the parent's by this view's offset.
				r.translate(getLeft(), getTop());
				return v.keepRectInView(target, r);
			}
		}
		return super.keepRectInView(target, r);
	}

	public Rect getInterestingRect(Rect r)	{
		View v = getFocusedChild();
		if (v != null) {
			v.getInterestingRect(r);
			r.translate(v.getLeft(), v.getTop());
		}
		return r;
	}

	public void setValue(int value)		{
		super.setValue(value);
		if (mOnOff != null) {
			if (value == 0)
				mOnOff.setValue(0);
			else
				mOnOff.setValue(1);
			updateChildrenEnabledState();
			invalidate();
		}
	}

/** Return true if any of the group's children will also return true. */
	public boolean isFocusable() {
		// Refusing focus overrides any focusable children.
		if (!getAcceptFocus())
			return false;
		return getFirstFocusableChild() != null;
	}

	public GroupBox()	{ setHasBorder(true); }
	public GroupBox(String title) {
		mTitle = title;
		setHasBorder(true);
	}
/** Construct a GroupBox with an On/Off control.
	\param onoff The On/Off control
	\param side Either kControlPos_Top (default) or kControlPos_Left. */
	public GroupBox(Control onoff, int side)	{
		setHasBorder(true);
		setOnOffControl(onoff, side);
	}
	public GroupBox(Control onoff)	{ this(onoff, kControlPos_Top); }
}
