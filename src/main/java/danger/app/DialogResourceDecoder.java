/*
 * Turns a binary dialog or screen resource into live UI objects: a new DialogWindow, a new
 * ScreenWindow, or extra children added to an existing Window. One decoder holds the byte array
 * and a single read cursor, m_ptr, which the decode methods advance past the record they read, so
 * records must be consumed in stream order. Each entry point reads a size-prefixed header, settles
 * the listener and event argument that later controls use, then calls decodeControl repeatedly
 * until the cursor passes the end of the data. decodeControl reads a generic control record,
 * builds the view, sizes and positions it in two passes, and hands the rest to a type-specific
 * decoder; containers and group boxes recurse back into it. A focus map filled during decoding
 * finally reorders children into keyboard-navigation order.
 */
package danger.app;

import danger.SystemStrings;
import danger.internal.Date;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.IconPicker;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.ProgressBar;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.Scrollbar;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.TypeAheadTextField;
import danger.ui.View;
import danger.ui.Window;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.TextInputFilter;

/**
 * Single-pass and stateful: a decoder is built over one resource's bytes and driven by an entry
 * point call, and the cursor is never rewound, so a second call continues from wherever the first
 * stopped. It implements SystemStrings, which supplies the kRsrc_ IDs passed to Strings.get for
 * the standard button labels.
 */
