/*
 * Dialog asking the user to type a location for a cell given by oper, lac and cid strings. The
 * constructor shows those values, a prompt, a text field and an OK button. Pressing OK sends a
 * CellLocation with the typed text through Service unless the field is empty. The dialog closes
 * either way.
 */
package danger.system;

import danger.app.Event;
import danger.io.Service;
import danger.io.ServiceObjects.CellLocation;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;

class CellQueryWindow extends DialogWindow
{
    private static final int kEvent_OK = 1;

    TextField mTF;

    String
        mOper;
    String
        mLac;
    String
        mCid;

    public boolean
    receiveEvent(Event e)
    {
        switch (e.type)
        {
            case kEvent_OK:
                // Empty input sends nothing, but the dialog still hides.
                if (!mTF.getString().equals(""))
                {
                    Service.send(new CellLocation(
                        mOper, mLac, mCid, mTF.getString()), false);
                }
                hide();
                return true;

            default:
                break;
        }

        return super.receiveEvent(e);
    }

    CellQueryWindow(String oper, String lac, String cid)
    {
        super("Unknown Cell");
        mOper = oper;
        mLac = lac;
        mCid = cid;

        Rect r = getContentRect();
        // The content rect's left edge is reused as the left margin for every child.
        int margin = r.left;

        StaticText st = new StaticText(oper + ' ' + lac + ' ' + cid);
        st.setPosition(margin, 10);
        addChild(st);
        st.show();

        st = new StaticText("Please enter your location:");
        st.setPosition(margin, 25);
        addChild(st);
        st.show();

        mTF = new TextField();
        mTF.setPosition(margin, 40);
        mTF.setWidth(200);
        addChild(mTF);
        mTF.show();

        Button b = new Button("OK");
        b.setTop(65);
        // The 50-pixel button is right-aligned to the content area's right edge.
        b.setLeft(r.right - 50);
        b.setWidth(50);
        b.setEvent(new Event(this, kEvent_OK));
        addChild(b);
        b.show();

        // Shrinks the window to its children with 5-pixel padding before centering, so centering
        // uses the final size.
        snapToChildren(5, 5, 5, 5);

        centerOnScreen();

        // Focus starts in the text field, so typing goes straight into it.
        setFocusedChild(mTF);
    }
}
