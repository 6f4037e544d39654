package danger.audio;

import danger.system.Strings;

/** @see ProfileGallery. */

interface ProfileGalleryList
{
// =============================
//	UI STRINGS
// -----------------------------
	 
	  public static final String kProfileLoud = Strings.get(-9097);
	  public static final String kProfileNormal = Strings.get(-9099);
	  public static final String kProfileSoft = Strings.get(-9101);
	  /**
	   * These become the names of the profiles below, which ProfileGallery matches by exact name.
	   * sProfilesStatic must keep its closing null, where addDefaults() stops.
	   */
	  public static final String kProfileMute = Strings.get(-9103);
	  
// =============================
// STATIC PROFILES
// -----------------------------
	
		/** The "hard coded" default profiles that we provide for the user. */
	public static final Profile[] sProfilesStatic = 
	{
		new Profile(kProfileLoud, 100, 100, 50, 40, true, true, 0, 0),
		new Profile(kProfileNormal, 66, 50, 0, 0, true, true, 0, 0),
		new Profile(kProfileSoft, 30, 20, 0, 0, true, true, 0, 0),
		new Profile(kProfileMute, 0, 0, 0, 0, true, true, 0, 0),
		null, // terminates the list
	};
}
