/*
 * Named thread holding a listener handler; starting it returns immediately because run is empty.
 */
package danger.ui;

import danger.app.Listener;

class DebugRadioStatusViewStateSimulator extends Thread
{
private Listener mTarget;

public void run()
{
}

DebugRadioStatusViewStateSimulator(Listener handler)
{
    super("DebugRadioStatusViewStateSimulator");
    mTarget = handler;
}
}
