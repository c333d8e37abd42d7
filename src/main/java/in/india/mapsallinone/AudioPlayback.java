/*
 * Constant names travel as broadcast strings, so renaming one changes the message.
 */
package in.india.mapsallinone;

public class AudioPlayback
{
	/**
	 * Sent by name in playback-state broadcasts.
	 */
	public enum PlaybackState
	{
		Preparing,
		Playing,
		Paused,
		Stopped
	}
}
