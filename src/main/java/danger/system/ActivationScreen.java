/*
 * Shows the waiting-for-activation screen below the shared banner: a title, a progress bar stepped
 * on each tick of a 200 ms timer, and a paragraph built from a resource format with the partner
 * name. The constructor lays out the widgets, then creates and starts the timer; show and hide
 * start and stop it. The support and emergency-phone action-menu commands launch the phone bundle,
 * bring it forward and send it a command with an acknowledgement event for Authentication. They
 * then pause briefly and hide the screen.
 */
package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.Timer;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class ActivationScreen extends AuthUIBaseScreen
{
    static int sCounter = 0;

    ProgressBar mProgressbar;

    Timer mTimer;

    public boolean
    receiveEvent(Event e)
    {
        switch (e.type)
        {
            // timer tick
            case -33:
                mProgressbar.advanceState();
                mProgressbar.invalidate();
                return true;

            // Both command codes come from the action menu built in AuthUIBaseScreen; with no
            // phone bundle the screen still pauses and hides.
            case kCmd_GoToSupport:
            case kCmd_GoToEmergencyPhone:
                {
                    Bundle b = Registrar.getPhoneBundle();

                    if (b != null)
                    {
                        // The acknowledgement event, addressed to Authentication.sMe, travels as
                        // the argument of the command event sent below.
                        Event ackevent = new Event(Authentication.sMe, -40003);
                        int command;
                        if (e.type == kCmd_GoToSupport) {
                            command = -53;
                        } else {
                            command = -35;
                        }
                        // The bundle is launched and brought forward before the event is sent to
                        // it.
                        Application.launchApp(b);
                        Registrar.bringToForeground(b);
                        b.sendEvent(new Event(command, 0, 0, ackevent));
                    }
                    try
                    {
                        // Pauses the calling thread for half a second before hiding; an interrupt
                        // is ignored and the hide still happens.
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                    hide();
                    return true;
                }

            default:
                break;
        }

        // Any other event goes to the base window's handling.
        return super.receiveEvent(e);
    }

    public boolean eventShortcut(char key)
    {
        // The 'l' shortcut hides the screen, which also stops the timer.
        if (key == 'l')
        {
            hide();
            return true;
        }

        return super.eventShortcut(key);
    }

    public void show()
    {
        super.show();
        // The timer runs only while the screen is shown; hide stops it before the base hide.
        mTimer.start();
    }

    public void hide()
    {
        mTimer.stop();
        super.hide();
    }

    void layout()
    {
        // The base layout must run first, because it creates mBannerView, which the title is
        // placed below.
        super.layout();

        int w = Screen.getWidth();
        // Usable width after both 34-pixel margins; for example, a 240-pixel screen gives 172.
        int workwidth = w-kLeftMargin-kRightMargin;

        // Title #1
        Font font = Font.findFont("BortBoldItalic9");

        StaticText st = new StaticText(Strings.get(kRsrc_WaitingForActivation));
        Layout.positionBelow(st, mBannerView, kLeftMargin, 4);
        st.setFont(font);
        st.show();
        addChild(st);

        // Progress bar
        mProgressbar = new ProgressBar(0, 0, 100);
        Layout.positionBelow(mProgressbar, st, kLeftMargin, 2);
        mProgressbar.setWidth(workwidth-2);
        // Value -1 lies outside the 0 to 100 range given above; the bar is then moved only by
        // advanceState on each timer tick.
        mProgressbar.setValue(-1);
        addChild(mProgressbar);
        mProgressbar.show();

        // Paragraph
        StaticTextBox tb = new StaticTextBox();
        Layout.positionBelow(tb, mProgressbar, kLeftMargin, 3);
        tb.setWidth(workwidth);
        tb.setFont(sFont);
        tb.setAcceptFocus(false);
        tb.setHasBorder(false);
        // Auto-resize is on only while the text is set, so the box height fits the paragraph and
        // then stays fixed.
        tb.setAutoResize(true);
        // Resource format -9006 takes the partner name string as its argument.
        tb.setText(StringFormat.fromRsrc(
                        -9006,
                        Strings.get(kRsrc_PartnerName)));
        tb.setAutoResize(false);
        tb.show();
        addChild(tb);
    }

    ActivationScreen()
    {
        // Layout runs before the timer exists, so mProgressbar is already built by the first tick.
        layout();

        // Start 200ms timer
        mTimer = new Timer(200, true, this);
        mTimer.start();
    }
}
