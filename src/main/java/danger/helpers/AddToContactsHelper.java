/*
 * Runs a dialog that collects name, company and one phone number or email address for one or more
 * contacts, then sends each included entry to the Contacts application. A factory method builds
 * the layout, callers fill the per-entry `Info` records through the setters and then show the
 * window. Navigating with Prev and Next first saves the visible fields into the current record and
 * then loads the next one. Add saves the current record, sends one message per included record,
 * posts the optional completion event and hides the dialog.
 */
package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.format.StringFormat;

public class AddToContactsHelper
    extends DialogWindow implements SystemStrings
{
/**
 * The email and phone factories differ only in the label of the last field and in `mType`, which
 * later picks the message key for that field.
 */
public static final AddToContactsHelper newEmailInterface(int count)
{
	AddToContactsHelper obj = new AddToContactsHelper();
	
	obj.initCommon(Strings.get(kRsrc_Email), count);
	obj.mType = kTypeEmail;
	return obj;
}

public static final AddToContactsHelper newPhoneInterface(int count)
{
	AddToContactsHelper obj = new AddToContactsHelper();
	
	obj.initCommon(Strings.get(kRsrc_Phone), count);
	obj.mType = kTypePhone;
	return obj;
}

private static final int kLabelRight = 30;
private final void initCommon(String otherLabel, int count)
{
	mMofNFormat = Strings.get(kRsrc_IncludeThisContact);
	setTitle(Strings.get(kRsrc_AddToContacts));
	// A count below one is raised to one, so there is always at least one record and at least one
	// row of fields.
	if (count < 1)
		count = 1;
	mInfo = new Info[count];
	for (int i = 0; i < count; ++i)
	{
		mInfo[i] = new Info();
	}
	// The include checkbox, and below the Prev and Next buttons, exist only when there is more
	// than one record; otherwise `mInclude` stays null and the other code checks `mInfo.length`
	// before touching it.
	if (count > 1)
	{
		mInclude = new CheckBox(StringFormat.withFormat(mMofNFormat, "1", String.valueOf(count)));
		mInclude.setValue(1);
		addChild(mInclude);
		mInclude.show();
	} else
	{
		mInclude = null;
	}
	// Each row is placed under the view passed in, so the rows stack downward; with no checkbox
	// the first row starts at the top.
	mFirst = addRow(Strings.get(kRsrc_First), mInclude);
	mMiddle = addRow(Strings.get(kRsrc_Middle), mFirst);
	mLast = addRow(Strings.get(kRsrc_Last), mMiddle);
	mNickname = addRow(Strings.get(kRsrc_Nickname), mLast);
	mCompany = addRow(Strings.get(kRsrc_Company), mNickname);
	mOther = addRow(otherLabel, mCompany);
	if (count > 1)
	{
		mPrev = new Button(Strings.get(kRsrc_Prev));
		Layout.positionBelow(mPrev, mOther, 1);
		addChild(mPrev);
		mPrev.show();
		mPrev.setEvent(this, kCmd_Prev);

		mNext = new Button(Strings.get(kRsrc_Next));
		Layout.positionToRight(mNext, mPrev, mPrev.getTop(), 1);
		addChild(mNext);
		mNext.show();
		mNext.setEvent(this, kCmd_Next);
	}
	Button b;
	if (count > 1)
	{
		b = new Button(Strings.get(kRsrc_AddAll));
	} else
	{
		b = new Button(Strings.get(kRsrc_Add));
	}
	b.setShortcut('\2');
	Layout.alignRight(b, mOther);
	Layout.positionBelow(b, mOther, 1);
	addChild(b);
	b.show();
	b.setEvent(this, kCmd_Add);
	// The window is fitted around its children only after all of them are placed, and is centered
	// after that.
	snapToChildren(5, 1, 5, 1);
	centerOnScreen();
	if (count > 1)
		setFocusedChild(mInclude);
	else
		setFocusedChild(b);
}

/**
 * The label's right edge sits at `kLabelRight`, so labels of any width line up. Example: a row
 * below a view whose top is 10 and height is 20 gets y = 32, so the label is at 34 and the field
 * at 31. The field width is taken from the window width at call time, minus 60.
 */
private final TextField addRow(String label, View align)
{
	StaticText st;
	int y;
	TextField rc;
	
	st = new StaticText(label);
	if (align == null)
		y = 0;
	else
		y = align.getTop() + align.getHeight() + 2;
	st.setPosition(kLabelRight - st.getWidth(), 2 + y);
	addChild(st);
	st.show();
	
	rc = new TextField(false, true);
	rc.setPosition(kLabelRight + 2, y - 1);
	rc.setWidth(getWidth() - kLabelRight - kLabelRight);
	addChild(rc);
	rc.show();
	
	return rc;
}

/**
 * The fields are loaded from the current record before the window becomes visible, so values set
 * through the setters appear on screen.
 */
public final void show()
{
	populate();
	super.show();
}

private final void populate()
{
	Info info = mInfo[mIndex];
	
	mFirst.setText(info.mFirst);
	mMiddle.setText(info.mMiddle);
	mLast.setText(info.mLast);
	mNickname.setText(info.mNickname);
	mCompany.setText(info.mCompany);
	mOther.setText(info.mOther);
	// Before a button is disabled, focus is moved to the other one when it holds focus. This keeps
	// the focus away from a disabled button at the first and last record, and keeps `mIndex`
	// within range because Prev and Next are the only things that change it.
	if (mInfo.length > 1)
	{
		if (info.mIncluded)
			mInclude.setValue(1);
		else
			mInclude.setValue(0);
		mInclude.setTitle(StringFormat.withFormat(mMofNFormat, String.valueOf(mIndex + 1), String.valueOf(mInfo.length)));
		if (mIndex == 0)
		{
			if (getFocusedChild() == mPrev)
			{
				mNext.enable();
				setFocusedChild(mNext);
			}
			mPrev.disable();
		} else
			mPrev.enable();
		if (mIndex == mInfo.length - 1)
		{
			if (getFocusedChild() == mNext)
			{
				mPrev.enable();
				setFocusedChild(mPrev);
			}
			mNext.disable();
		} else
			mNext.enable();
	}
	invalidate();
}

private final void record()
{
	Info info = mInfo[mIndex];
	
	info.mFirst = mFirst.getString();
	info.mMiddle = mMiddle.getString();
	info.mLast = mLast.getString();
	info.mNickname = mNickname.getString();
	info.mCompany = mCompany.getString();
	info.mOther = mOther.getString();
	// With a single record the flag is not read, so it keeps the true it was given when the record
	// was created.
	if (mInfo.length > 1)
	{
		boolean included;
		
		included = false;
		if (mInclude.getValue() == 1)
			included = true;
		info.mIncluded = included;
	}
}

public void setOnAddEvent(Event e)
{
	mOnAddEvent = e;
}

/**
 * With a comma after the first character, text before it is the last name, the next word is the
 * first name and the rest is the middle name: "Smith, John Q" gives last "Smith", first "John",
 * middle "Q". Otherwise the words run first, middle, last: "John Quincy Adams" gives first "John",
 * middle "Quincy", last "Adams", while "John Adams" gives first "John" and last "Adams". Runs of
 * spaces between words are skipped, and a null name changes nothing.
 */
public final void setName(int index, String fullName)
{
	int nameSize;
	int pos;
	int start;
	
	if (fullName != null)
	{
		nameSize = fullName.length();
		if ((pos = fullName.indexOf(',')) > 0)
		{
			setLastName(index, fullName.substring(0, pos));
			for (start = pos + 1; start < nameSize && fullName.charAt(start) == ' '; ++start);
			if (start < nameSize)
			{
				pos = fullName.indexOf(' ', start);
				if (pos == -1)
				{
					setFirstName(index, fullName.substring(start));
				} else
				{
					setFirstName(index, fullName.substring(start, pos));
					for (start = pos; start < nameSize && fullName.charAt(start) == ' '; ++start);
					setMiddleName(index, fullName.substring(start));
				}
			}
		} else
		{
			pos = fullName.indexOf(' ');
			if (pos == -1)
			{
				setFirstName(index, fullName);
			} else
			{
				setFirstName(index, fullName.substring(0, pos));
				for (start = pos; start < nameSize && fullName.charAt(start) == ' '; ++start);
				if (start < nameSize)
				{
					pos = fullName.indexOf(' ', start);
					if (pos != -1)
					{
						setMiddleName(index, fullName.substring(start, pos));
						for (start = pos; start < nameSize && fullName.charAt(start) == ' '; ++start);
						setLastName(index, fullName.substring(start));
					} else
					{
						setLastName(index, fullName.substring(start));
					}
				}
			}
		}
	}
}

/**
 * These setters write straight into the record and do not check `index`; it must be within 0 to
 * count − 1.
 */
public final void setFirstName(int index, String name)
{
	mInfo[index].mFirst = name;
}

public final void setMiddleName(int index, String name)
{
	mInfo[index].mMiddle = name;
}

public final void setLastName(int index, String name)
{
	mInfo[index].mLast = name;
}

public final void setNickname(int index, String name)
{
	mInfo[index].mNickname = name;
}

public final void setCompany(int index, String name)
{
	mInfo[index].mCompany = name;
}

public final void SetOther(int index, String name)
{
	mInfo[index].mOther = name;
}

public final boolean receiveEvent(Event ev)
{
	switch (ev.type)
	{
	// The record is saved before the index moves, so edits on the current record are kept.
	case kCmd_Prev:
		record();
		mIndex--;
		populate();
		return true;

	case kCmd_Next:
		record();
		mIndex++;
		populate();
		return true;
		
	// After the dialog is hidden, this case still goes on to the superclass handler.
	case kCmd_Add:
		record();
		addEntries();
		if (mOnAddEvent != null)
			sendEventToWindow(mOnAddEvent);
		hide();
		break;
	}
	return super.receiveEvent(ev);
}

public boolean eventWidgetUp(int widget, Event ev)
{
	switch (widget)
	{
	// Widget -3 posts the same command as the Add button, so both take the same path through
	// `receiveEvent`.
	case -3:
		sendEventToWindow(new Event(this, kCmd_Add));
		return true;
	}
	return super.eventWidgetUp(widget, ev);
}

private final void addEntries()
{
	int i;
	IPCMessage msg;
	
	// Excluded records are skipped. The phone or email value goes out as a one-element array, and
	// empty fields are left out of the message.
	for (i = 0; i < mInfo.length; ++i) {
		if (mInfo[i].mIncluded) {
			msg = new IPCMessage();
			msg.addItem("type", "new");
			addField(msg, "firstname", mInfo[i].mFirst);
			addField(msg, "middlename", mInfo[i].mMiddle);
			addField(msg, "lastname", mInfo[i].mLast);
			addField(msg, "nickname", mInfo[i].mNickname);
			addField(msg, "company", mInfo[i].mCompany);
			switch (mType) {
				case kTypePhone:
					addFieldArray(msg, "phone", mInfo[i].mOther);
					break;
					
				case kTypeEmail:
					addFieldArray(msg, "email", mInfo[i].mOther);
					break;
			}
			Registrar.sendMessage("Contacts", msg, null);
		}
	}
}

private final void addField(IPCMessage msg, String fieldName, String value)
{
	if (value.length() > 0) {
		msg.addItem(fieldName, value);
	}
}

private final void addFieldArray(IPCMessage msg, String fieldName, String value)
{
	String[] a;
	
	if (value.length() > 0) {
		a = new String[1];
		a[0] = value;
		msg.addItem(fieldName, a);
	}
}

/**
 * `kTypeEmail` and `kTypePhone` are the values of `mType`.
 */
private static final int kTypeEmail = 1;
private static final int kTypePhone = 2;
/**
 * `kCmd_Prev`, `kCmd_Next` and `kCmd_Add` are the event types set on the buttons.
 */
private static final int kCmd_Prev = 1;
private static final int kCmd_Next = 2;
private static final int kCmd_Add = 3;

private int mIndex; // Index into mInfo
private CheckBox mInclude;
private Button mPrev;
private Button mNext;
private TextField mFirst;
private TextField mMiddle;
private TextField mLast;
private TextField mNickname;
private TextField mCompany;
private TextField mOther;
private Info mInfo[];
private int mType;
private Event mOnAddEvent;
/**
 * Format string that is filled with the 1-based record position and the record count to make the
 * checkbox title.
 */
private String mMofNFormat;
}
