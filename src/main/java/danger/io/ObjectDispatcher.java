package danger.io;

import danger.app.Application;
import danger.app.Listener;

/** This constitutes a combination of application and event listener.
   Basically it is a holder for the handler and the application so that
   once an object is read we can then figure out who to hand it off to.
*/

class ObjectDispatcher {
   /**
    * One per class ID. registerHandler rewrites both fields in place.
    */
   Application mApp;
   Listener    mListener;
}
