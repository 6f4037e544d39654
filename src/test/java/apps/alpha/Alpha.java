package apps.alpha;

import danger.app.RecordingApp;

/**
 * A test application of its own bundle (the tests compile its resources).
 */
public class Alpha extends RecordingApp
{
}
