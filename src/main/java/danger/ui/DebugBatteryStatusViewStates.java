/*
 * Named thread that stores a listener target; its run method does nothing.
 */
package danger.ui;

import danger.app.Listener;

class DebugBatteryStatusViewStates extends Thread
{

private Listener mTarget;

public void run()
{
}

DebugBatteryStatusViewStates(Listener listener)
{
    super("DebugBatteryStatusViewStates");
    mTarget = listener;
}
}
