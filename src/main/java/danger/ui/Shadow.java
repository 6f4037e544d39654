package danger.ui;

import danger.app.Application;
import danger.app.Listener;

public final class Shadow
{
    /**
     * Each flag is a distinct bit, so several can be combined in flags and tested with a bitwise
     * and.
     */
    static final int VISIBLE    = 0x0001;
    static final int FULLSCREEN = 0x0002;
    static final int FLOATING		= 0x0004;
    static final int TITLED		= 0x0008;
    static final int DIRTY		= 0x0010;
    static final int SPECIAL		= 0x0020;
	static final int UNRESPONSIVE = 0x0040;	// job is not pumping events
    static final int UNLOADING = 0x0080;	// job has been ordered to 
                                            // clean up. This bit indicates
                                            // the Application is on its way out.

    Shadow		above;
    Shadow		below;
    int			priority;
    int			flags;
    Window      window;
    Application		app;       // package protected
    Listener	handler;       // for posting events to application
    int			dLeft;
    int			dTop;
    int			dRight;
    int			dBottom;
}