class DialogResourceDecoder implements SystemStrings
	{
	
	/**
	 * Bit of a screen header's windowOptions; when it is set decodeScreen calls
	 * setFullScreen(true) before any child is decoded.
	 */
	public static final short kScreenFlag_FullScreen      = 0x0001;
	
	/**
	 * Bits of the dialog header's windowOptions word, widened from short when tested against it.
	 * The three centering bits are applied after sizing by decodeDialog and by
	 * addToWindowFromDialogResource; CancelIsDefault is tested before DoneIsDefault, so it wins
	 * when both are set.
	 */
	public static final short kDialogFlag_CenterHorizontally = 0x0001;
	public static final short kDialogFlag_CenterVertically   = 0x0002;
	public static final short kDialogFlag_CenterUnderTitleBar= 0x0004;
	public static final short kDialogFlag_SystemDialog       = 0x0008;
	public static final short kDialogFlag_ShowCancel         = 0x0010;
	public static final short kDialogFlag_CancelIsDefault    = 0x0020;
	public static final short kDialogFlag_DoneIsDefault      = 0x0040;
	
	/**
	 * Values of the controlNature short at offset 4 of every control record. decodeControl picks
	 * the view class, the auto-sizing call and the type-specific decoder from it, and
	 * skipControlRecords reads the same field to step over child controls that could not be built.
	 */
	public static final short kControlType_Container        =  1;
	public static final short kControlType_Button           =  2;
	public static final short kControlType_StaticText       =  3;
	public static final short kControlType_EditText         =  4;
	public static final short kControlType_CheckBox         =  5;
	public static final short kControlType_RadioButton      =  6;
	public static final short kControlType_PopupMenu        =  7;
	public static final short kControlType_IconLabel        =  8;
	public static final short kControlType_DatePicker       =  9;
	public static final short kControlType_DateEditor       = 10;
	public static final short kControlType_GroupBox         = 11;
	public static final short kControlType_IconPicker       = 12;
	public static final short kControlType_ListView         = 13;
	public static final short kControlType_NumberEditor     = 14;
	public static final short kControlType_ProgressBar      = 15;
	public static final short kControlType_ScrollBar        = 16;
	public static final short kControlType_Slider           = 17;
	public static final short kControlType_Image            = 18;
	public static final short kControlType_Control          = 19;
	public static final short kControlType_RadioButtonGroup = 20;
	public static final short kControlType_StaticTextBox    = 21;
	public static final short kControlType_RingTonePicker   = 22;
	public static final short kControlType_FrameButton      = 23;
	public static final short kControlType_CheckBoxGroup    = 24;
	public static final short kControlType_ScrollView       = 25;
	public static final short kControlType_View             = 26;
	public static final short kControlType_TextField        = 27;
	public static final short kControlType_TypeAheadTextField= 28;
	
	/**
	 * Bits of the controlFlags short at offset 6 of a control record. HasBorder is tested before
	 * DoesNotHaveBorder, and Transparent before an explicit background colour, so the first of
	 * each pair wins when both are present.
	 */
	public static final char kControlFlag_InitialFocus       = 0x0001;
	public static final char kControlFlag_Disabled           = 0x0002;
	public static final char kControlFlag_Invisible          = 0x0004;
	public static final char kControlFlag_HasBorder          = 0x0008;
	public static final char kControlFlag_DoesNotHaveBorder  = 0x0010;
	public static final char kControlFlag_Transparent        = 0x0020;
	public static final char kControlFlag_DebugBounds        = 0x0040;
	
	/**
	 * Vertical position codes, read from an unsigned byte at offset 12. For the Control codes the
	 * record's position value holds the ID of a reference view, not a coordinate. The codes that
	 * place a view by its bottom edge or centre are held back in decodeControl until after the
	 * height is set.
	 */
	public static final char kPosition_ExplicitTop = 0;
	public static final char kPosition_ExplicitBottom = 1;
	public static final char kPosition_AboveControl = 2;
	public static final char kPosition_BelowControl = 3;
	public static final char kPosition_AlignTopWithControl = 4;
	public static final char kPosition_AlignBottomWithControl = 5;
	public static final char kPosition_AlignVerticallyWithControl = 6;
	public static final char kPosition_AlignWithParentTop = 7;
	public static final char kPosition_AlignWithParentBottom = 8;
	public static final char kPosition_CenterVertically = 9;
	public static final char kPositionVertical_FrameButton = 10;
		
	/**
	 * Horizontal position codes, read from the byte at offset 16 and numbered like the vertical
	 * ones: 0 and 1 explicit edges, 2 to 6 relative to another control, 7 and 8 relative to the
	 * window, 9 centering, 10 for frame buttons.
	 */
	public static final char kPosition_ExplicitLeft = 0;
	public static final char kPosition_ExplicitRight = 1;
	public static final char kPosition_ToLeftOfControl = 2;
	public static final char kPosition_ToRightOfControl = 3;
	public static final char kPosition_AlignLeftWithControl = 4;
	public static final char kPosition_AlignRightWithControl = 5;
	public static final char kPosition_AlignHorizontallyWithControl = 6;
	public static final char kPosition_AlignWithParentLeft = 7;
	public static final char kPosition_AlignWithParentRight = 8;
	public static final char kPosition_CenterHorizontally = 9;
	public static final char kPositionHorizontal_FrameButton = 10;

		
	/**
	 * Width styles from the unsigned byte at offset 20 of a control record. Depending on the style
	 * the record's width short means pixels, a percentage of the parent's width, a control ID, or
	 * a fill margin, all resolved in setViewWidth.
	 */
	public static final char kControlWidth_Auto           = 0;
	public static final char kControlWidth_Explicit       = 1;
	public static final char kControlWidth_Percentage     = 2;
	public static final char kControlWidth_MatchControl   = 3;
	public static final char kControlWidth_FillToLeft     = 4;
	public static final char kControlWidth_FillToRight    = 5;
		
	/**
	 * Height styles from the byte at offset 24, mirroring the width styles; setViewHeight
	 * interprets the height short as pixels, a percentage, a control ID or a fill margin from the
	 * top or bottom.
	 */
	public static final char kControlHeight_Auto          = 0;
	public static final char kControlHeight_Explicit      = 1;
	public static final char kControlHeight_Percentage    = 2;
	public static final char kControlHeight_MatchControl  = 3;
	public static final char kControlHeight_FillToTop     = 4;
	public static final char kControlHeight_FillToBottom  = 5;
	
	/**
	 * Frame button slots; decodeFrameButton maps each one to the same number 0 to 4 for
	 * DialogWindow.addFrameButton and setDefaultFrameButton, and decodeDialog uses Bottom1 and
	 * Top1 for the Done and Cancel defaults.
	 */
	public static final char kFrameButtonPosition_Bottom1    = 0;
	public static final char kFrameButtonPosition_Bottom2    = 1;
	public static final char kFrameButtonPosition_Bottom3    = 2;
	public static final char kFrameButtonPosition_Top1       = 3;
	public static final char kFrameButtonPosition_Top2       = 4;

	/**
	 * Bits in a button or frame button sub-record that replace the resource title with a standard
	 * system label. They are tested Discard, OK, Cancel, Done, so the first set bit in that order
	 * decides the label.
	 */
	public static final char kFrameButtonFlag_DiscardButton  = 0x0002;
	public static final char kFrameButtonFlag_OKButton       = 0x0004;
	public static final char kFrameButtonFlag_CancelButton   = 0x0008;
	public static final char kFrameButtonFlag_DoneButton     = 0x0010;

	/**
	 * Format bits of a date editor sub-record; decodeDateEditor turns the first set bit, in this
	 * order, into format 1 to 4 and falls back to the medium format 2 when none is set.
	 */
	public static final int kDateEditorFlag_ShortDate        = 0x01;
	public static final int kDateEditorFlag_MediumDate       = 0x02;
	public static final int kDateEditorFlag_LongDate         = 0x04;
	public static final int kDateEditorFlag_LongTime         = 0x08;
	
	/**
	 * Bits of a group box's on/off position word; Top is tested first and gives position 0, Left
	 * gives 1, and a word with neither leaves 0.
	 */
	public static final int kOnOffControlTopPosition    = 1;
	public static final int kOnOffControlLeftPosition   = 2;
	
	public static final int kRingToneFlag_AllowCustomize = 1;
	
	/**
	 * Bit of a number editor's flags word; when it is set setWrap(false) is called, otherwise
	 * wrapping is turned on.
	 */
	public static final int kNumberEditorFlag_DontWrap = 1;

	/**
	 * Font style codes shared by dialog, screen and control records. Codes 1 to 6 pick a built-in
	 * system font; 7 and 8 both name a font through a string resource and differ only in whether
	 * the ID is stored as a short or as a following int, which changes how many header bytes the
	 * font spec takes.
	 */
	public static final int kFont_NotSpecified          = 0;
	public static final int kFont_System                = 1;
	public static final int kFont_BoldSystem            = 2;
	public static final int kFont_ItalicSystem          = 3;
	public static final int kFont_BoldItalicSystem      = 4;
	public static final int kFont_OutlineSystem         = 5;
	public static final int kFont_BoldOutlineSystem     = 6;
	public static final int kFont_NamedShortID          = 7;
	public static final int kFont_NamedIntID            = 8;
	
	/**
	 * Edit text flag bits. Justification is tested left, center, right; the input-restricting bits
	 * each add a TextInputFilter to one chain, with NumericOnly always first when present.
	 */
	public static final int kEditTextFlag_AutoCap            = 0x0001;
	public static final int kEditTextFlag_AutoText           = 0x0002;
	public static final int kEditTextFlag_DontAcceptKeyRepeats  = 0x0004;
	public static final int kEditTextFlag_JustifyLeft           = 0x0008;
	public static final int kEditTextFlag_JustifyRight          = 0x0010;
	public static final int kEditTextFlag_JustifyCenter         = 0x0020;
	public static final int kEditTextFlag_ReadOnly              = 0x0040;
	public static final int kEditTextFlag_InitiallySelectAll    = 0x0080;
	public static final int kEditTextFlag_NumericOnly           = 0x0100;
	public static final int kEditTextFlag_AlphaOnly             = 0x0200;
	public static final int kEditTextFlag_IgnoreNewlines        = 0x0400;
	public static final int kEditTextFlag_EmailAddress          = 0x0800;
	public static final int kEditTextFlag_AutoResize            = 0x1000;
	public static final int kEditTextFlag_AllCaps	            = 0x2000;

	/**
	 * Bit of a scroll bar sub-record's flags; setFloating receives true when it is set and false
	 * otherwise.
	 */
	public static final int kScrollBarFlag_Floating = 0x0001;
	
	/**
	 * Per-choice flag in a check box group; a set bit stores 1 in that choice's entry of the
	 * checks array passed to setCheckBoxLabels.
	 */
	public static final int kCheckBoxInGroupFlag_Checked = 0x0001;

	/**
	 * Icon vertical alignment bits, tested center, top, bottom and mapped to alignments 0, 1 and
	 * 2; with none set, setIconVerticalAlignment is not called.
	 */
	public static final int kIconLabelFlag_AlignCenter = 0x0001;
	public static final int kIconLabelFlag_AlignTop    = 0x0002;
	public static final int kIconLabelFlag_AlignBottom = 0x0004;
	
	/**
	 * Bit of a list view's flags short; when set the list gets setHasScrollbar(true).
	 */
	public static final int kListViewFlag_HasScrollBar = 0x0001;
	
	/**
	 * Static text justification bits, tested left, right, center and mapped to alignments 0, 1 and
	 * 2.
	 */
	public static final int kStaticTextFlag_JustifyLeft    = 0x0001;
	public static final int kStaticTextFlag_JustifyRight   = 0x0002;
	public static final int kStaticTextFlag_JustifyCenter  = 0x0004;
	
	/**
	 * Fallback system icons for an image view, consulted only when the sub-record's bitmap ID is
	 * 0; Stop is tested first, then Note, then Caution.
	 */
	public static final int kImageFlag_UseStopIcon       = 0x0001;
	public static final int kImageFlag_UseNoteIcon       = 0x0002;
	public static final int kImageFlag_UseCautionIcon    = 0x0004;

  /**
   * Builds a DialogWindow from the resource at the cursor. Header fields are grouped, and each
   * group is read only when recordSize reaches the group's end offset, so a shorter header keeps
   * the defaults below. The window is created and configured first, then every control is decoded,
   * the window snaps to its children with the margins, is positioned or centered, and the focus
   * map reorders the children. Returns null when a named dialog class cannot be instantiated.
   */
  DialogWindow decodeDialog()
  {

		DialogWindow myDialog = null;
		int windowOptions = 0;
		int maxControlID = 0;
		int viewFocusMapSize = 0;
		int titleStringID = 0;
		// Integer.MIN_VALUE marks that the header carried no Done event; any other value,
		// including 0, adds a Done frame button.
		int done_cancelButtonEvent = Integer.MIN_VALUE;
		int width = 0;
		int height = 0;
		// -1 means no explicit coordinate; either one being set is enough for setPosition to be
		// called, with the other still passed as -1.
		int positionLeft = -1;
		int positionTop = -1;
		int topMargin = 0;
		int leftMargin = 0;
		// Bottom margin used by snapToChildren when the header is shorter than 24 bytes and so
		// carries no margins; the other three margins then default to 0.
		int bottomMargin = 3;
		int rightMargin = 0;
		int fontStyle = 0;
		int namedFontID = 0;
		int classNameStringID = 0;
		boolean showCancelButton = false;

		// Start of this resource; the control loop runs until m_ptr reaches this plus m_size,
		// which for a fresh decoder, whose cursor starts at 0, is the end of the byte array.
		int dialogResourceStart = m_ptr;
		
		// decodeControl reads m_isDialog to skip the window-top adjustment for parent-relative
		// vertical positions and to cast the window to DialogWindow when a control takes initial
		// focus.
		m_isDialog = true;  // seems like a hack, but we have to do this to facilitate common code in these decoding routines.
		//
		//	Decode the fixed-size header data.
		//
		int recordSize = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	
		// Each threshold is the end offset of a field group counted from the start of the record,
		// including the 4-byte size: options end at 8, the ID shorts at 12, the title at 16, the
		// Done event at 20, and so on up to 44.
		if (recordSize >= 8)
		{
		  windowOptions = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 12)
		{
		  maxControlID = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  viewFocusMapSize = ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
		}
		if (recordSize >= 16)
		{
		  titleStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 20)
		{
		  done_cancelButtonEvent = ByteArray.readInt(m_data, m_ptr);	 m_ptr += 4;
		}
		if (recordSize >= 24)
		{
		  // Margins are single bytes masked with 0xff, so they range 0 to 255 and never read as
		  // negative.
		  topMargin = 0xff & m_data[m_ptr];		 m_ptr += 1;
		  leftMargin = 0xff & m_data[m_ptr];		 m_ptr += 1;
		  bottomMargin = 0xff & m_data[m_ptr];		 m_ptr += 1;
		  rightMargin = 0xff & m_data[m_ptr];		 m_ptr += 1;
		}
		if (recordSize >= 28)
		{
		  // Width and height are shorts; when both are 0 the dialog keeps auto-sizing further
		  // down.
		  width = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  height = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		}
		if (recordSize >= 32)
		{
		  positionLeft = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  positionTop = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		}
		if( recordSize >= 36 )
		{
			classNameStringID = ByteArray.readInt( m_data, m_ptr ); m_ptr += 4;
		}
		if( recordSize >= 40 )
		{
			// fontStyle and a short font ID occupy bytes 36 to 39; the ID is a string resource
			// used only by the named font styles.
			fontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
			namedFontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		}
		if( recordSize >= 44 )
		{
			// From 44 bytes on, an int font ID at offset 40 replaces the short one whatever the
			// style, and the cursor moves by recordSize - 40 from offset 40, landing exactly on
			// the record's end; e.g. recordSize 48 moves it from 40 to 48, covering the int and 4
			// bytes not read here.
			namedFontID = ByteArray.readInt( m_data, m_ptr );	 m_ptr += recordSize - 40;
		}
			
		if (( windowOptions & kDialogFlag_ShowCancel ) != 0 )
		  showCancelButton = true;
				
		// Window style 2 for an ordinary dialog, 3 when SystemDialog is set; the same value goes
		// to the constructor or, for a named class, to setWindowStyle.
		int style = 2;
		if (( windowOptions & kDialogFlag_SystemDialog ) != 0 ) style = 3;

		//
		//	The resource may name a DialogWindow subclass to instantiate instead of
		//	a plain DialogWindow.
		//
		if ( classNameStringID != 0 )
		{
			// The string resource holds a fully qualified class name loaded by reflection. The
			// class needs a public no-argument constructor, and any failure, including the cast to
			// DialogWindow, is caught: it logs and returns null with the cursor just past the
			// header.
			String className = m_database.getString(classNameStringID);
			
			try 
			{
				myDialog = (DialogWindow) Class.forName(className).newInstance();
			} 
			catch (Exception e) 
			{
    			DEBUG.p("failed to instantiate dialog class: " + className);
    			DEBUG.p("Make sure the class is public and has a public default constructor.");
    			return null;
			}
			
			//
			//	Apply what the default constructor did not receive: the style and
			//	whether the cancel button is shown.
			//
			myDialog.setWindowStyle(style);
			myDialog.setShowCancel(showCancelButton);
			
		}
		else
		{
		//	Construct the dialog window with all the fixed parameters
			myDialog = new DialogWindow(showCancelButton, style);
		}

		// The event argument handed to the Done button and to every control event added later is
		// the dialog itself, so it has to be set before either is created.
		m_eventArg = myDialog;
		//
		//	If a listener has not yet been specified, we make the dialog the listener.
		//
		if (m_listener == null) m_listener = myDialog;
		//
		//	Set the maximum ID of the children to be placed in the window.
		//
		if (maxControlID != 0) myDialog.setMaxControlID(maxControlID);
		//
		//	Build the view focus map, where the index corresponds to the control ID.
		//
		if (viewFocusMapSize != 0) m_viewFocusMap = new View[viewFocusMapSize + 1];
		//
		//	If the window is to have a title, set it.
		//
		if ( titleStringID != 0 )
		{
		  String titleString = m_database.getString(titleStringID);
		  myDialog.setTitle(titleString);
		}	
			
		// The Done button always goes to slot Bottom1 with the localized Done label and fires
		// done_cancelButtonEvent, carrying m_eventData and the dialog as its argument.
		if ( done_cancelButtonEvent != Integer.MIN_VALUE )
		{
		  String buttonLabel = Strings.get(kRsrc_Done);
		  myDialog.addFrameButton(kFrameButtonPosition_Bottom1, buttonLabel, done_cancelButtonEvent, m_eventData, m_eventArg, 2);
		}

		//
		//	Decode What button is default, if any
		//
		if ((windowOptions & kDialogFlag_CancelIsDefault) != 0)
		{
		  // Cancel's slot is Top1; this bit is tested first, so it overrides DoneIsDefault. A
		  // control with InitialFocus later calls setNoDefaultFrameButton, which runs after this
		  // and undoes it.
		  myDialog.setDefaultFrameButton(kFrameButtonPosition_Top1);
		}
		else if ((windowOptions & kDialogFlag_DoneIsDefault) != 0)
		{
		  myDialog.setDefaultFrameButton(kFrameButtonPosition_Bottom1);
		}
				
		// Any nonzero dimension turns off auto-sizing; a zero in the other dimension is still
		// passed to setSize as given.
		if( ( width != 0 ) || ( height != 0 ) )
		{
		  myDialog.setAutoSize( false );
		  myDialog.setSize( width, height );
		}
		
		// m_listener, settled above, becomes both the dialog's listener and its default listener;
		// the controls decoded below register their events with the same object.
		myDialog.setListener( m_listener );
			
		myDialog.setDefaultListener( m_listener );
			
		//
		//	Decode the various controls in the dialog window.
		//
		Font font = getFont( fontStyle, namedFontID );

		// Each call consumes one control record, its type-specific data and any nested children,
		// so the loop moves from record to record until the cursor passes the data end.
		while (m_ptr < dialogResourceStart + m_size)
		{
		  decodeControl(myDialog, myDialog, font );
		}
		
		// Runs once every child has been decoded and before positioning and centering, so those
		// steps work with the size snapping leaves.
		myDialog.snapToChildren( topMargin, bottomMargin, leftMargin, rightMargin );		

		if ( (positionLeft != -1) || (positionTop != -1) )
		{
		  // setPosition takes top first, then left.
		  myDialog.setPosition( positionTop, positionLeft );
		}

		// Centering follows the explicit position, so when both are present the centering calls
		// run last.
		if (( windowOptions & kDialogFlag_CenterHorizontally ) != 0 )
				myDialog.centerHorizontal();
			
		if (( windowOptions & kDialogFlag_CenterVertically ) != 0 )
			myDialog.centerVertical();
			
		if ((windowOptions & kDialogFlag_CenterUnderTitleBar) != 0 )
			myDialog.centerUnderTitleBar();
			
		//
		//	The following moves all controls which are meant to be keyboard-navigated
		//	to their proper place in the list of children.
		//

		for( int n = 1; n <= viewFocusMapSize; n++ )
		{
			// Focus index n moves its view to child index n - 1, so a map of size 3 targets child
			// indexes 0, 1 and 2; null slots, for indexes no control claimed, are skipped.
			final View v = m_viewFocusMap[ n ];
			if( v != null ) myDialog.moveChildToIndex( v, n - 1 );
		}

		//
		//	All done!
		//
		return myDialog;
	}

	/**
	 * Reads the same header layout as decodeDialog but adds the controls to an existing Window.
	 * The title, Done event, margins and class name are stepped over rather than read, there is no
	 * snapping, auto-size is not turned off, and focus-mapped children are placed after the
	 * children the window already had.
	 */
	void addToWindowFromDialogResource(Window window)
	{
		//
		//	This routine is called when a Window child is initialized to contain the children
		//	specified in this dialog resource.
		//
		int windowOptions = 0;
		int maxControlID = 0;
		int viewFocusMapSize = 0;
		int width = 0;
		int height = 0;
		int positionLeft = -1;
		int positionTop = -1;
		int fontStyle = 0;
		int namedFontID = 0;
		
		int dialogResourceStart = m_ptr;
		// Captured before decoding so the focus reorder can offset new children past the existing
		// ones; e.g. with 2 existing children, focus index 1 goes to child index 2.
		int numExistingChildren = window.childCount();
		
		// False makes parent-relative vertical positions subtract the window's top, and keeps
		// InitialFocus from casting the window to DialogWindow.
		m_isDialog = false;  // seems like a hack, but we have to do this to facilitate common code in these decoding routines.
		//
		//	Decode the fixed-size header data.
		//
		int recordSize = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	
		if (recordSize >= 8)
		{
		  windowOptions = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 12)
		{
		  maxControlID = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  viewFocusMapSize = ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
		}
		if (recordSize >= 16)
		{
			// Title string ID, stepped over; this and the skips below keep the cursor on the same
			// layout decodeDialog reads.
			m_ptr += 4;
		}
		if (recordSize >= 20)
		{
			// Done button event, stepped over; no frame button is added here.
			m_ptr += 4;
		}
		if (recordSize >= 24)
		{
		  // The four margin bytes, stepped over; nothing here snaps the window to its children.
		  m_ptr += 4;
		}
		if (recordSize >= 28)
		{
		  width = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  height = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		}
		if (recordSize >= 32)
		{
		  positionLeft = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		  positionTop = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		}
		if( recordSize >= 36 )
		{
			// Class name ID, stepped over; the window already exists, so no class is instantiated.
			m_ptr += 4;
		}
		if( recordSize >= 40 )
		{
			fontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
			namedFontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		}
		if( recordSize >= 44 )
		{
			// As in decodeDialog, an int font ID at offset 40 replaces the short one and the
			// cursor lands on the record's end.
			namedFontID = ByteArray.readInt( m_data, m_ptr );	 m_ptr += recordSize - 40;
		}
			
		//
		//	Here, we apply the loaded parameters from the dialog resource to an existing
		//	Window.
		//
		if (m_listener == null) m_listener = window;
		if (maxControlID != 0) window.setMaxControlID(maxControlID);
		// A nonzero size replaces any focus map left from earlier decoding with a fresh one of
		// size + 1 slots.
		if (viewFocusMapSize != 0) m_viewFocusMap = new View[viewFocusMapSize + 1];
		// Unlike decodeDialog, only setSize is called; auto-sizing is left as it was.
		if( ( width != 0 ) || ( height != 0 ) ) window.setSize( width, height );

		//
		//	Decode the children in the window.
		//
		Font font = getFont( fontStyle, namedFontID );
		// Decoded controls become children of the window itself, and each one's parent-relative
		// placement also uses this window.
		while (m_ptr < dialogResourceStart + m_size)
		{
		  decodeControl(window, window, font );
		}

		//
		//	Position the window if a position is given.
		//
		if ( (positionLeft != -1) || (positionTop != -1) )
		{
		  // Positioning runs after the children are decoded, with top passed before left, as in
		  // decodeDialog.
		  window.setPosition( positionTop, positionLeft );
		}

		if (( windowOptions & kDialogFlag_CenterHorizontally ) != 0 )
				window.centerHorizontal();
			
		if (( windowOptions & kDialogFlag_CenterVertically ) != 0 )
			window.centerVertical();
			
		if ((windowOptions & kDialogFlag_CenterUnderTitleBar) != 0 )
			window.centerUnderTitleBar();
			
		for( int n = 1; n <= viewFocusMapSize; n++ )
		{
			final View v = m_viewFocusMap[ n ];
			// Offset by the pre-existing child count so the focus-mapped controls are ordered
			// after the window's earlier children.
			if( v != null ) window.moveChildToIndex( v, numExistingChildren + n - 1 );
		}
	}
		
		/**
		 * Builds a ScreenWindow. Its header differs from a dialog's: it carries an action menu, an
		 * icon, a subtitle and up to three variable-width font specs for title, subtitle and
		 * content. The screen is configured before its controls are decoded, so the menu, title,
		 * icon and default listener already exist; there is no snapping or centering. Returns null
		 * when a named screen class cannot be instantiated.
		 */
		ScreenWindow decodeScreen()
		{
			ScreenWindow		myScreen = null;
			int					windowOptions = 0;
			int					menuID = 0;
			int					titleStringID = 0;
			int					subTitleStringID = 0;
			int					iconID = 0;
			int					maxChildID = 0;
			int					viewFocusMapSize = 0;
			int					titleFontStyle = 0;
			int					titleFontID = 0;
			int					subTitleFontStyle = 0;
			int					subTitleFontID = 0;
			int					fontStyle = 0;
			int					fontID = 0;
			int					classNameStringID = 0;
			
			int dialogResourceStart = m_ptr;
			// False makes screen controls' parent-relative vertical positions subtract the
			// screen's top and keeps InitialFocus from touching frame buttons.
			m_isDialog = false;  // seems like a hack, but we have to do this to facilitate common code in these decoding routines.
		
			//
			//	Decode the fixed-size header data.
			//
			int recordSize = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	
		// Header offsets: options 4, menu ID 8, title 12, icon 16, max child ID and focus map size
		// 20, subtitle 24, class name 28, font specs from 32.
		if (recordSize >= 8)
		{
		  windowOptions = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 12)
		{
		  menuID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 16)
		{
		  titleStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 20)
		{
		  iconID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if (recordSize >= 24)
		{
		  maxChildID = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		  viewFocusMapSize = ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
		}
		if (recordSize >= 28)
		{
		  subTitleStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if( recordSize >= 32 )
		{
		  classNameStringID = ByteArray.readInt( m_data, m_ptr );		 m_ptr += 4;
		}
		if( recordSize >= 36 )
		{
		  // hackOffset counts the bytes the font specs have taken from offset 32: 4 for a short-ID
		  // spec, 8 when the style is NamedIntID and an int ID follows. Each later spec is read
		  // only if recordSize reaches 36 + hackOffset, the end of that spec in its short form.
		  int hackOffset = 0;
		  titleFontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		  titleFontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		  if( titleFontStyle == kFont_NamedIntID )
		  {
		    // The int ID follows the short pair and replaces the short ID that was just read.
		    titleFontID = ByteArray.readInt( m_data, m_ptr );
		    hackOffset = 8;
		    m_ptr += 4;
		  }
		  else	hackOffset = 4;
		  if( recordSize >= 36 +hackOffset )
		  {
		    subTitleFontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		    subTitleFontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		    if( subTitleFontStyle == kFont_NamedIntID )
		    {
				subTitleFontID = ByteArray.readInt( m_data, m_ptr );
				hackOffset += 8;
				m_ptr += 4;
		    }
		    else 	hackOffset += 4;
		  }
		  if( recordSize >= 36 +hackOffset )
		  {
			fontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
			fontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
			if( fontStyle == kFont_NamedIntID )
			{
			  fontID = ByteArray.readInt( m_data, m_ptr );
			  hackOffset += 8;
			  m_ptr += 4;
			}
    	    else	hackOffset += 4;
		    // The cursor is now at 32 + hackOffset and moves to the record's end; e.g. three short
		    // specs give hackOffset 12, the cursor at 44 and a skip of recordSize - 44. This skip
		    // runs only when the content font spec is present.
		    m_ptr += recordSize - ( 32 +hackOffset );
		  }
		}
		
		//
		//	Build the screen or an instance of the class specified, and set the fixed
		//	parameters.
		//
			
		if( classNameStringID != 0 )
		{
			String className = m_database.getString(classNameStringID);
			try 
			{
				// Same rules as for dialogs: a public no-argument constructor is required, and a
				// failed load or cast logs and returns null.
				myScreen = (ScreenWindow) Class.forName(className).newInstance();
			} 
			catch (Exception e) 
			{
    			DEBUG.p("failed to instantiate screen class: " + className);
    			DEBUG.p("Make sure the class is public and has a public default constructor.");
    			return null;
			}
		}
		else
		  myScreen = new ScreenWindow();
			
		// The screen is the event argument for its menu actions and for every control event added
		// below.
		m_eventArg = myScreen;

		if(m_listener == null)	m_listener = myScreen;

		// Only the full-screen bit of windowOptions is used by a screen; the dialog centering bits
		// are not read here.
		if ( (windowOptions & kScreenFlag_FullScreen) != 0 )
			myScreen.setFullScreen(true);

		// The action menu is filled from a menu resource, with m_listener as listener and the
		// screen as argument, so m_listener must be settled before this.
		if( menuID != 0)
		{
			Menu myMenu = myScreen.getActionMenu();
			m_database.addToMenuFromResource(myMenu, menuID, m_listener, myScreen);
		}
			
		if( titleStringID != 0)
		{
		  String title = m_database.getString(titleStringID);
		  // A title font style of 0 means no font was given, so the plain setTitle is used;
		  // otherwise getFont supplies the font for the two-argument form.
		  if ( titleFontStyle == 0 )
			myScreen.setTitle( title);
		  else	myScreen.setTitle( title, getFont( titleFontStyle, titleFontID ));
				
		}	

		if ( iconID != 0)
		{
			// The icon is a bitmap resource fetched by ID and set only when the ID is nonzero.
			Bitmap icon= m_database.getBitmap(iconID);
			myScreen.setIcon( icon );
		}
				
		//
		//	Set the maximum ID of the children to be placed in the window.
		//
		if (maxChildID != 0) myScreen.setMaxChildID(maxChildID);
		// As in decodeDialog, slot 0 stays empty and focus indexes 1 to the map size address the
		// rest.
		if (viewFocusMapSize != 0) m_viewFocusMap = new View[viewFocusMapSize + 1];

		if( subTitleStringID != 0 ) 
		{
		  String subTitle = m_database.getString(subTitleStringID);
		  // Same rule as the title: style 0 selects the plain setSubTitle.
		  if ( subTitleFontStyle == 0 )
			myScreen.setSubTitle( subTitle);
		  else	myScreen.setSubTitle( subTitle, getFont( subTitleFontStyle, subTitleFontID ));
		}
				
		//
		//	Decode the various controls in the dialog window.
		//
		Font font = getFont( fontStyle, fontID );
			
		// The default listener is in place before any control is decoded; control events
		// themselves register with m_listener.
		myScreen.setDefaultListener( m_listener );

		while (m_ptr < dialogResourceStart + m_size)
		{
		  decodeControl(myScreen, myScreen, font );
		}
	
		for( int n = 1; n <= viewFocusMapSize; n++)
		{
			final View v = m_viewFocusMap[ n ];
			// Reorders the focus-mapped views to child indexes 0, 1, 2 and so on by their focus
			// index.
			if( v != null ) myScreen.moveChildToIndex( v, n - 1 );
		}
			
		//
		//	All done!
		//
		return myScreen;
	}

	/**
	 * Decodes one control record at the cursor and returns its view, or null for a frame button,
	 * an unknown type or a class that fails to load. The record is a size-prefixed generic part
	 * (type, flags, ID, focus index, position, size styles, event, title, value, colour, font,
	 * class name, then key/value pairs) followed by a type-specific sub-record consumed by the
	 * dispatch switch. The view joins its parent first; positions and sizes are applied in two
	 * passes around the type-specific decoding.
	 */
	private final View decodeControl( Window window, Container parent, Font defaultFont )
	{ // given a pointer to a control in the resource chunk, decode it and return it.
		
		Control control = null;
		Container container = null;
		View view = null;
		// Set to 4 when the font spec carries an int ID, moving the class name threshold from 52
		// to 56 and the start of the key/value pairs from 48 to 52.
		int isKDEStyle = 0;		//	extra bytes taken by a font ID stored as an int
		char horizontalPosition = 0;
		char horizontalPositionAdjustment = 0;
		short horizontalPositionValue = 0;
		char verticalPosition = 0;
		char verticalPositionAdjustment = 0;
		short verticalPositionValue = 0;
		short width = 0;
		short height = 0;
		char widthControlStyle = 0;
		char heightControlStyle = 0;
		// Integer.MIN_VALUE means no event; only another value makes the control call setEvent.
		int eventID = Integer.MIN_VALUE;
		int titleStringID = 0;
		int classNameStringID = 0;
		int value = 0;
		int fontStyle = 0;
		int namedFontID = 0;
		int backgroundColor = 0xff000000;		//	means no background color was given.
	
		//
		//	Get the general control's info, then decode the specific stuff with the
		//	decodeXXXXControl() routines.
		//
		
		int recordSize = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		// Generic layout: size 0, nature 4, flags 6, ID 8, focus index 10, vertical code,
		// adjustment and value at 12 to 15, horizontal ones at 16 to 19; these 20 bytes are always
		// read, and later fields depend on recordSize.
		short controlNature = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		short controlFlags = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		short id = ByteArray.readShort(m_data, m_ptr);					 m_ptr += 2;
		short viewFocusMapIndex = ByteArray.readShort(m_data, m_ptr);	 m_ptr += 2;
		// Codes and adjustments are unsigned bytes, so an adjustment ranges 0 to 255; direction
		// comes from the code, e.g. parent-bottom and parent-right negate it.
		verticalPosition = (char) (0xff &(m_data[m_ptr]));	 m_ptr += 1;
		verticalPositionAdjustment = (char) (0xff &(m_data[m_ptr]));		 m_ptr += 1;
		verticalPositionValue = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		
		horizontalPosition = (char) (0xff &(m_data[m_ptr]));	 m_ptr += 1;
		horizontalPositionAdjustment = (char) (0xff &(m_data[m_ptr]));		 m_ptr += 1;
		horizontalPositionValue = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		
		if( recordSize >= 24 )
		{
		  // The byte after each size style is padding and is stepped over.
		  widthControlStyle = (char) (0xff &(m_data[m_ptr]));	 m_ptr += 1; m_ptr += 1;
		  width = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		}
		
		if( recordSize >= 28 )
		{
		  heightControlStyle = (char) (0xff &(m_data[m_ptr]));	 m_ptr += 1; m_ptr += 1;
		  height = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		}
		
		if( recordSize >= 32 )
		{
		  eventID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		
		if( recordSize >= 36 )
		{
		  titleStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if( recordSize >= 40 )
		{
		  value = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if( recordSize >= 44 )
		{
		  backgroundColor = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if( recordSize >= 48 )
		{
  		  fontStyle = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		  namedFontID = ByteArray.readShort( m_data, m_ptr );	 m_ptr += 2;
		  // A NamedIntID style is followed by a 4-byte int ID that replaces the short one.
		  if( fontStyle == kFont_NamedIntID )
		  {
		    namedFontID = ByteArray.readInt( m_data, m_ptr );
		    m_ptr +=4;
		    isKDEStyle = 4;
		  }
		}
		if( recordSize >= 52 + isKDEStyle )
		{
		  classNameStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		
		// A null from getFont, for style 0 or an unknown code, falls back to the font inherited
		// from the header or enclosing container, which may itself be null.
		Font font = getFont( fontStyle, namedFontID );
		if( font == null )	font = defaultFont;

		//
		//	Instantiate the control object and add it to the parent view.
		//
		if( classNameStringID != 0 )
		{
		  // m_database.getString(classNameStringID) returns the name of the class including package name
		  String className = m_database.getString(classNameStringID);
		  
		  try
		  {
		    // With a class name, the class is loaded by reflection and cast by controlNature:
		    // Container and ScrollView types must be Containers, Image and View plain Views, and
		    // every other type a Control, which also serves as the container reference.
		    Class myClass = Class.forName(className);
		    switch (controlNature)
		    {
		      case kControlType_Container:
			    container = (Container) myClass.newInstance();
			    view = container;
			    break;

		      case kControlType_Image:
		      case kControlType_View:
			    view = (View) myClass.newInstance();
			    break;

		      case kControlType_ScrollView:
			    container = (Container) myClass.newInstance();
			    view = container;
			    break;

		      default:
			    control = (Control) myClass.newInstance();
			    view = control;
			    container = control;
			}		    
		  }
		  catch (Exception e)
		  {
		    e.printStackTrace();
		    DEBUG.p("failed to instantiate custom control class: " + className);
    		DEBUG.p("Make sure the class is public and has a public default constructor.");
    		// On failure the rest of this control is stepped over so the stream stays aligned:
    		// first the key/value pairs, then the type-specific record and any nested children
    		// through skipControlRecords. e.g. recordSize 68 without an int font ID skips (68 -
    		// 48) / 8 * 8 = 16 bytes, from 52 to 68.
    		m_ptr += ( ( recordSize - ( 48 + isKDEStyle ) ) / 8 ) * 8;
    		skipControlRecords( controlNature );
    		return null;
		  }
		}
		else
		{
			// Without a class name, the three container-like types and plain View get fixed
			// classes here; every other type comes from getControlForType.
			switch( controlNature )
			{
				case kControlType_ScrollView:
					view = container = new ScrollView();
					break;
				case kControlType_Container:
					view = container = new Container();
					break;
				case kControlType_Image:
					view = new ImageView();
					break;

				case kControlType_View:
					view = new View( );
					break;
				default:
					control = getControlForType(controlNature);
					view = container = control;
			}
		}

		// frame button is a special case.  Its parent is not really the dialog, it just needs to know where it's
		// supposed to be in the control chain of the parent.
		if( view != null && controlNature != kControlType_FrameButton )
		{
			// Frame buttons are never added as children; every other view joins parent under its
			// resource ID, and a nonzero focus index records it in the current focus map, which
			// must have room for that index.
			parent.addChild( view, id );
			if( viewFocusMapIndex != 0 )	m_viewFocusMap[ viewFocusMapIndex ] = view;
		}
			
		//
		//	Any space after the fixed fields holds key/value pairs for the view.
		//
		int numControlThingies = (recordSize - (  48 + isKDEStyle ))  / 8;
				
		// A record shorter than 48 bytes gives a count of zero or below, clamped to 0. With a
		// 52-byte fixed part the 4-byte class name falls into the division's remainder: recordSize
		// 68 gives (68 - 48) / 8 = 2 pairs, ending at 52 + 16 = 68.
		if( numControlThingies <= 0 )	numControlThingies = 0;
		
 		for( int n = 0; n < numControlThingies; n++)
 		{
			// The pairs are read even when there is no view, so the cursor still moves past them.
			int propertyName = ByteArray.readInt( m_data, m_ptr );
			m_ptr += 4;			
			int propertyValue = ByteArray.readInt( m_data, m_ptr );
			m_ptr += 4;
			
 			if( view != null )
 			{
				view.setKeyedValue( propertyName, propertyValue );
			}
		}
		//
		//	Extract the text title for the control, and set it.  The exception is
		//	the ring tone picker, which gets the title passed to it.
		//
		String titleString = "";
 		// The title is set before the type-specific decoder runs, so a button's standard label
 		// flags and a group's setLabels call can replace it; ring tone pickers receive it as a
 		// parameter instead.
 		if ( titleStringID != 0 )
		{
		  titleString = m_database.getString(titleStringID);
		  if (controlNature != kControlType_RingTonePicker && control != null )
		    control.setTitle(titleString);
		}
	
		//
		//	Set the position and dimensions presets for the control.
		//
		int verticalSet = 0, horizontalSet = 0, widthSet = 0, heightSet = 0;
		if (view != null)
		{
			// First pass: codes placing the view by its bottom edge or centre (explicit bottom,
			// above, align bottom, align vertically, parent bottom, center) wait for the second
			// pass after the height is set; all other codes are applied now.
			switch (verticalPosition)
		  	{
		  	case kPosition_ExplicitBottom:
		  	case kPosition_AboveControl:
		  	case kPosition_AlignBottomWithControl:
		  	case kPosition_AlignVerticallyWithControl:
		  	case kPosition_AlignWithParentBottom:
		  	case kPosition_CenterVertically:
		  		break;
		 
		  	default:
				   setViewVerticalPosition( window, parent, view, verticalPosition, verticalPositionAdjustment, verticalPositionValue, m_isDialog );
				   verticalSet = 1;
			}
			
			// Same split horizontally: codes placing the view by its right edge or centre wait,
			// the rest are applied and recorded in horizontalSet.
			switch (horizontalPosition)
			{
			  case kPosition_ExplicitRight:
			  case kPosition_ToLeftOfControl:
			  case kPosition_AlignRightWithControl:
			  case kPosition_AlignHorizontallyWithControl:
			  case kPosition_AlignWithParentRight:
			  case kPosition_CenterHorizontally:
				break;
		 
			  default:
				setViewHorizontalPosition( window, parent, view, horizontalPosition, horizontalPositionAdjustment, horizontalPositionValue );
				horizontalSet = 1;
			}

			//
			//  If no height was specified and the width has been specified, get the specific
			//	control class to calculate its autosizes.
			//
			if ( widthControlStyle != kControlWidth_Auto && heightControlStyle == kControlHeight_Auto )
			{
			  // When only the width is given, these types run their own sizing now, before the
			  // explicit width below is applied.
			  switch ( controlNature )
			  {
			    case kControlType_Button:
				  ((Button) view).calcSize();
				  break;
			    case kControlType_StaticText:
				  ((StaticText) view).calcSizeToFit();
				  break;
			    case kControlType_CheckBox:
				  ((CheckBox) view).calcSize();
				  break;
			    case kControlType_PopupMenu:
				  ((PopupMenu) view).resizeToFitLongestItem();
				  break;
			  }
			}
			//
			//	Set the width.  If the width control style is auto and the horizontal position was
			//	fixed, we postpone the setting of the width until after the horizontal position
			//	has been set, so that a move right or left will not fail because of a width overflow.
			//
			switch( widthControlStyle )
			{
			  case kControlWidth_Auto:
				break;
				
			  // Fill widths are computed from the view's own left or right edge, so they wait for
			  // the second pass unless the horizontal position was just set; in that case they
			  // fall through into default.
			  case kControlWidth_FillToLeft:
			  case kControlWidth_FillToRight:
				// Fill controls only work if we know the horizontal position.
				if (!(horizontalSet != 0) ) break;
			  
			  default:
				setViewWidth(window, parent, view, controlNature, widthControlStyle, width);
				widthSet = 1;
			}
			//
			//	Calculate the height.
			//
			switch( heightControlStyle )
			{
				case kControlHeight_Auto:
					break;
			  	// Fill heights likewise need the top or bottom edge, so they run now only if the
			  	// vertical position was set in the first pass.
			  	case kControlHeight_FillToTop:
			  	case kControlHeight_FillToBottom:
			  	// Fill controls only work if we know the vertical position.
			  	if (!(verticalSet != 0) ) break;
			  	default:
			  	setViewHeight( window, parent, view, controlNature, heightControlStyle, height );
			  	heightSet = 1;
			  	break;
			}
		}
		
	
		// Each case consumes the control's type-specific sub-record so the cursor ends at the next
		// control; Control and View types have no options of their own and skip theirs. A frame
		// button returns after its sub-record, without the generic setup below.
		switch ( controlNature )
		{
		  case kControlType_Container:
			// A container's children are full control records decoded recursively, all positioned
			// against the same window.
			decodeContainer( container, window, font );
			break;
			  
		  case kControlType_Button:
			decodeButtonControl((Button) control);
			break;
		  
		  case kControlType_StaticText:
			decodeStaticTextControl((StaticText) control);
			break;

		  case kControlType_StaticTextBox:
			decodeStaticTextBox((StaticTextBox) control);
			break;
				  
		  case kControlType_EditText:
		  case kControlType_TextField:
		  case kControlType_TypeAheadTextField:
			// Edit text, text field and type-ahead field share one sub-record layout; the
			// type-ahead field also gets the window as its listener.
			decodeEditTextControl((EditText) control, controlNature, window);
			break;
		  
		  case kControlType_CheckBox:
			decodeCheckBoxControl((CheckBox) control);
			break;
		  
		  case kControlType_RadioButton:
			decodeRadioButtonControl((RadioButton) control);
			break;
		  
		  case kControlType_ProgressBar:
			decodeProgressBarControl((ProgressBar) control);
			break;
		  
		  case kControlType_ScrollBar:
			decodeScrollBarControl((Scrollbar) control);
			break;
		  
		  case kControlType_Slider:
			decodeSliderControl((Slider) control);
			break;

		  case kControlType_Image:
			decodeImageView((ImageView) view);
			break;
		  
		  case kControlType_PopupMenu:
			decodePopupMenu((PopupMenu) control, window);
			break;
		  
		  case kControlType_IconLabel:
			decodeIconLabel((IconLabel) control);
			break;
		  
		  case kControlType_DatePicker:
			decodeDatePicker((DatePicker) control);
			break;
		 
		  case kControlType_DateEditor:
			decodeDateEditor((DateTimeEditor) control);
			break;
		  
		  case kControlType_GroupBox:
			decodeGroupBox( (GroupBox)control, window, font );
			break;

		  case kControlType_IconPicker:
			decodeIconPicker((IconPicker) control );
			break;
		  
		  case kControlType_ListView:
			decodeListView((ListView) control);
			break;
		 
		  case kControlType_NumberEditor:
			decodeNumberEditor((NumberEditor) control);
			break;
		
		  case kControlType_ScrollView:
			decodeScrollView( (ScrollView)container, window, font );
			break;
			
		  case kControlType_Control:
			skipSpecificControlOptions( );
			break;
			
		  case kControlType_RadioButtonGroup:
			// The generic value field doubles as the group's default choice, and the title is
			// passed along for setLabels.
			decodeRadioButtonGroup((RadioGroup) control, titleString, value);
			break;
			  
		  case kControlType_CheckBoxGroup:
			decodeCheckBoxGroup((CheckBoxGroup) control, titleString);
			break;

		  case kControlType_RingTonePicker:
			decodeRingTonePicker((RingTonePicker)control, titleString);
			break;
		
		  case kControlType_FrameButton:
			// The cast requires the window to be a DialogWindow; InitialFocus on a frame button
			// makes it the default frame button instead of focusing a view.
			decodeFrameButton( (DialogWindow) window, titleString, (controlFlags & kControlFlag_InitialFocus) != 0, eventID, id);
			// frame button is a special case, since the frame button isn't the child of the dialog, so we return
			return null;
		  
		  case kControlType_View:
			skipSpecificControlOptions( );
			break;
			
		  default:
			DEBUG.p("Unknown control type: " + Integer.toString(controlNature));
			return null;
		}
		

		// set event, flags, default value, height/width, and position.
		
		if( control != null )
		{
			if( eventID != Integer.MIN_VALUE )
			{
				// Events go to m_listener with the shared m_eventData and m_eventArg, the dialog
				// or screen being built.
				control.setEvent( m_listener, eventID, m_eventData, m_eventArg );
			}
			if( ( controlFlags & kControlFlag_HasBorder ) != 0 )	control.setHasBorder( true );
			else if(( controlFlags & kControlFlag_DoesNotHaveBorder ) != 0 )	control.setHasBorder( false );

			// now deal with fonts.
			
			if( font != null )
			{
			  if( font == Font.findOutlineSystemFont() || font == Font.findBoldOutlineSystemFont() )	// don't want inverse mode control
			  {
			    control.setStyleColor( 7, 0x00000000 );
			    control.setStyleColor( 6, 0x00ffffff );
			  }

			  // Only the text-bearing types receive the font; other controls keep their own.
			  switch( controlNature )
			  {
			    case kControlType_StaticText:
				  ((StaticText) control).setFont(font);
				  break;
			    
			    case kControlType_StaticTextBox:
				  ((StaticTextBox) control).setFont(font);
				  break;
			    
			    case kControlType_ListView:
				  ((ListView) control).setFont(font);
				  break;
			    
			    case kControlType_EditText:
			    case kControlType_TypeAheadTextField:
				case kControlType_TextField:
				  ((EditText) control).setFont(font);
				  break;
			  }
			}
		}
		
		//
		//	Automatic widths and heights are set now that the control is decoded.
		//
		if ( widthControlStyle == kControlWidth_Auto )
		{
		  // Auto sizing runs after the type-specific decoder, so the text, items or children it
		  // loaded are already in place.
		  setViewWidth( window, parent, view, controlNature, widthControlStyle, width );
		  widthSet = 1;
		}
		
		if ( heightControlStyle == kControlHeight_Auto )
		{
		  setViewHeight( window, parent, view, controlNature, heightControlStyle, height );
		  heightSet = 1;
		}
			
		//
		//	Set the vertical and horizontal positions if they were not already set.
		//			
		if( ( verticalSet == 0 ) )
		{
		  // Second pass for the positions held back in the first, now that auto sizes are known.
		  setViewVerticalPosition( window, parent, view, verticalPosition, verticalPositionAdjustment, verticalPositionValue, m_isDialog );
		}

		if( ( horizontalSet == 0) )
		{
		  setViewHorizontalPosition( window, parent, view, horizontalPosition, horizontalPositionAdjustment, horizontalPositionValue );
		}

		//
		//	Sizes that had to wait for the position are set now.
		//
		if ( widthSet == 0 )
		{
		  // Fill sizes held back because their position was not yet set are computed now from the
		  // final edges.
		  setViewWidth( window, parent, view, controlNature, widthControlStyle, width );
		}
		
		if ( heightSet == 0 )
		{
		  setViewHeight( window, parent, view, controlNature, heightControlStyle, height );
		}
				
		//
		//	Set the value of the control, and set the starting state of the control.
		//

		if( control != null )
		{
			// setValue runs after the type decoders, so the generic value field is applied last.
			control.setValue( value );
		}

		// The Disabled flag disables the view; it is applied before the view is shown.
		if( ( controlFlags & kControlFlag_Disabled ) != 0 )		view.disable( );
		// Views are shown unless Invisible is set; an invisible view is never shown here.
		if( ( controlFlags & kControlFlag_Invisible ) == 0 )	view.show( );

		if( (controlFlags & kControlFlag_InitialFocus) != 0 )
		{
			// For dialogs the focused control replaces any default frame button chosen from the
			// header flags.
			window.setFocusedChild( view );
			if( m_isDialog )	((DialogWindow)window).setNoDefaultFrameButton( );
		}

		// Transparency wins over an explicit background colour; 0xff000000 is the no-colour
		// marker, so that exact colour can never be applied.
		if( (controlFlags & kControlFlag_Transparent) != 0 )		view.setTransparent( true );

		else if( backgroundColor != 0xff000000 )
		{
			view.setBackgroundColor( backgroundColor );
		}

		if( (controlFlags & kControlFlag_DebugBounds) != 0 )		view.setDebugBounds( true );
		// onDecoded runs last, after position, size, value, state and colour are all set.
		view.onDecoded( );
		//
		//	All done!
		//
		return view;
	}

	/**
	 * Maps built-in types to new controls. Container, ScrollView, Image, View and FrameButton are
	 * not listed and give null, as does Control, which requires a class name and only logs here.
	 */
	private final Control getControlForType(int type)
	{	// creates the built-in control for a resource control type, or null if there is none.
		Control control = null;
		switch (type)
		{
		case kControlType_Button:
			control = new Button();
			break;
		case kControlType_StaticText:
			control = new StaticText();
			break;
		case kControlType_EditText:
			control = new EditText();
			break;
		case kControlType_TextField:
			control = new TextField();
			break;
		case kControlType_TypeAheadTextField:
			control = new TypeAheadTextField();
			break;
		case kControlType_CheckBox:
			control = new CheckBox();
			break;
		case kControlType_RadioButton:
			control = new RadioButton();
			break;
		case kControlType_ProgressBar:
			control = new ProgressBar();
			break;
		case kControlType_ScrollBar:
			control = new Scrollbar();
			break;
		case kControlType_Slider:
			control = new Slider();
			break;
		case kControlType_PopupMenu:
			control = new PopupMenu();
			break;
		case kControlType_IconLabel:
			control = new IconLabel();
			break;
		case kControlType_DatePicker:
			control = new DatePicker();
			break;
		case kControlType_DateEditor:
			control = new DateTimeEditor();
			break;
		case kControlType_GroupBox:
			control = new GroupBox();
			break;
		case kControlType_IconPicker:
			control = new IconPicker();
			break;
		case kControlType_ListView:
			control = new ListView();
			break;	
		case kControlType_NumberEditor:
			control = new NumberEditor();
			break;
			
		case kControlType_Control:
			DEBUG.p("Illegal control - class not specified");
			break;

		case kControlType_RadioButtonGroup:
			control = new RadioGroup();
			break;
				  
		case kControlType_StaticTextBox:
			control = new StaticTextBox();
			break;
	
		case kControlType_CheckBoxGroup:
			control = new CheckBoxGroup();
			break;
		
		case kControlType_RingTonePicker:					
			control = new RingTonePicker();
			break;
		}
	
		return control;
	}
	
	/**
	 * Reads a frame button sub-record: size 0, flags 4, shortcut byte 6, slot byte 7, icon ID 8;
	 * any bytes after that up to size are skipped.
	 */
	private final void decodeFrameButton(DialogWindow parent, String title, boolean initialFocus, int event, int id)
	{
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		short frameButtonFlags = 0;
		char shortcut = '\0';
		char fbPosition = '\0';
		int iconID = 0;
		int position = 0;
		
		if ( size >= 8)
		{
			frameButtonFlags = ByteArray.readShort(m_data, m_ptr);  m_ptr += 2;
			shortcut = (char) (0xff & (m_data[m_ptr]));  m_ptr += 1;
			fbPosition = (char) (0xff & m_data[m_ptr]); m_ptr += 1;
		}		
			
		if ( size >= 12)
		{
			iconID = ByteArray.readInt(m_data, m_ptr);  m_ptr += 4;
			m_ptr += size - 12;
		}
		// Standard label flags override the resource title; Discard is tested first, then OK,
		// Cancel and Done.
		if( ( frameButtonFlags & kFrameButtonFlag_DiscardButton ) != 0 )
			title = Strings.get( kRsrc_Discard );
		else if( ( frameButtonFlags & kFrameButtonFlag_OKButton ) != 0 )
			title = Strings.get( kRsrc_OK );
		else if( ( frameButtonFlags & kFrameButtonFlag_CancelButton ) != 0 )
			title = Strings.get( kRsrc_Cancel );
		else if( ( frameButtonFlags & kFrameButtonFlag_DoneButton ) != 0 )
			title = Strings.get( kRsrc_Done );
		    
		// Positions map one to one onto slots 0 to 4; an illegal value logs and keeps slot 0.
		switch( fbPosition )
		{
		  case kFrameButtonPosition_Bottom1:
		  	position = 0;
		  	break;
		  case kFrameButtonPosition_Bottom2:
		  	position = 1;
		  	break;
		  case kFrameButtonPosition_Bottom3:
		  	position = 2;
		  	break;
		  case kFrameButtonPosition_Top1:
		  	position = 3;
		  	break;
		  case kFrameButtonPosition_Top2:
		  	position = 4;
		  	break;
		  default:
		  	DEBUG.p("Illegal frame button position");
		}
		// The button fires event with the shared event data and argument; the shortcut and the
		// resource ID go along with it.
		Button button = parent.addFrameButton( position, title, event, m_eventData, m_eventArg, shortcut, id );
		if(iconID != 0) 
		{
		  Bitmap bm = m_database.getBitmap( iconID );
		  button.setBitmap( bm );
		}
		if( initialFocus )
		{
		  // Setting the default frame button here takes effect for the slot just filled.
		  parent.setDefaultFrameButton( position );
		}
	}


  /**
   * Same layout as a frame button sub-record: flags 4, shortcut 6, a byte at 7, icon ID 8, then
   * any extra bytes skipped. The title set earlier by decodeControl is replaced when a standard
   * label flag is present.
   */
  private final void decodeButtonControl(Button button)
	{
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		short flags = 0;
		char shortcut = '\0';
		int hack = 0;
		int iconID = 0;
		
		if ( size >= 8 )
		{
			flags = ByteArray.readShort(m_data, m_ptr);  m_ptr += 2;
			shortcut = (char) (0xff & (m_data[m_ptr]));  m_ptr += 1;
			hack = (char) (0xff & m_data[m_ptr]); m_ptr += 1;
		}		
			
		if ( size >= 12 )
		{
			iconID = ByteArray.readInt(m_data, m_ptr);  m_ptr += 4;
			m_ptr += size - 12;
		}
		
		if( ( flags & kFrameButtonFlag_DiscardButton ) != 0 )  button.setTitle( Strings.get( kRsrc_Discard ));
		else if( ( flags & kFrameButtonFlag_OKButton ) != 0 )  button.setTitle( Strings.get( kRsrc_OK ));
		else if( ( flags & kFrameButtonFlag_CancelButton ) != 0 )  button.setTitle( Strings.get( kRsrc_Cancel ));
		else if( ( flags & kFrameButtonFlag_DoneButton ) != 0 )		button.setTitle( Strings.get( kRsrc_Done ));		

		// The shortcut is one unsigned byte, so codes 1 to 255; 0 means none.
		if( shortcut != '\0' )	button.setShortcut( shortcut );
		if(iconID != 0) 
		{
		  Bitmap bm = m_database.getBitmap( iconID );
		  button.setBitmap( bm );
		}
	}


  /**
   * Fields by offset: string ID 4, justification bits 8, a colour at 12 for style slot 6, and a
   * colour at 16 for style slot 7; the final skip of size - 16 from offset 16 lands on the
   * record's end.
   */
  private final void decodeStaticTextControl(StaticText staticText)
	{	
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		
		if( size >= 8 )
		{
		  int stringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  staticText.setText( m_database.getString(stringID) );
	}	 

		if( size >= 12 )
		{
		  int attributes = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  if((attributes & kStaticTextFlag_JustifyLeft) != 0)
			staticText.setAlignment(0);
		  else if((attributes & kStaticTextFlag_JustifyRight) != 0)
			staticText.setAlignment(1);
		  else if((attributes & kStaticTextFlag_JustifyCenter) != 0)
			staticText.setAlignment(2);
		}	

		if( size >= 16 )
		{
		  int fgColor = ByteArray.readInt(m_data, m_ptr);		 
		  m_ptr += 4;
		  staticText.setStyleColor( 6, fgColor );
		}	

		if( size >= 20 )
		{
		  staticText.setStyleColor( 7, ByteArray.readInt(m_data, m_ptr) );	
		  m_ptr += size - 16;
		}	

	}
	
  /**
   * Only the text's string ID is read; the skip of size - 8 covers any later bytes.
   */
  private final void decodeStaticTextBox(StaticTextBox staticText)
	{	
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		
		if( size >= 8 )
		{
		  int stringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  staticText.setText( m_database.getString(stringID) );
		  m_ptr += size - 8;
		}	 

	 }	


	/**
	 * Sub-record: flags 4, maximum length 8, initial text ID 12, a colour for style slot 6 at 16
	 * and one for slot 14 at 20. The filters gathered from the flags and the length limit are
	 * installed together near the end.
	 */
	private final void decodeEditTextControl(EditText edit, int nature, Window window )
	{
		int size = 0;
		int max = 0;
		int flags = 0;
		TextInputFilter filter = null;

		size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		
		if( size >= 8 )
		{
		  flags = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  if( (flags & kEditTextFlag_AutoCap) != 0 )
			edit.setAutoCap( true );
		  if( (flags & kEditTextFlag_AutoText) != 0 )
			edit.setAutoText( true );
		  if( (flags & kEditTextFlag_AutoResize) != 0 )
			edit.setAutoResize( true );
		  if( (flags & kEditTextFlag_DontAcceptKeyRepeats) != 0 )
			edit.setAcceptKeyRepeats( false );
		  // Left is tested before center and right, so only the first set justification bit
		  // applies.
		  if( (flags & kEditTextFlag_JustifyLeft) != 0 )
			edit.justifyLeft( );
		  else if( (flags & kEditTextFlag_JustifyCenter) != 0 )
			edit.justifyCenter( );
		  else if( (flags & kEditTextFlag_JustifyRight) != 0 )
			edit.justifyRight( );
		  if( (flags & kEditTextFlag_ReadOnly) != 0 )
			edit.setEditable( false );

		  // NumericOnly creates the chain's head; each later restriction is appended with
		  // attachFilter, e.g. NumericOnly plus IgnoreNewlines yields the numeric filter with the
		  // newline filter attached to it.
		  if( (flags & kEditTextFlag_NumericOnly) != 0 )
			filter = TextInputFilter.newNumericFilter( );
		  if( (flags & kEditTextFlag_AlphaOnly) != 0 )
			filter = attachFilter( filter, TextInputFilter.newAlphaFilter( ));
		  if( (flags & kEditTextFlag_EmailAddress) != 0 )
			filter = attachFilter( filter, TextInputFilter.newEmailAddressFilter( ));
		  if( (flags & kEditTextFlag_IgnoreNewlines) != 0 )
			filter = attachFilter( filter, TextInputFilter.newNewlineFilter( ));
		  if( (flags & kEditTextFlag_AllCaps) != 0 )
			filter = attachFilter( filter, TextInputFilter.newAllCapsFilter( ));
		}	

		if( size >= 12 )
		{
			max = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  // A maximum of 0 or less adds no length filter.
		  if( max > 0 )
			filter = attachFilter( filter, TextInputFilter.newLengthFilter( max ));
		}	

		if( size >= 16 )
		{
		  int stringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  // The cursor line is reset to 0 after the text is set.
		  edit.setText( m_database.getString(stringID) );
		  edit.setCursorLine( 0 );
		}	 

		if( size >= 20 )
		{
		  int fgColor = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  edit.setStyleColor( 6, fgColor );
		}	

		if( size >= 24 )
		{
		  edit.setStyleColor( 14, ByteArray.readInt(m_data, m_ptr) );
		  m_ptr += size - 20;
		}	
				
		if( filter != null )
		{
			edit.setInputFilter( filter );
		}

		// Select-all runs after the initial text and filters are in place, so it covers the loaded
		// text.
		if( ( flags & kEditTextFlag_InitiallySelectAll ) != 0)	edit.selectAll( );

		if(nature == kControlType_TypeAheadTextField)
		{
			TypeAheadTextField taedit = (TypeAheadTextField)edit;
			// The type-ahead field reports to the window passed down from the entry point.
			taedit.setListener(window);
		}
	}
	
	/**
	 * Returns the chain head: b alone when a is null, otherwise a after attaching b to it, so the
	 * first filter created stays the one passed to setInputFilter.
	 */
	private final TextInputFilter attachFilter( TextInputFilter a, TextInputFilter b )
	{
		if( a == null )	return b;
		a.attach( b );
		return a;
	}

  /**
   * Check boxes have no options of their own here; the sub-record is skipped by its size, and the
   * control's value comes from the generic value field through setValue.
   */
  private final void decodeCheckBoxControl(CheckBox checkBox)
	{
		skipSpecificControlOptions( );
	}



	/**
	 * Radio buttons likewise only skip their sub-record by its size.
	 */
	private final void decodeRadioButtonControl(RadioButton radio)
	{
		skipSpecificControlOptions( );
	}


	/**
	 * Reads the range from offsets 4 and 8; a missing field keeps the default 0 to 100.
	 */
	private final void decodeProgressBarControl( ProgressBar progBar )
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int minValue = 0, maxValue = 100;

		if( size >= 8 )
		{
		  minValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if( size >= 12 )
		{
		  // The skip of size - 8 from offset 4 lands on the record's end and covers the maximum
		  // just read.
		  maxValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += size - 8;
		}

		progBar.setMinValue(minValue);
		progBar.setMaxValue(maxValue);
	}
		
  /**
   * setFloating is called only when the flags word exists; a 4-byte sub-record leaves the scroll
   * bar untouched.
   */
  private final void decodeScrollBarControl(Scrollbar scroll)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;

		if( size >= 8 )
		{
		  int flags = ByteArray.readInt(m_data, m_ptr);		 
		  m_ptr += 4;
		  boolean isFloating = false;
		  if( ( flags & kScrollBarFlag_Floating ) != 0 )
			isFloating = true;
		  scroll.setFloating( isFloating );
		  m_ptr += size - 8;
		}
	}
		
  /**
   * Range at offsets 4 and 8, defaulting to 0 and 100, and a description string ID at 12 that is
   * shown only when nonzero.
   */
  private final void decodeSliderControl(Slider slider)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int descriptionStringID = 0;
		int minValue = 0, maxValue = 100;
		
		if ( size >= 8 )
		{
			minValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if ( size >= 12 )
		{
			maxValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}
		if ( size >= 16 )
		{
			descriptionStringID = ByteArray.readInt(m_data, m_ptr);		 
			m_ptr += size - 12;
		}
		slider.setMinValue(minValue);
		slider.setMaxValue(maxValue);
		if (descriptionStringID != 0)
		{
			slider.setDescription(m_database.getString(descriptionStringID));
		}
	}
	

	/**
	 * The icon ID at offset 4 is read before the size is checked, so the sub-record is expected to
	 * hold it; flags at 8 exist only from 12 bytes on. Both branches end with the cursor at the
	 * record's end: size - 4 past offset 4.
	 */
	private final void decodeImageView( ImageView imgView )
	{
		Bitmap bm = null;
		int iconID = 0;
		int flags = 0;
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		iconID = ByteArray.readInt(m_data, m_ptr);

		if( size >= 12 )
		{
			m_ptr += 4;
			flags = ByteArray.readInt(m_data, m_ptr);   
			m_ptr += size - 8; 
		}
		else m_ptr += size - 4;
		
		// An explicit bitmap ID wins; the system icon flags are consulted only when it is 0.
		if( iconID != 0 ) bm=m_database.getBitmap(iconID);
		else if( ( flags & kImageFlag_UseStopIcon ) != 0 ) bm = ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_STOP);
		else if( ( flags & kImageFlag_UseNoteIcon ) != 0 ) bm = ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_NOTICE);
		else if( ( flags & kImageFlag_UseCautionIcon ) != 0 ) bm = ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_CAUTION);

		if( bm != null )
		{
          imgView.setImage(bm);
		}

	}

  /**
   * Header: size, choice count, flags, with any extra header bytes skipped; each choice record
   * then holds size, string ID and an optional value at 8. A choice record shorter than 12 bytes
   * gets value 0. defaultChoice is the control's generic value field, and flags go straight to
   * setLabels.
   */
  private final void decodeRadioButtonGroup( RadioGroup radioGroup, String titleString, int defaultChoice)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		short numChoices = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		short flags      = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		int stringResourceID;
				
		String [] choices = new String[ numChoices ];
		int [] values     = new int[ numChoices ];
		
		if( size > 8 )	m_ptr += size - 8;		//	Just in case more is added in the future.

		//
		//	Decode the radio button choices.
		//
		for( int n = 0; n < numChoices; n++)
		{
			size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
			stringResourceID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		
			if( size >= 12 )
			{
				// The skip of size - 8 from offset 8 covers the value and any extra bytes, ending
				// on the choice record's end.
				int value = ByteArray.readInt(m_data, m_ptr);		 m_ptr += size - 8;
				values[ n ] = value;
			}
			else    values[ n ] = 0;
			
			choices[ n ] = m_database.getString(stringResourceID);
		}
		radioGroup.setLabels( titleString, choices, values, defaultChoice, flags );
	}


  /**
   * Header as for radio groups; each choice record is at least 12 bytes: size, string ID, a flags
   * short and a value short, with extra bytes skipped by the record's own size.
   */
  private final void decodeCheckBoxGroup(CheckBoxGroup checkGroup, String titleString)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		short numChoices = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		short flags      = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		int stringResourceID;
		
		String [] choices = new String[ numChoices ];
		int [] checks  = new int[ numChoices ];
		int [] values     = new int[ numChoices ];
		
		if( size > 8 )
		{
		  m_ptr += size - 8;		//	Just in case more is added in the future.
		}
		//
		//	Decode the struct data for each checkbox.
		//
		for( int n = 0; n < numChoices; n++)
		{
		  size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  stringResourceID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  short checkBoxFlags = ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
		  short value = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		  // Only the Checked bit is used from the per-box flags; it becomes 1 or 0 in checks.
		  checks[ n ] = ((checkBoxFlags & kCheckBoxInGroupFlag_Checked) != 0) ? 1 : 0;
		  values[ n ] = value;

		  if (size > 12)
		  {
		    m_ptr += size - 12; 
		  }
		  choices[ n ] = m_database.getString(stringResourceID);
		}
		checkGroup.setCheckBoxLabels( titleString, choices, checks, values, flags );
	}

	
	/**
	 * Header: size, child count, ID of an optional on/off child, and from 12 bytes a position
	 * word. Children are full control records decoded into the group box, using the window for ID
	 * lookups and passing the default font down.
	 */
	private final void decodeGroupBox( GroupBox groupBox, Window window, Font defaultFont )
	{
	  int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	  short numChildren = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
	  short onOffControlID = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
	  
	  int onOffControlPosition = 0;
	  View hiddenFocusMap[] = null;

	  if( size >= 12 )
	  {
		int position = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		if ( (position & kOnOffControlTopPosition) != 0 )
		{
		  onOffControlPosition = 0;
		}
		else if ( (position & kOnOffControlLeftPosition) != 0 )
		{
		  onOffControlPosition = 1;
		}
		if (size > 12)
		{
		  m_ptr += size - 12;
		}
	  }

          //
          //	Because this group box might exist in context with the dialog resource for a
          //	larger view, we save any pre-set focus map off to the side while the group's
          //	own children are decoded.
          //
      if (numChildren > 0)
      {
        // A group with children gets its own focus map sized to its child count, so its children's
        // focus indexes are local; the outer map is restored at the end.
        hiddenFocusMap = m_viewFocusMap;
        m_viewFocusMap = new View[ numChildren + 1 ];
      }
	  	
	  for( int n = 0; n < numChildren; n++ )
	  {
		decodeControl(window, groupBox, defaultFont );
		//
		//	Check to see if this child is to be made a switch for turning the groupbox on
		//	and off.
		//
		if (onOffControlID != 0)
		{
		  // After each child, the on/off ID is looked up among the group's children; the first
		  // match becomes the switch, and clearing the ID stops further lookups. The cast requires
		  // that child to be a Control.
		  final Control c = (Control) groupBox.getChildWithID( onOffControlID );

		  if (c != null)
		  {
			groupBox.setOnOffControl( c, onOffControlPosition, true );
			onOffControlID = 0;
		  }
		}
	  }
	
	  //
	  //	Now traverse the focus map to move each view to the correct place in the child list.
	  //
      for( int n = 1; n <= numChildren; n++)
      {
		final View v = m_viewFocusMap[ n ];
		// Focus index n puts that child at index n - 1 within the group, not within the window.
		if( v != null ) groupBox.moveChildToIndex( v, n - 1 );
      }
      
      //
      //	Finally, if an old version of the hidden focus map exists, we restore it.
      //
      if (hiddenFocusMap != null) m_viewFocusMap = hiddenFocusMap;
      
	}


  /**
   * Header: size, icon count, maximum columns byte and cell size byte; each icon record that
   * follows holds a bitmap resource ID.
   */
  private final void decodeIconPicker( IconPicker iconPicker )
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		short numChildren = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
		char maxColumns = (char) (0xff & (m_data[m_ptr]));		m_ptr += 1;
		char cellSize = (char) (0xff & m_data[m_ptr]);		m_ptr += 1;
		if( size > 8 )
		{
		  m_ptr += size - 8;
		}
		iconPicker.setMaxColumns(maxColumns);
		iconPicker.setIconCellSize(cellSize);
		
		for( int n = 0; n < numChildren; n++ )
		{
		  size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		  int infoStringResourceID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += size - 4;
		  // The cursor moves by size - 4 after the ID, so each icon record is consumed whatever
		  // its length.
		  Bitmap b = m_database.getBitmap(infoStringResourceID);
		  iconPicker.addIcon(b);
		}
	}
	
	
  /**
   * Header: size, flags at 4, item count at 6, the reverse order of the group headers;
   * skipControlRecords mirrors this by reading a list view's count at offset 6.
   */
  private final void decodeListView (ListView listView)
	{
	  int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	  short flags = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
	  short numChildren = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;

	  m_ptr += size - 8;
	  
	  if( ( flags & kListViewFlag_HasScrollBar ) != 0 )	listView.setHasScrollbar( true );
	  
	  for( int n = 0; n < numChildren; n++ )
	  {
		size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int titleStringID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int eventData = Integer.MIN_VALUE;
		
		String titleString = m_database.getString(titleStringID);
		if ( size >= 12 )
		{
		  // Items without a value field keep Integer.MIN_VALUE as their event data.
		  eventData = ByteArray.readInt(m_data, m_ptr);		 m_ptr += size - 8;
		}
		// Every item reports to m_listener with the shared event data and argument.
		listView.addItem( titleString, m_listener, eventData, m_eventData, m_eventArg );
	  }
	}


  /**
   * Minimum and maximum at 4 and 8 are always read; flags at 12 exist only from 16 bytes on.
   */
  private final void decodeNumberEditor (NumberEditor numberEditor)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int minValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int maxValue = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		
		int flags = 0;
		if ( size >= 16 )
		{
		  flags = ByteArray.readInt(m_data, m_ptr);		 
		  m_ptr += size - 12;
		}
		boolean shouldWrap = true;
		if( ( flags & kNumberEditorFlag_DontWrap ) != 0 )	shouldWrap = false;
		
		numberEditor.setRange( minValue, maxValue );
		numberEditor.setWrap( shouldWrap );
	}


  /**
   * The menu resource ID at offset 4 fills the popup with m_listener as listener and the window as
   * argument; 0 leaves it empty.
   */
  private final void decodePopupMenu (PopupMenu popup, Window window)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int menuResourceID = ByteArray.readInt(m_data, m_ptr);	
		m_ptr += size - 4;

		if( menuResourceID != 0 )
		{
			m_database.addToMenuFromResource(popup, menuResourceID, m_listener, window);
		}		
	}


  /**
   * Icon ID at 4 is always read and looked up; flags at 8 and a button title at 12 are optional,
   * and the button is added only when the title field exists.
   */
  private final void decodeIconLabel(IconLabel iconLabel)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int iconID = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int flags = 0;
		int buttonTitleStringID = 0;
		
		Bitmap pic = m_database.getBitmap(iconID);

		if ( size >= 12 )
		{
			flags = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		}

		if ( size >= 16 )
		{
			buttonTitleStringID = ByteArray.readInt(m_data, m_ptr);		 
			m_ptr += size - 12;
			iconLabel.addButton( m_database.getString(buttonTitleStringID) );
		}
		
		iconLabel.setIcon(pic);

		if( ( flags & kIconLabelFlag_AlignCenter ) != 0)		iconLabel.setIconVerticalAlignment( 0 );
		else if( (flags & kIconLabelFlag_AlignTop) != 0 )		iconLabel.setIconVerticalAlignment( 1 );
		else if( (flags & kIconLabelFlag_AlignBottom) != 0 )	iconLabel.setIconVerticalAlignment( 2 );
	}


  /**
   * The picker starts at a new Date; its sub-record is skipped by its size.
   */
  private final void decodeDatePicker (DatePicker datePicker)
	{
		datePicker.setDate(new Date());
		skipSpecificControlOptions( );
	}


  /**
   * Flags at offset 4 pick the format; a sub-record without them keeps the medium default. The
   * editor is then set to a new Date.
   */
  private final void decodeDateEditor (DateTimeEditor dateEditor)
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int flags = kDateEditorFlag_MediumDate;
		
		if ( size >= 8 )
		{
			flags = ByteArray.readInt(m_data, m_ptr);		 
			m_ptr += size - 4; 
		}
		int style;
		if( (flags & kDateEditorFlag_ShortDate) != 0 )
			style = 1;
		else if((flags & kDateEditorFlag_MediumDate) != 0 )
			style = 2;
		else if((flags & kDateEditorFlag_LongDate) != 0 )
			style = 3;
		else if((flags & kDateEditorFlag_LongTime) != 0 )
			style = 4;
		else
			style = 2;		 //	if no specific style is mandated, the default is medium.
		
		dateEditor.setFormat(style);
		dateEditor.setDate(new Date());
	}


  /**
   * Header: size, child count, a sub-ID short, then any extra bytes skipped; the child records
   * follow and are decoded with this container as parent.
   */
  private final void decodeContainer( Container container, Window window, Font defaultFont )
  {
	int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
	short numChildren = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;
	short firstSubID = ByteArray.readShort(m_data, m_ptr);		 m_ptr += 2;

	View[] hiddenFocusMap = null;
	if( size > 8 )
	{
	  m_ptr += size - 8;		//	Just in case more is added in the future.
	}
	
	if( numChildren > 0 )
	{
	  hiddenFocusMap = m_viewFocusMap;
      // As in decodeGroupBox, the container's children use a local focus map and the outer one is
      // restored afterwards.
      m_viewFocusMap = new View[ numChildren + 1 ];
	}
	
	for( int n = 0; n < numChildren; n++)
	{
      decodeControl(window, container, defaultFont );
	}
	
    for( int n = 1; n <= numChildren ; n++)
    {
      final View v = m_viewFocusMap[ n ];
      if( v != null ) container.moveChildToIndex( v, n - 1 );
    }
      
    if (hiddenFocusMap != null) m_viewFocusMap = hiddenFocusMap;
  }


	/**
	 * Decoded as an ordinary container; calcBottom runs once all of its children are in place.
	 */
	private final void decodeScrollView( ScrollView scrollView, Window window, Font defaultFont )
	{
		decodeContainer( scrollView, window, defaultFont );
		scrollView.calcBottom();
	}
	
	
	/**
	 * The attributes word is read and skipped past; initFromResource runs before the title, so a
	 * non-empty resource title is applied last.
	 */
	private final void decodeRingTonePicker( RingTonePicker ringTonePicker, String titleString )
	{
		int size = ByteArray.readInt(m_data, m_ptr);		 m_ptr += 4;
		int attributes = 0;
		
		if( size >= 8)
		{
			attributes = ByteArray.readInt(m_data, m_ptr);		 
			m_ptr += size - 4;
			
			if( (attributes & kRingToneFlag_AllowCustomize) != 0);
		}
		
		ringTonePicker.initFromResource( );
		if( titleString.length() > 0 )	ringTonePicker.setTitle( titleString );
	}
	
	
	/**
	 * The size counts its own 4 bytes, so adding it to the cursor at the record's start lands on
	 * the next record.
	 */
	private final void skipSpecificControlOptions()
	{	//	skips the control-specific record, whose first int is its size.
		int size = 0;
		
		size = ByteArray.readInt(m_data, m_ptr);	
		m_ptr += size;
	}

	private final void skipControlRecords( int controlNature )
	{	//	skips a control-specific record with the sub-records or child controls that follow it.
		// Only Container, ScrollView and GroupBox nest full control records; each such item's
		// generic part is skipped by its recordSize and its sub-record recursively, using the
		// nature at offset 4.
		boolean hasChildren = controlNature == kControlType_Container || controlNature == kControlType_ScrollView
				|| controlNature == kControlType_GroupBox;
		int count = 0;
		// The item count sits at offset 6 for a list view and at offset 4 for the other types with
		// items; every other type has count 0 and only its sub-record is skipped.
		if( controlNature == kControlType_ListView )	count = ByteArray.readShort( m_data, m_ptr + 6 );
		else if( hasChildren || controlNature == kControlType_RadioButtonGroup || controlNature == kControlType_CheckBoxGroup
				|| controlNature == kControlType_IconPicker )	count = ByteArray.readShort( m_data, m_ptr + 4 );
		// Skips the sub-record header by its size; e.g. a radio group with 3 choices then skips
		// three choice records, each by its own size.
		m_ptr += ByteArray.readInt( m_data, m_ptr );
		for( int n = 0; n < count; n++ )
		{
			if( hasChildren )
			{
				int childNature = ByteArray.readShort( m_data, m_ptr + 4 );
				m_ptr += ByteArray.readInt( m_data, m_ptr );
				skipControlRecords( childNature );
			}
			else	m_ptr += ByteArray.readInt( m_data, m_ptr );
		}
	}


	/**
	 * Resolves font specs against this decoder's resource database.
	 */
	private final Font getFont( int fontStyle, int fontID )
	{
		return getFont( m_database, fontStyle, fontID );
	}

	/**
	 * Maps a style code to a Font: codes 1 to 6 pick built-in system fonts, 7 and 8 look up a font
	 * by the name in string resource fontID, and 0 or any unknown code gives null, which
	 * decodeControl treats as use the inherited font.
	 */
	public static Font getFont( ResourceDatabase database, int fontStyle, int fontID )
	{
		final Font result;
		switch( fontStyle )
		{
			case kFont_System:
				result = Font.findSystemFont();
				break;
			case kFont_BoldSystem:
				result = Font.findBoldSystemFont();
				break;
			case kFont_ItalicSystem:
				result = Font.findItalicSystemFont();
				break;
			case kFont_BoldItalicSystem:
				result = Font.findBoldItalicSystemFont();
				break;
			case kFont_OutlineSystem:
				result = Font.findOutlineSystemFont();
				break;
			case kFont_BoldOutlineSystem:
				result = Font.findBoldOutlineSystemFont();
				break;
			case kFont_NamedShortID:
			case kFont_NamedIntID:
				result = Font.findFont( database.getString( fontID ) );
				break;
			case kFont_NotSpecified:
			default:
				result = null;
		}
		return result;
	}


	/**
	 * Places view vertically by code. Control-relative codes find the reference view through the
	 * window's descendants, by the ID held in verticalPositionValue, so it must already have been
	 * decoded; parent-relative codes align with theWindow, not with parent.
	 */
	private final void setViewVerticalPosition( Window theWindow, Container parent, View view, char verticalPosition,
				    char verticalPositionAdjustment, short verticalPositionValue, boolean isDlg )
	{
	  int windowAdjust = 0;			//	numbers computed to maintain continuity of relative positioning
	  // For non-dialog windows the window's top is subtracted; e.g. top 20 and adjustment 5 give a
	  // difference of -15 for parent top and -25 for parent bottom.
	  if( ! isDlg )			windowAdjust = -theWindow.getTop();


		switch( verticalPosition )
		{
		  case kPosition_ExplicitTop:
			  view.setTop( verticalPositionValue );
			  break;
			  
		  case kPosition_ExplicitBottom:
			  view.setBottom( verticalPositionValue );
			  break;
			
		  case kPosition_AboveControl:
			  Layout.positionAbove(view, theWindow.getDescendantWithID( verticalPositionValue ), verticalPositionAdjustment);
			  break;
				  
		  case kPosition_BelowControl:
			  Layout.positionBelow(view, theWindow.getDescendantWithID( verticalPositionValue ), verticalPositionAdjustment);
			  break;
				  
		  case kPosition_AlignTopWithControl:
			  Layout.alignTopWithDiff(view, theWindow.getDescendantWithID( verticalPositionValue ), verticalPositionAdjustment);
			  break;

		  case kPosition_AlignBottomWithControl:
			  Layout.alignBottomWithDiff(view, theWindow.getDescendantWithID( verticalPositionValue ), verticalPositionAdjustment);
			  break;
				  
		  case kPosition_AlignVerticallyWithControl:
			  Layout.alignVertical(view, theWindow.getDescendantWithID( verticalPositionValue ));
			  break;

		  case kPosition_AlignWithParentTop:
			  Layout.alignTopWithDiff(view, theWindow, windowAdjust + verticalPositionAdjustment );
			  break;
				  
		  case kPosition_AlignWithParentBottom:
			  Layout.alignBottomWithDiff(view, theWindow, windowAdjust - verticalPositionAdjustment);
			  break;
				  
		  case kPosition_CenterVertically:
			  Layout.centerVertical( view );
			  break;
				  
		  case kPositionVertical_FrameButton:
		  	  break;
				  
		  default:
			  DEBUG.p("Unknown vertical position option: " + Integer.toString(verticalPosition));
		}
	}
						

	/**
	 * Horizontal counterpart of setViewVerticalPosition; no window adjustment is applied here,
	 * even for non-dialogs.
	 */
	private final void setViewHorizontalPosition( Window theWindow, Container parent, View view,
				    char horizontalPosition, char horizontalPositionAdjustment, short horizontalPositionValue )
	{

		switch( horizontalPosition )
		{
		  case kPosition_ExplicitLeft:
			  view.setLeft( horizontalPositionValue );
			  break;
			  
		  case kPosition_ExplicitRight:
			  view.setRight( horizontalPositionValue );
			  break;
			
		  case kPosition_ToLeftOfControl:
			  Layout.positionToLeft(view, theWindow.getDescendantWithID( horizontalPositionValue ), horizontalPositionAdjustment);
			  break;
				  
		  case kPosition_ToRightOfControl:
			  Layout.positionToRight(view, theWindow.getDescendantWithID( horizontalPositionValue ), horizontalPositionAdjustment);
			  break;
				  
		  case kPosition_AlignLeftWithControl:
			  Layout.alignLeftWithDiff(view, theWindow.getDescendantWithID( horizontalPositionValue ), horizontalPositionAdjustment);
			  break;

		  case kPosition_AlignRightWithControl:
			  Layout.alignRightWithDiff(view, theWindow.getDescendantWithID( horizontalPositionValue ), horizontalPositionAdjustment);
			  break;
				  
		  case kPosition_AlignHorizontallyWithControl:
			  Layout.alignHorizontal(view, theWindow.getDescendantWithID( horizontalPositionValue ));
			  break;

		  case kPosition_AlignWithParentLeft:
			  Layout.alignLeftWithDiff(view, theWindow, horizontalPositionAdjustment );
			  break;
				  
		  case kPosition_AlignWithParentRight:
			  // The adjustment is negated for the right edge, so an adjustment of 6 passes -6.
			  Layout.alignRightWithDiff(view, theWindow, -horizontalPositionAdjustment);
			  break;
				  
		  case kPosition_CenterHorizontally:
			  Layout.centerHorizontal( view );
			  break;					  
			  
			  //   frame buttons are placed by decodeFrameButton( ).
		  case kPositionHorizontal_FrameButton:
			  break;
				  
		  default:
			  DEBUG.p("Unknown horizontal position option: " + Integer.toString(horizontalPosition));
		}
	}
		

	/**
	 * Applies one width style; widthPercentage carries whatever the style needs: pixels, a
	 * percentage, a control ID or a fill margin. For Auto, w stays -1, so only the type-specific
	 * sizing call runs.
	 */
	private final void setViewWidth(Window theWindow, Container parent, View view, int controlNature, int widthControlStyle, int widthPercentage)
	{
		int w=-1;
		
		switch( widthControlStyle )
		{
		  case kControlWidth_Auto:
			  	switch(controlNature)
				{
					  case kControlType_Container:
						  ((Container)view).snapToChildren(0,0,0,0);
						  break;
					  
					  case kControlType_GroupBox:
					  	  	// Group boxes get a fixed width of 100 under Auto.
					  	  	view.setWidth(100);
					  		break;
			  
					  case kControlType_Button:
						  ((Button) view).calcSize();
						  break;
					  case kControlType_StaticText:
						  ((StaticText) view).calcSizeToFit();
						  break;
					  case kControlType_CheckBox:
						  ((CheckBox) view).calcSize();
						  break;
					  case kControlType_PopupMenu:
						  ((PopupMenu) view).resizeToFitLongestItem();
						  break;
					  case kControlType_ListView:
						  ((ListView) view).resizeToFitWidestItem();
						  break;
					  
				}
				break;

		  case kControlWidth_Explicit:
			  w = widthPercentage;
			  break;
				  
		  case kControlWidth_Percentage:
			  // Integer arithmetic multiplies first: a 240-wide parent at 33 gives 240 * 33 / 100
			  // = 79.
			  w = parent.getWidth() * widthPercentage/100;
			  break;
				  
		  case kControlWidth_MatchControl:
			  // The referenced control must already be a descendant of the window, since its width
			  // is read now.
			  w = theWindow.getDescendantWithID( widthPercentage ).getWidth();
			  break;
				  
		  case kControlWidth_FillToLeft:
			  // Right edge 200 and margin 10 give width 190; the left edge is then set to the
			  // margin, 10.
			  w = view.getRight() - widthPercentage;
			  break;
				  
		  case kControlWidth_FillToRight:
			  // Parent width 240, margin 8 and left 20 give 240 - 8 - 20 = 212.
			  w = parent.getWidth() - widthPercentage - view.getLeft();
			  break;
				  
		}
		// scrollviews get their width through setActualWidth().
		if (w != -1) 
		{
			// Scroll views receive the width through setActualWidth; all other views through
			// setWidth.
			if (controlNature == kControlType_ScrollView) {
				((ScrollView) view).setActualWidth( w );
			} else {
				view.setWidth(w);
			}
			if( widthControlStyle == kControlWidth_FillToLeft )
	      		{
		      		view.setLeft( widthPercentage );
	      		}
		}
		      		
	}
	
	/**
	 * Height counterpart of setViewWidth; under Auto only group boxes, static text boxes and list
	 * views get auto-resize turned on, and h stays -1.
	 */
	private final void setViewHeight(Window theWindow, Container parent, View view, int controlNature, int heightControlStyle, int heightPercentage)
	{
		int h=-1;
		
		switch( heightControlStyle )
		{
		  case kControlHeight_Auto:
  			switch(controlNature)
			{
			  case kControlType_GroupBox:
			  	((GroupBox)view).setAutoResize(true);
			  	break;
				  
			  case kControlType_StaticTextBox:
				((StaticTextBox)view).setAutoResize(true);
				break;
				  
			  case kControlType_ListView:
				((ListView)view).autoResize( true );
				break;
			}
			break;

	        case kControlHeight_Explicit:
			h = heightPercentage;
			break;
				
	        case kControlHeight_Percentage:
			// A 300-high parent at 50 gives 300 * 50 / 100 = 150.
			h = parent.getHeight() * heightPercentage/100;
			break;
		  
	        case kControlHeight_MatchControl:
			h = theWindow.getDescendantWithID( heightPercentage ).getHeight();
			break;
			  
	        case kControlHeight_FillToTop:
			// Bottom 180 and margin 20 give height 160, after which the top is set to 20.
			h = view.getBottom() - heightPercentage;
			break;
				
	        case kControlHeight_FillToBottom:
			// Parent height 300, margin 10 and top 40 give 300 - 10 - 40 = 250.
			h = parent.getHeight() - heightPercentage - view.getTop();
			break;
				
		}
		if (h != -1) 
		{
			if (controlNature == kControlType_ScrollView) 
			{
				((ScrollView) view).setActualHeight( h );
			} 
			else 
			{
				view.setHeight( h );
			}
			if( heightControlStyle == kControlHeight_FillToTop )
			{
				view.setTop( heightPercentage );
			}
		}
	}


	/**
	 * Read cursor into m_data shared by every decode method; each leaves it just past the bytes it
	 * consumed.
	 */
	private int								m_ptr;
	/**
	 * Receiver of control, list item and menu events; when the constructor gets null, the entry
	 * point substitutes the window it builds or fills.
	 */
	private Listener     					m_listener;
	/**
	 * Event data passed with every event; set to 0 in the constructor and never changed elsewhere
	 * in this class.
	 */
	private int								m_eventData;
	/**
	 * Event argument: the dialog or screen being built; left as it was, null for a fresh decoder,
	 * when adding to an existing window.
	 */
	private Object							m_eventArg;
	private byte[]     						m_data;
	/**
	 * Total length of m_data; entry points decode controls until the cursor passes their start
	 * plus this length.
	 */
	private int             				m_size;
	private ResourceDatabase	 			m_database;
	/**
	 * Set by each entry point before any control is decoded; decodeControl passes it to the
	 * vertical positioning and tests it for InitialFocus.
	 */
	private boolean							m_isDialog;
	
	/**
	 * Focus map for the level currently being decoded, indexed by a control's focus index with
	 * slot 0 empty. Containers and group boxes swap in their own and restore the outer one
	 * afterwards; it stays null until a header gives a nonzero map size.
	 */
	View									m_viewFocusMap[];

  private final void clearViewFocusMap()
	{	// Resets the view focus map.
		m_viewFocusMap = null;
	}

  /**
   * The cursor starts at 0 and m_size covers the whole array, so an entry point called on a fresh
   * decoder decodes controls to the array's end.
   */
  DialogResourceDecoder(ResourceDatabase dlgDatabase, byte[] dlgData, Listener listener)
	{
		clearViewFocusMap();	//	Make sure the view focus map is reset.
		m_database = dlgDatabase;
		m_data = dlgData;
		m_ptr = 0;
		m_size = dlgData.length;
		m_eventData = 0; 
		m_eventArg = null;
		m_listener = listener;
	}
}
