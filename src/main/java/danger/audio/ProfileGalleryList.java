package danger.audio;

import danger.SystemStrings;
import danger.system.Strings;

/** @see ProfileGallery. */

interface ProfileGalleryList
{
// =============================
//	UI STRINGS
// -----------------------------
	 
	  public static final String kProfileLoud = Strings.get(SystemStrings.kRsrc_ProfileLoud);
	  public static final String kProfileNormal = Strings.get(SystemStrings.kRsrc_ProfileNormal);
	  public static final String kProfileSoft = Strings.get(SystemStrings.kRsrc_ProfileSoft);
	  /**
	   * These become the names of the profiles below, which ProfileGallery matches by exact name.
	   * sProfilesStatic must keep its closing null, where addDefaults() stops.
	   */
	  public static final String kProfileMute = Strings.get(SystemStrings.kRsrc_ProfileMute);
	  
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
