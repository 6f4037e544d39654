/*
 * A dispatcher listener: event type -33971 tells WindowManager the title bar is responsive again,
 * and every other event goes to Listener.
 */
package danger.ui;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

class TitleListener extends Listener {
    public boolean receiveEvent(Event event) {
        switch (event.type) {
            // The event is reported as handled and is not passed on to Listener.
            case -33971:
                WindowManager.titleBarNoLongerUnresponsive();
                return true;
        }
                
        return super.receiveEvent(event); 
    }
    
    /*
     * public methods
     */
    public TitleListener(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
