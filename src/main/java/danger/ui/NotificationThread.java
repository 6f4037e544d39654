/*
 * Thread named "NotifMgr" whose run enters NotificationManager's endless alert loop.
 */
package danger.ui;

class NotificationThread extends Thread
{
    public void run()
    {
        NotificationManager.run();
    }

    NotificationThread()
    {
        super("NotifMgr");
    }
}
