package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.StandardAlertWindow;

public class NetworkSystemDialogHandler extends Listener implements SystemStrings
{

	SystemDialogFromNetwork	m_dialogInfo;
	StandardAlertWindow		m_alert;
	Timer					m_timer;
	
	static final int		kEvent_MoreDetails = -4000;
	
	public void show()
	{
		int		expiry = m_dialogInfo.getExpirationTime();
		String	title = m_dialogInfo.getTitle(), text = m_dialogInfo.getText();
		
		// Don't bother to show the initial alert if it has already expired..
		if (expiry != 0)
		{
			int	timeNow = new Date().getDangerTimeGMT();
			if (timeNow >= expiry)
				return;
		
			m_timer = new Timer( (expiry - timeNow) * 1000, false, this );
			m_timer.start();
		}
		
		m_alert = new StandardAlertWindow ( title, text );
		m_alert.setListener   ( this );
		m_alert.setSystemDialog( true );
		m_alert.addFrameButton( 0, null, 4, 0, 0, null, '\u0002' );
		
		if (m_dialogInfo.hasMoreDetails())
			m_alert.addFrameButton( 1, Strings.get(kRsrc_SysDialogDetails), 0, kEvent_MoreDetails, 0, null, '\0' );
			
		m_alert.show();
	}

	public boolean	receiveEvent( Event evt )
	{
		switch (evt.type)
		{
			case -33:
				m_alert.hide();
				return true;
				
			case kEvent_MoreDetails:
				m_alert.hide();
				showDetailsDialog();
				return true;
	
			default:
				return super.receiveEvent( evt );
		}
	}
	
	public void	showDetailsDialog()
	{
		String	text = m_dialogInfo.getDetailsText();
		String	title = m_dialogInfo.getDetailsTitle();
	
		m_alert = new StandardAlertWindow (title, text);
		m_alert.setSystemDialog(true);
		m_alert.addFrameButton( 0, null, 4, 0, 0, null, '\u0002' );
		m_alert.show();
	}
	
	NetworkSystemDialogHandler(SystemDialogFromNetwork sdInfo)
	{
		m_dialogInfo = sdInfo;
	}
	
}
