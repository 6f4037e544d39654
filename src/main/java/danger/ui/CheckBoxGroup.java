package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.util.StringUtils;

/**
 * A group of individual checkboxes.  Each item in the group is
 * individually turned on or off via the setItemValue() call.
 */
public class CheckBoxGroup extends Control
{

	public static final int kDefaultSpacing = 0;

	public void setCheckBoxLabels(String title, String[] labels, int[] items, int[] types, int spacing)
	{
		int y = 0;
		int maxWidth = 0;
		int border = 0;

		Font font = mStyle.getLabelFont(true);

		removeAllChildren();
		// Inset the contents when a border is drawn.
		if (mHasBorder)
		{
			y += 5;
			border = 5;
		}

		if (!StringUtils.isEmpty(title))
		{
			mTitle = title;

			y += 7;
			maxWidth = font.getWidth(mTitle) + 2;
		}
	
		// Populate the strip with checkboxes and determine max label length.
		for (int i=0; i<labels.length; i++)
		{
			CheckBox cb = new CheckBox(labels[i]);

			if (cb.getWidth() > maxWidth)
			{
				maxWidth = cb.getWidth();
			}

			if (types != null)
			{
				addChild(cb, types[i]);
			}
			else
			{
				addChild(cb);
			}

	 		// Position it in the parent view.
	 		cb.setPosition(5, y);
	 		cb.show();

	 		if (items != null && i < items.length)
	 		{
		 		if (items[i] == 0)
		 		{
		 			cb.setValue(0);
		 		}
		 		else
		 		{
		 			cb.setValue(1);
		 		}
	 		}

			y += cb.getHeight() + spacing;
		}

		y -= spacing;
		
		// Resize the group so each checkbox is as wide as the widest label.
		for (int i=0, n=childCount(); i<n; i++)
		{
			CheckBox cb = (CheckBox)getChildAt(i);
			cb.resize(maxWidth);
		}

		setSize(maxWidth + 10, y + border);
	}

	public void setHasBorder(boolean hasBorder)
	{
		if (hasBorder == mHasBorder)
		{
			return;
		}

		super.setHasBorder(hasBorder);

		int dx;
		int dy;

		if (hasBorder)
		{
			dx = 5;
			dy = 5;
		}
		else
		{
			dx = -5;
			dy = -5;
		}

		for (int i=0, n=childCount(); i<n; i++)
		{
			View child = getChildAt(i);
			child.moveBy(dx, dy);
		}

		setSize(getWidth() + 2 * dx, getHeight() + 2 * dy);
	}

	public boolean eventKeyUp(char key, Event event)
	{
		boolean result = false;

		if (key >= '\u0001')
		{
			if ('\r' == key)
			{
				CheckBox cb = (CheckBox)getFocusedChild();

				if (cb.getValue() == 0)
				{
					cb.setValue(1);
				}
				else
				{
					cb.setValue(0);
				}

				cb.sendEvent();
		
				invalidate();
				result = true;
			}
		}

		return result;
	}

	public boolean eventWidgetUp(int key, Event event)
	{
		boolean result = false;
		
		switch (key)
		{
		case -2:
			{
				CheckBox cb = (CheckBox)getFocusedChild();

				if (cb.getValue() == 0)
				{
					cb.setValue(1);
				}
				else
				{
					cb.setValue(0);
				}

				cb.sendEvent();
		
				invalidate();
				result = true;
			}
			break;
			
		default:
			result = super.eventWidgetUp(key, event);
		}

		return result;
	}

	public void paint(Pen pen)
	{
		Rect bounds = getBounds();

		pen.push();

		pen.setColor(getBackgroundColor());
		pen.fillRect(0, 0, getWidth(), getHeight());

		if (getHasBorder())
		{
			if (isFocused())
			{
				drawFocusBox(pen, bounds);
			}
			else
			{
				drawIdleBox(pen, bounds);
			}
		}
		
		pen.pop();

		paintChildren(pen);
	}

	public void takeFocus(boolean direction)
	{
		super.takeFocus(direction);

		if (direction)
		{
			setFocusedChild(getChildAt(0));
		}
		else
		{
			setFocusedChild(getChildAt(childCount() - 1));
		}
	}

	public void loseFocus()
	{
		super.loseFocus();

		setFocusedChild(null);
	}

	public boolean keepRectInView(View child, Rect rect)
	{
		if (isFocused())
		{
			View parent = getParent();

			if (parent != null)
			{
				rect.translate(getLeft(), getTop());
				return parent.keepRectInView(child, rect);
			}
		}

		return super.keepRectInView(child, rect);
	}

	public Rect getInterestingRect(Rect rect)
	{
		View interestingChild = getFocusedChild();
		interestingChild.getBounds(rect);
		rect.translate(interestingChild.getLeft(), interestingChild.getTop());
		
		return rect;
	}

	public int getItemValue(int position)
	{
		CheckBox cb = (CheckBox)getChildAt(position);
	
		return cb != null ? cb.getValue() : 0;
	}
	
	public int getValueOfItemWithID(int id)
	{
		CheckBox cb = (CheckBox)getChildWithID(id);
	
		return cb != null ? cb.getValue() : 0;
	}
	
	public void setItemValue(int position, int value)
	{
		CheckBox cb = (CheckBox)getChildAt(position);
		
		if (cb != null)
		{
			cb.setValue(value);
		}
	}
	
	public void setValueOfItemWithID(int id, int value)
	{
		CheckBox cb = (CheckBox)getChildWithID(id);
		
		if (cb != null)
		{
			cb.setValue(value);
		}
	}
	
	public void setItemEvent(int position, Listener listener, int id)
	{
		CheckBox cb = (CheckBox)getChildAt(position);
		
		if (cb != null)
		{
			cb.setEvent(listener, id);
		}
	}

	public CheckBoxGroup()
	{
	}

	public CheckBoxGroup(String label, String[] items)
	{
		this(label, items, null, kDefaultSpacing);
	}

	public CheckBoxGroup(String label, String[] items, int[] values, int spacing)
	{
		this(label, items, values, null, spacing);
	}

	public CheckBoxGroup(String label, String[] items, int[] values, int[] types, int spacing)
	{
		setCheckBoxLabels(label, items, values, types, spacing);
	}

}
