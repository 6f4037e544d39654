/*
 * Decodes an alert resource byte array into a StandardAlertWindow. The header starts with its own
 * size, and each later field is read only if that size covers it. Fields a shorter record lacks
 * keep their zero defaults. The bytes after the header are read as a run of button records, each
 * also led by its size, until the cursor reaches the end of the array. The cursor m_ptr lives in a
 * field and only moves forward, so one decoder instance decodes one alert.
 */
package danger.app;

import danger.ui.Button;
import danger.ui.Font;
import danger.ui.StandardAlertWindow;
import danger.util.ByteArray;

public class AlertResourceDecoder {
	public static final short kAlertFlag_SystemDialog = 1;
	public static final short kAlertFlag_VerticalLayout = 2;
	public static final short kAlertFlag_UseStopIcon = 4;
	public static final short kAlertFlag_ForceNoIcon = 8;
	public static final short kAlertFlag_ForceNoButtons = 16;
	public static final short kAlertFlag_UseNoteIcon = 32;
	public static final short kAlertFlag_UseCautionIcon = 64;
	public static final short kAlertButtonFlag_DefaultButton = 1;
	public static final short kAlertButtonFlag_DiscardButton = 2;
	public static final short kAlertButtonFlag_OKButton = 4;
	public static final short kAlertButtonFlag_CancelButton = 8;
	public static final short kAlertButtonFlag_DoneButton = 16;
	private ResourceDatabase m_database;
	private byte[] m_data;
	private int m_ptr;
	private int m_size;
	private int m_eventData;
	private Object m_eventArg;
	private Listener m_listener;

	// builds the alert window, then decodes its buttons from the remaining data
	StandardAlertWindow decodeAlert() {
		// m_ptr starts at 0 and m_size is the whole array length, so the button loop runs to the
		// end of the data.
		int startOfAlert = m_ptr;
		int minSize;
		int stringID = 0;
		int detailsID = 0;
		int maxCtrlID = 0;
		int bitmapID = 0;
		int flags = 0;
		int autoDismissEvent = 0;
		int autoDismissInterval = 0;
		int messageFontFace = 0;
		int messageFontSize = 0;
		StandardAlertWindow alert = new StandardAlertWindow();
		// The alert window itself becomes the event argument used for every button and for
		// auto-dismiss.
		m_eventArg = alert;
		minSize = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		// The size counts its own 4 bytes. With minSize 20, the fields at offsets 4, 8, 12 and 16
		// are read (stringID to bitmapID), and flags and everything after stay 0.
		if (minSize >= 8) {
			stringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 12) {
			detailsID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 16) {
			maxCtrlID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 20) {
			bitmapID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 24) {
			flags = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 28) {
			autoDismissEvent = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (minSize >= 32) {
			autoDismissInterval = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		// Face and size are two 2-byte shorts that together fill one 4-byte slot.
		if (minSize >= 36)
		{
			messageFontFace = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
			messageFontSize = ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;
		}
		// The pointer skips minSize - 36 bytes, so it always lands on startOfAlert + minSize. With
		// minSize 48, it advances 12 and skips unknown trailing header fields.
		if (minSize >= 40) {
			messageFontSize = ByteArray.readInt(m_data, m_ptr);
			m_ptr += (minSize - 36);
		}
		if (stringID != 0) {
			alert.setTitle(m_database.getString(stringID));
		}
		if (detailsID != 0) {
			alert.setMessage(m_database.getString(detailsID));
		}
		if (maxCtrlID != 0) {
			alert.setMaxControlID(maxCtrlID);
		}
		// An explicit bitmap takes precedence over the icon flags, which are checked in the order
		// stop, note, caution.
		if (bitmapID != 0) {
			alert.setBitmap(m_database.getBitmap(bitmapID));
		} else if ((flags & kAlertFlag_UseStopIcon) != 0) {
			alert.setBitmap(ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_STOP));
		} else if ((flags & kAlertFlag_UseNoteIcon) != 0) {
			alert.setBitmap(ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_NOTICE));
		} else if ((flags & kAlertFlag_UseCautionIcon) != 0) {
			alert.setBitmap(ResourceDatabase.getSysBitmap(ResourceIDs.ID_ICON_CAUTION));
		}
		if ((flags & kAlertFlag_SystemDialog) != 0) {
			alert.setSystemDialog(true);
		}
		// This runs after the icon choice, so it clears any bitmap chosen above, including an
		// explicit one.
		if ((flags & kAlertFlag_ForceNoIcon) != 0) {
			alert.setBitmap(null);
		}
		if ((flags & kAlertFlag_ForceNoButtons) != 0) {
			alert.setForceNoButtons(true);
		}
		if ((flags & kAlertFlag_VerticalLayout) != 0) {
			alert.layoutBottomFrameButtonsVertically(true);
		}
		if (autoDismissEvent != 0) {
			alert.setAutoDismiss(autoDismissEvent, autoDismissInterval,
					m_eventData, m_eventArg, m_listener);
		}
		// The font is applied only when a font comes back; a null result leaves the window's
		// default.
		Font messageFont = DialogResourceDecoder.getFont(m_database,
				messageFontFace, messageFontSize);
		if (messageFont != null)
			alert.setMessageFont(messageFont);
		alert.setListener(m_listener);
		alert.setDefaultListener(m_listener);
		// Each button record consumes at least its 8 fixed bytes, so the loop always advances.
		while (m_ptr < startOfAlert + m_size) {
			decodeAlertButton(alert);
		}
		return alert;
	}

