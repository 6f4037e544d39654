/*
 * Lists sound profiles for SoundControlsWindow. Each row shows a dot for the current profile, the
 * name, a volume icon and a buzz icon, all bitmaps taken from the parent window. Moving the
 * highlight up or down plays a preview in the newly highlighted profile.
 */
package danger.system;

import danger.audio.Meta;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;

class ProfilesListView extends ListView
{
	SoundControlsWindow mParent;
	
	private final void playPreview()
	{
		// Switches the current profile only while the sound is started, then restores the previous
		// one by name.
		Profile old = ProfileGallery.getCurrent();
		ProfileGallery.setCurrent(getSelectedItem().getTitle());
		Meta.play(1879048236);
		ProfileGallery.setCurrent(old.getName());
	}
	
	protected boolean advanceHilite(int shift)
	{		
		boolean hiliteChanged = super.advanceHilite(shift);
		if (hiliteChanged)
			playPreview();
		return hiliteChanged;
	}
	
	protected boolean reverseHilite(int shift)
	{
		boolean hiliteChanged = super.reverseHilite(shift);
		if (hiliteChanged)
			playPreview();
		return hiliteChanged;
	}	
	
	public void drawListItem(Pen pen, MenuItem item, Rect rect, boolean isHighlighted)
	{
		pen.setColor(mStyle.getLabelColor(isEnabled(), isHighlighted));
		Profile p = (Profile)item.getEvent().argument;
		int x = rect.left;
		if (p == ProfileGallery.getCurrent())
			pen.drawBitmap(x, rect.top + 4, mParent.mIconDot, isHighlighted);
		x += 7; // Skip past the current-profile dot
		pen.drawText(x, rect.top + (mFont.getAscent()), p.getName());

		// Icons for mute and buzz
		x = (rect.right - rect.left) - 40;
		// Selection volume icon
		Bitmap volumeIcon;
		if (p.getForegroundVolume() == 0)
			volumeIcon = mParent.mIconMute;
		else
		{
			// Maps volume onto the icon array. Dividing by max + 1 keeps the index below the
			// length: with 4 icons and max 7, volume 7 gives 28 / 8 = 3 and volume 1 gives 4 / 8 =
			// 0.
			int index = (p.getForegroundVolume() * mParent.mSpeakerIcons.length) / (p.getMaxVolume() + 1);
			volumeIcon = mParent.mSpeakerIcons[index];
		}
		pen.drawBitmap(x, rect.top + 1, volumeIcon, isHighlighted);
		x += 30;
		if (p.allowBuzz())
			pen.drawBitmap(x, rect.top, mParent.mIconBuzz, isHighlighted);
	}
	
	ProfilesListView(SoundControlsWindow parent)
	{
		mParent = parent;
		Font font = Font.findBoldSystemFont();
		setFont(font);
		// Two pixels are added beyond ascent plus descent to space the rows.
		setLineHeight(font.getAscent() + font.getDescent() + 2);
	}
}
