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

/**
 * Shown while login runs. A repeating 200 ms timer targets this screen, and kCmd_GoToEmergencyPhone hands
 * control to the phone bundle and closes the screen.
 */
class LoginProgressScreen extends AuthUIBaseScreen
{
	ProgressBar		mProgressbar;
	static int			sCounter = 0;
	Timer			mTimer;

	public boolean
	receiveEvent(Event ev)
	{
		switch (ev.type)
		{
			// kCmd_GoToSupport is consumed here and never reaches the base class handler.
			case kCmd_GoToSupport:
			return true;

			// Each -33 event moves the bar one step. The invalidate is needed for the step to
			// appear.
			case -33:
			{
				mProgressbar.advanceState();
				mProgressbar.invalidate();
				return true;
			}

			case kCmd_GoToEmergencyPhone:
			{
				Bundle		b = Registrar.getPhoneBundle();
				// Without a phone bundle there is no handoff, but the screen still hides after the
				// pause.
				if (b != null)
				{
					Event authsuccev = new Event(Authentication.sMe, 1009);
					Application.launchApp(b);
					Registrar.bringToForeground(b);

					// hand the auth success event to the phone bundle to send on later
					b.sendEvent(new Event(-35, 0, 0, authsuccev));
				}

				// Waits half a second before hiding. An interrupt is ignored and the screen still
				// hides.
				try { Thread.sleep(500); } catch(InterruptedException e) {}

				hide();
				return true;
			}

			default:
			return super.receiveEvent(ev);

		}
	}

	public void
	show()
	{
		super.show();
		mTimer.start();
	}

	public void
	hide()
	{
		mTimer.stop();
		super.hide();
	}

	final void
	layout()
	{
		super.layout();

		// Screen width less a 34 px margin on each side; a 240 px screen gives 172, and the bar
		// gets 170.
		int			width = Screen.getWidth() - (34 + 34);

		Font			f = Font.findFont("BortBoldItalic9");
		StaticText	t = new StaticText(Strings.get(kRsrc_AttemptingSignIn));
		Layout.positionBelow(t, mBannerView, 49, 20);
		t.setFont(f);
		t.show();
		addChild(t);

		mProgressbar = new ProgressBar(0, 0, 100);
		Layout.positionBelow(mProgressbar, t, 34, 2);
		mProgressbar.setWidth(width - 2);
		mProgressbar.setValue(-1);
		addChild(mProgressbar);
		mProgressbar.show();

	}

	LoginProgressScreen()
	{
		// Layout must run before the timer starts, because the -33 handler dereferences
		// mProgressbar.
		layout();
		Timer		tmr = new Timer(200, true, this);
		tmr.start();
		mTimer = tmr;
	}
}