	private final int decodeAlertButton(StandardAlertWindow alert) {
		int size;
		int msgLabelID = 0;
		int stringID = 0;
		// Integer.MIN_VALUE marks a button whose record is too short to carry an ID.
		int valueID = Integer.MIN_VALUE;
		int frameID;
		int bitmapID = 0;
		// The fixed part of a record is 8 bytes: the 4-byte size, a 2-byte frame ID, one shortcut
		// byte and one flags byte.
		size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += 4;
		frameID = ByteArray.readShort(m_data, m_ptr);
		m_ptr += 2;
		// Masking with 0xff turns the signed byte into 0 to 255 before it becomes a char.
		short sBogusShortcut = (short) ((int) m_data[m_ptr] & 0xff);
		m_ptr += 1; // shortcut
		short sFlags = (short) ((int) m_data[m_ptr] & 0xff);
		m_ptr += 1; // button flags
		if (size >= 12) {
			msgLabelID = ByteArray.readInt(m_data, m_ptr);
			m_ptr = m_ptr + 4;
		}
		if (size >= 16) {
			stringID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 20) {
			valueID = ByteArray.readInt(m_data, m_ptr);
			m_ptr += 4;
		}
		if (size >= 24) {
			bitmapID = ByteArray.readInt(m_data, m_ptr);
			// The pointer advances size - 20 bytes, which moves it to the record start plus size.
			// With size 24, it advances exactly the 4 bytes of bitmapID.
			m_ptr += (size - 20);
		}
		String name;
		if (stringID != 0) {
			name = m_database.getString(stringID);
		} else {
			// A button with no string ID gets an empty label.
			name = "";
		}
		Button button = alert.addFrameButton(
				sFlags, // flags
				name, // name
				msgLabelID, // msgLabel
				valueID, // buttonID
				m_eventData, // evtData
				m_eventArg, // evtArg
				(char) sBogusShortcut, // shortcut
				(short) frameID // id
				);
		if (bitmapID != 0) {
			button.setBitmap(m_database.getBitmap(bitmapID));
			button.setBitmapAlignment(1);
		}
		// The new cursor is returned, but decodeAlert ignores it and reads m_ptr.
		return m_ptr;
	}

	AlertResourceDecoder(
			ResourceDatabase database,
			byte[] data,
			Listener listener
	) {
		m_database = database;
		m_data = data;
		m_ptr = 0;
		m_size = data.length;
		m_eventData = 0;
		m_eventArg = null;
		m_listener = listener;
	}
}
