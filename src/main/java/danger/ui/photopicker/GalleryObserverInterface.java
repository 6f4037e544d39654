/*
 * Single callback through which an observer learns of a gallery change.
 */
package danger.ui.photopicker;

import danger.app.Event;

public interface GalleryObserverInterface
{
	public abstract	void	refreshDataView	(Event pEvent);
}
