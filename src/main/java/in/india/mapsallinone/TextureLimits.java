/*
 * The static fields start at 0 and hold one value shared by every screen.
 */
package in.india.mapsallinone;

/**
 * The largest bitmap a hardware canvas can draw, as MaxTextureSizeLinearLayout read it.
 */
public final class TextureLimits
{
	public static int maxBitmapWidth;
	public static int maxBitmapHeight;

	private TextureLimits()
	{
	}
}
