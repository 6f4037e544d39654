package apps.beta;

import danger.app.RecordingApp;

/**
 * A test application of its own bundle (the tests compile its resources).
 */
public class Beta extends RecordingApp
{
}
