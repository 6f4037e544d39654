package danger.audio;

import danger.app.Event;

/**
 * A request to PreviewTone's dispatcher to preview a ring tone: the tone, how it loops
 * (PreviewTone.Loop) and the event to send back when the preview ends.
 */
class PreviewToneObject
{
	RingToneObject mObject;

	int mLoop;

	Event mCallback;

	PreviewToneObject(RingToneObject object, Event callback, int loop)
	{
		mObject = object;
		mCallback = callback;
		mLoop = loop;
	}
}
