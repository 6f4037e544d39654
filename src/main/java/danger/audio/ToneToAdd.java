/*
 * Holds the arguments of one request to add a tone: the audio bytes and their type, naming and
 * origin values, whether to show a notification, and the events for success and failure. The
 * constructor only stores references; it does not copy the audio array.
 */
package danger.audio;

import danger.app.Event;

/**package protected holder for a tone waiting to be added*/
class ToneToAdd
{
	int mResourceID;
	Event mSuccessCallback;
	Event mFailureCallback;
	String mName;
	String mProductID;
	int mToneType;
	int mOrigin;
	byte[] mAudioData;
	boolean mShowNotification;

	public ToneToAdd(int toneType, byte[] audioData, String productID, int resourceID, String name,
		     Event successCallback, Event failureCallback, int origin, boolean show_notification)
    {
    	mAudioData = audioData;
    	mToneType = toneType;
    	mName = name;//potentially null
    	mShowNotification = show_notification;
    	mOrigin = origin;
    	mProductID = productID;
    	mResourceID = resourceID;
    	mSuccessCallback = successCallback;
    	mFailureCallback = failureCallback;
    }
}
