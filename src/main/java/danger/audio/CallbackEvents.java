/*
 * Holds a success and a failure event, either possibly null, that DeleteRingToneDialog sends to
 * their own listeners.
 */
package danger.audio;

import danger.app.Event;

class CallbackEvents 
{
    Event mSuccessCallback;
    Event mFailureCallback;
  
    public CallbackEvents(Event weDidIt, Event weFailed)
    {
        mSuccessCallback = weDidIt;
        mFailureCallback = weFailed;
    }
}
