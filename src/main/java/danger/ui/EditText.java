package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.helpers.SpecialCharacterHelper;
import danger.system.Hardware;
import danger.system.Strings;
import danger.util.LineBreaker;
import danger.util.LineInfo;
import danger.util.PackedIntVector;
import danger.util.Pasteboard;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;

/**
 * This class is a <i>multiline</i> text editor.
 * Long lines are wrapped to fit in the space available.
 * <p>
 * When the text is too long to fit in the space available, the text becomes scrollable,
 * unless the control is set to resize itself to fit the text.
 * <p>
 * Two special modes this editor supports are <i>auto text</i> and <i>auto capitalization.</i>
 * <i>Auto text</i> replaces words found in the shortcut dictionary with other text when
 * certain "trigger" characters are hit (<i>space</i>, <i>punctuation</i>, <i>return</i>).
 * Hitting <i>delete</i> right after the replacement text restores the user's original text.
 * <i>Auto capitalization</i> capitalizes the first letter of each new sentence.
 * <p>
 * Lines starting with <code>&gt;</code> characters can be wrapped as quoted lines,
 * so that the continuation lines are indented by the same quote prefix.
 */

public class EditText extends Control
{

//	Member Variables

        /**
         * Active meta key state used for cursor display.
         */

        private static int mActiveMetaKey = -1;

//	Java Constants

        /**
         * Left justify text.
         * @see EditText#justifyLeft
         * @see EditText#justifyCenter
         * @see EditText#justifyRight
         */

        static final int kJustifyLeft = 0;

        /**
         * Center justify text.
         * @see EditText#justifyLeft
         * @see EditText#justifyCenter
         * @see EditText#justifyRight
         */

        static final int kJustifyCenter = 1;

        /**
         * Right justify text.
         * @see EditText#justifyLeft
         * @see EditText#justifyCenter
         * @see EditText#justifyRight
         */

        static final int	kJustifyRight = 2;

        /**
         *	These are the special trigger characters that cause autotext replacement
         *	to be attempted prior to their addition. The return character is included
         *	so the replacement is also attempted at the end of a line.
         */

        static final String kShortcutTriggers = " !?.,\r";

        /**
         *	These are non-alphanumeric characters that, for autotext replacement
         *	purposes, can be part of a valid token.
         */

        static final char[] kNonAlphaExceptionList = {'@', '\''};

        /**
         *	Character inserted by the auto period feature.
         */
        
        static final char kPeriodChar = '.';

        /**
         * This is the width of the frame around the Control.
         * @see EditText#drawFrame
         */

        static final int kFrameThickness = 2;

        /**
         * This is the width of the vertical bar that represents the "insertion point".
         * @see EditText#drawCursor
         */

        static final int kCursorThickness = 1;

        static final int kCmd_Dictionary = 1100;
        static final int kCmd_WebSearch = 1101;
        static final int kCmd_DialNumber = 1102;

        /**
         * no cursor movement needed.
         * @see #resetSelection(int)
         */

        static final int kCursorStay = 0;

        /**
         * move cursor to the left.
         * @see #resetSelection(int)
         */

        static final int kCursorLeft = 1;

        /**
         * move cursor to the right.
         * @see #resetSelection(int)
         */

        static final int kCursorRight = 2;

        /**
         * @hide
         * Input method support.
         */

        static final boolean WITH_IME = true;

        /**
         * Shared input method used to create an input method instance for a control.
         */

        static InputMethod sInputMethod;

//	Member Variables

        /**
         * 1 while the cursor is drawn, 0 while it is hidden.
         * @see EditText#eventPeriodicPulse
         * @see EditText#mAllowCursorBlink
         * @see EditText#drawCursor
         */

        int mCursorBlinkState;

        /**
         * If false we should draw a non-blinking "ON" cursor, otherwise blink.
         */

        private boolean mAllowCursorBlink;

        /**
         * Set to skip the next blink pulse.
         */

        private boolean mDropNextCursorPulse;

        /**
         * Whether the text can be edited.
         */

        boolean mEditable;

        /**
         * Optional input filter.
         */

        TextInputFilter mFilter;

        /**
         * Text is displayed in this Rect. It lies inside the bounds of the control.
         * @see #recalcTextArea
         */

        Rect mTextArea;

        /**
         * if the edit text box has a border how much padding (in pixels) should be
         * admitted between the text and the border
         */

        int mBorderPadding;

        /**
         * The text being edited.
         * @see TextBuffer
         */

        TextBuffer mText;

        /**
         * The vertical (pixel) spacing between one line of text and the next.
         * Calculated from the size of the current font.
         * @see EditText#setFont
         * @see EditText#setSize
         */

        int mLineHeight;

        /**
         *	A copy of the text, kept while the text was only appended to.
         *	It is null otherwise.
         */

        private String mString;

        /**
         * After wrapping occurs, not all lines are visible.
         * mFirstLine indicates the line number that appears at the top.
         * @see EditText#bringCursorIntoView
         * @see EditText#setCursorLine
         */

        int mFirstLine;

        /**
         * mNumDisplayLines is the number of lines that may be visible at any one time.
         */

        int mNumDisplayLines;

        /**
         * <code>true</code> iff the there is a portion of the text selected.
         * @see EditText#startSelection
         * @see EditText#cutSelection
         * @see EditText#copySelection
         * @see EditText#paste
         * @see EditText#resetSelection
         */

        boolean mInSelection;

        /**
         * The character offset from the beginning of the text that
         * the selection starts at.
         */

        int mSelectionStart;

        /**
         * The offset in characters from the begining of the selection.
         * Can be positive or negative.
         */

        int mSelectionLength;


        /**
         * This is a scratch rect that we reuse.
         */

        Rect mWorkRect;

        /**
         * Cached information for wrapping text.
         * @see TextBuffer
         * @see #wrap
         */

        PackedIntVector mLineInfo;

        /**
         * A piece of line info storage used for scratchwork.
         */

        int[] mWorkLineInfo;

        /**
         * A piece of line info storage used for scratchwork.
         */

        int[] mWorkLineInfo2;

        /**
         * A piece of line info storage used for scratchwork.
         */

        int[] mWorkLineInfo3;

        /**
         * The justification of the text: left, center or right.
         */

        int mJustification;

        /**
         * the width of a quote char in the current font.
         */

        int mQuoteCharWidth;

        /**
         * the width of a quote space in the current font.
         */

        int mQuoteSpaceWidth;

        /**
         * <code>true</code> iff we do the quote hack.
         */

        boolean mWantQuoteHack;

        /**
         * the cached length of the text in the controller.
         */

        int mTextLength;

        /**
         * <code>true</code> iff we are to resize ourselves when the text changes.
         */

        boolean mAutoResize;

        /**
         * <code>true</code> if we should automatically replace shortcuts on the fly.
         */

        boolean mAutoText;

        /**
         * <code>true</code> iff we should eat the next shortcut trigger char before checking
         * for word replacement.
         * This occurs when the user inserts an automatically replaced word and then
         * hits delete, which restores the original text.
         * But the very next keystroke may be a trigger character again. Without this flag
         * we mistakenly go in and think we should autoreplace again.
         */

        boolean mAutoTextSkipNextChar;

        /**
         * If we just replaced a shortcut, the original text is here.
         */

        String mReplacedShortcut;

        /**
         * If we just replaced a shortcut, the point where the replaced text starts in mText.
         */

        int mReplacedShortcutPosStart;

        /**
         * If we just replaced a shortcut, the point where the replaced text ends in mText.
         */

        int mReplacedShortcutPosEnd;

        /**
         * <code>true</code> iff we should capitalize the first letter of each
         * sentance.
         */

        boolean mAutoCap;

        /**
         * The last character we autocapitalized.
         */

        char mLastAutoCappedChar;

        /**
         * The position in the field where we last autocapitalized.
         */

        int mLastAutoCapPos;

        /**
         * The last position in the field where we replaced a period.
         */

        int mLastAutoPeriodPos;

        /**
         * whether key repeats are handled
         */

        boolean mAcceptKeyRepeats;

        /**
         * Scratch rect handed to the parent to keep the cursor in view.
         */

        Rect mImportantRect;

        /**
         * Set by a widget event to move the cursor to the middle of the
         * visible lines during the next draw.
         * @see EditText#drawResizableText
         */

        boolean mNeedWarpCursor;

        /**
         * needWarpCursorAndExtendSelection is set to true when the user holds the
         * selection modifer during that widget event.
         * @see EditText#mNeedWarpCursor
         */

        boolean mNeedWarpCursorAndExtendSelection;

        /**
         * The meta-key indicator drawn last. Used to determine whether
         * the control needs to be invalidated because the meta-indicator
         * was drawn and is no longer active.
         */

        private int mLastDrawnMetaIndicator;

        /**
         * This is the "cursor". Its thickness is kCursorThickness, and the (top-left) of this
         * rectangle defines the insertion point.
         * @see EditText#kCursorThickness
         */

        protected Rect mCursorRect;

        /**
         * The default font to use when drawing
         * @see Font
         * @see EditText#setFont
         */

        protected Font mFont;

        /**
         * used to make double quote lines virtually indent
         */

        QuotePrefix mQuotePrefix;

        /**
         * The context menu with the edit commands.
         */

        private Menu mContextMenu;

        /**
         *	A pointer to an active InputMethod for the EditText.  If this is
         *	set, widget and key events are dispatched to the InputMethod.
         */

        InputMethod mInputMethod;

//	New functions

        /**
         * Normalizes a selection so the selection length is not negative.
         * If the selection length is already positive then this function does nothing.
         *
         * @see EditText#selectionEnd
         */

        final void normalizeSelection()
        {
                // Example: start 10, length -4 becomes start 6, length 4; the same characters stay
                // selected.
                if (mSelectionLength >= 0) return;

                mSelectionStart = mSelectionStart + mSelectionLength;
                mSelectionLength = -mSelectionLength;
        }

        /**
         * Returns the selection start plus the selection length.
         * @return the location of the end of the selection range.
         */

        protected final int selectionEnd()
        {
                return mSelectionStart + mSelectionLength;
        }

        /**
         * Selects all the text.
         * @return <code>true</code> if successful.
         */

        public final boolean selectAll()
        {
                if (numChars() > 0) {
                        startSelection();
                        setSelection(0, numChars());
                        return true;
                }

                return false;
        }

        /**
         * Select a range by specifing selection "points" as relative offsets
         * from the beginning of the text.
         *
         * @param start first selected character
         * @param end one past last selected character
         */

        public final void setSelection(int start, int end)
        {
                // Both ends are clamped to [0, numChars]. The length is end - start and may be
                // negative, so selectionEnd() always returns end, the moving end that is kept in
                // view. Example: setSelection(8, 3) stores start 8 and length -5. An empty range
                // ends selection mode with the point unchanged.
                mInSelection = true;

                if (start < 0) start = 0;
                if (start > numChars()) start = numChars();
                if (end < 0) end = 0;
                if (end > numChars()) end = numChars();

                mSelectionStart = start;

                if (end > start) mSelectionLength = end - start;
                else if (end < start) mSelectionLength = end - start;
                else mSelectionLength = 0;

                bringCursorIntoView();

                if (mSelectionLength == 0) resetSelection(kCursorStay);
        }

        /**
         * Extends a selection range by adding or subtracting characters
         * to the selection length, leaving the start point alone.
         *
         * @param delta number of character offsets to adjust the selection length by
         *
         * @see #setSelection
         */

        private final void applySelectionDelta(int delta)
        {
                // Moves only the selection end. If it would leave the text, setSelection clamps it
                // to 0 or numChars. When it comes back onto the start, the selection is dropped.
                startSelection();

                mSelectionLength += delta;

                if (selectionEnd() < 0) setSelection(mSelectionStart, 0);
                else if (selectionEnd() > numChars()) setSelection(mSelectionStart, numChars());
                else bringCursorIntoView();

                if (mSelectionLength == 0) resetSelection(kCursorStay);
        }

        /**
         * Starts a selection at the cursor location. Does nothing if we are already in selection mode,
         * ie if mInSelection is already true.
         * @see EditText#mInSelection
         */

        private final void startSelection()
        {
                // The selection anchors at the point. Blinking stops so the cursor stays drawn
                // while selecting.
                if (mInSelection) return;

                mInSelection = true;
                mSelectionStart = mText.getPoint();
                mSelectionLength = 0;

                setAllowCursorBlink(false);
        }

        /**
         * Unselects the current selection.
         * @see EditText#resetSelection(int)
         */

        public final void resetSelection()
        {
                resetSelection(kCursorLeft);
        }

        /**
         * Unselects the current selection.
         * @param kCursor indicates whether the point should be left alone or moved
         * to either end of the selection.
         * @see EditText#resetSelection
         * @see EditText#kCursorStay
         * @see EditText#kCursorLeft
         * @see EditText#kCursorRight
         */

        private final void resetSelection(int kCursor)
        {
                // kCursorLeft puts the point at the lower end, kCursorRight at the upper end, and
                // kCursorStay leaves it where it is. normalizeSelection runs first so
                // mSelectionStart is the lower end. The public resetSelection() uses kCursorLeft.
                if (!mInSelection)
                        return;

                setAllowCursorBlink(true);

                normalizeSelection();

                if (kCursorLeft == kCursor) mText.setPoint(mSelectionStart);
                else if (kCursorRight == kCursor) mText.setPoint(mSelectionStart + mSelectionLength);

                mInSelection = false;

                mSelectionStart = 0;
                mSelectionLength = 0;

                invalidate();
        }

        /**
         * Moves the selection up or down a line.
         * @param movement -1 if you want to move up one line; 1 if you want to move down
         * a line.
         * @return always <code>true</code>.
         */

        private final boolean offsetSelectionLine(int movement)
        {
                // Moves the moving end of the selection by a row, first starting a selection at
                // the point if none exists. The start of the selection stays put.
                int[] workLineInfo = mWorkLineInfo;
                int[] newLineInfo = mWorkLineInfo2;

                startSelection();

                int selEnd = selectionEnd();

                // If we're at the top of the document, and we're offsetting up
                //  there's nothing to be done.

                if (movement == -1 && selEnd == 0) return true;
                if (movement == 1 && numChars() == selEnd) return true;

                int oldLine = offsetToLine(selEnd);

                // If we are on the first line, just select to the beginning
                if (oldLine == 0 && movement == -1) 
                {
                        setSelection(mSelectionStart, 0);
                        return true;
                }
                // If we are on the last line, just select to the end
                else if (oldLine == numLines() - 1 && movement == 1) 
                {
                        setSelection(mSelectionStart, numChars());
                        return true;
                }

                // If we're off the top of the block of text, take no action, so we stay
                //  at the top of the document.

                if (oldLine + movement < 0 || oldLine + movement > mLineInfo.numRows() - 1)
                        return true;

                int newLine = oldLine + movement;

                mLineInfo.valueAt(oldLine, workLineInfo);
                mLineInfo.valueAt(newLine, newLineInfo);

                // As in offsetCursorLine the column is kept, but here a shorter target row always
                // clamps to its last character, even on the final row.
                int oldOffset = selEnd - workLineInfo[0];
                int newOffset = oldOffset;

                if (LineInfo.numChars(newLineInfo) == 0)
                        newOffset = 0;
                else if (oldOffset >= LineInfo.numChars(newLineInfo))
                        newOffset = LineInfo.numChars(newLineInfo) - 1;

                int newStart = newLineInfo[0] + newOffset;

                setSelection(mSelectionStart, newStart);

                return true;
        }

        /**
         * Set the selection end to the cursor.
         * @return always <code>true</code>.
         */

        private final boolean extendSelectionToCursor()
        {
                startSelection();

                setSelection(mSelectionStart, mText.getPoint());

                return true;
        }

        /**
         * Select from the selection start point to the beginning of the line.
         * @return always <code>true</code>.
         */

        private final boolean extendSelectionToStartOfLine()
        {
                int[] workLineInfo = mWorkLineInfo;

                startSelection();

                mLineInfo.valueAt(offsetToLine(selectionEnd()), workLineInfo);

                setSelection(mSelectionStart, workLineInfo[0]);

                return true;
        }

        /**
         * Select from the selection start point to the end of the line.
         * @return always <code>true</code>.
         */

        private final boolean extendSelectionToEndOfLine()
        {
                int[] workLineInfo = mWorkLineInfo;

                startSelection();

                int newLine = offsetToLine(selectionEnd());

                // On the last row the end of the text is used. Otherwise the end is one before the
                // next row's start, just before this row's last character, its break or trailing
                // space. Example: a next row starting at 10 gives 9.
                int lastEndSel = 0;

                if (newLine == mLineInfo.numRows() - 1) {
                        lastEndSel = numChars();
                } else {
                        mLineInfo.valueAt(newLine + 1, workLineInfo);
                        lastEndSel = workLineInfo[0] - 1;
                }

                setSelection(mSelectionStart, lastEndSel);

                return true;
        }

        /**
         * Select from the selection start point to the beginning of the document.
         * @return always <code>true</code>.
         */

        private final boolean extendSelectionToHome()
        {
                startSelection();

                setSelection(mSelectionStart, 0);

                return true;
        }

        /**
         * Select from the selection start point to the end of the document.
         * @return always <code>true</code>.
         */

        private final boolean extendSelectionToEnd()
        {
                startSelection();

                setSelection(mSelectionStart, numChars());

                return true;
        }

        /**
         * Deletes the selection as per cut.
         * @see EditText#startSelection
         */

        void deleteSelection() {
                // After normalizing, the point goes to the upper end and mSelectionLength
                // characters before it are deleted. delete() with restorePoint then puts the point
                // at mSelectionStart and ends the selection. The pending shortcut undo is
                // forgotten because its offsets no longer hold.
                if (!mInSelection) return;

                normalizeSelection();
                mText.setPoint(selectionEnd());
                delete(mSelectionLength, true, true);
                clearShortcutData();
        }

        /**
         * Copies the string to the pasteboard and deletes the selection from the edit area.
         * @return <code>false</code> if nothing was copied.
         * @see EditText#startSelection
         * @see Pasteboard
         */

        public final boolean cutSelection()
        {
                // Deletion only happens when something was copied, so with an empty selection
                // nothing is cut.
                boolean n = copySelection();

                if (n) deleteSelection();

                return n;
        }

        /**
         * Copies the string to the pasteboard but does not modify the contents of the edit area.
         * @return <code>true</code> if and only if we copied something to the pasteboard.
         * @see EditText#grabSelection
         * @see Pasteboard
         */

        public final boolean copySelection()
        {
                char[] text = grabSelection();

                if (text == null) {
                        return false;
                }

                Pasteboard.setString(new String(text));

                return true;
        }

        /**
         * Returns the characters of the current selection.
         * If the selection is of length zero, the pasteboard is cleared.
         * @return <code>null</code> if the selection is of length zero.
         */

        public final char[] grabSelection()
        {
                // An empty selection clears the pasteboard, so copy and cut with nothing selected
                // empty it too. A negative length is read from its lower end. Example: start 8,
                // length -3 returns characters 5 to 7.
                if (mSelectionLength == 0) {
                        Pasteboard.setString("");
                        return null;
                }

                if (mSelectionLength > 0) return mText.getChars(mSelectionStart, mSelectionLength);
                else return mText.getChars(mSelectionStart + mSelectionLength, -mSelectionLength);
        }

        /**
         * Inserts the contents of the clipboard at the current location.
         * @return <code>false</code> if there is nothing on the pasteboard.
         * @see Pasteboard
         */

        public final boolean paste()
        {
                if (StringUtils.isEmpty(Pasteboard.getString())) return false;

                String pasted = Pasteboard.getString();

                if (mInSelection) {
                        // deleting it could change mSelectionStart. so here we prepare it so
                        // the subsequent resetSelection does the right thing.
                        normalizeSelection();
                        mText.setPoint(mSelectionStart);
                        insert(pasted);
                } else {
                        // Without a selection the point is put explicitly just past the pasted
                        // text. Example: point 10 and 4 pasted characters leave the point at 14.
                        int start = mText.getPoint();
                        insert(pasted);
                        mText.setPoint(start + pasted.length());
                }

                resetSelection(kCursorStay);

                return true;
        }

//	Specialized event handling

       /**
        * Overloaded from {@link Control} to handle the edit menu commands.
        */

        public boolean receiveEvent(Event e)
        {
                IPCMessage msg;
                char[] selection;

                // Types -69 to -73 are the events the edit menu items are given in
                // addTextEditMenuItems. The dictionary command sends the selected text under
                // "lookup" to the "text:dictionary" service. An empty selection sends nothing, but
                // grabSelection still clears the pasteboard.
                switch (e.type) {
                case -69:       // cut
                        cutSelection();
                        return true;

                case -70:       // copy
                        copySelection();
                        return true;

                case -71:       // paste
                        paste();
                        return true;

                case -72:       // select all
                        selectAll();
                        return true;

                case -73:       // clear
                        deleteSelection();
                        return true;

                case kCmd_Dictionary:
                        selection = grabSelection();
                        if (selection != null) {
                                msg = new IPCMessage();
                                msg.addItem("lookup", new String(selection));
                                Registrar.sendMessage("text:dictionary", msg, null);
                        }
                        return true;
                }      

                return super.receiveEvent(e);
        }

        /**
         * Overloaded to handle widget release events.
         * Moves the cursor or the selection back, or marks the cursor to be moved
         * to the middle of the visible lines.
         * If the selection modifier is down, then we extend the text selection.
         */

        public boolean eventWidgetUp(int widget, Event e) {
                // While an input method is active, it receives every widget event instead of the
                // editor.
                if (mInputMethod != null)
                        return mInputMethod.eventWidgetUp(widget, e);

                switch (widget) {

                // With modifier 1 the wheel extends the selection, by rows, or by characters when
                // modifier 2 is held as well. Modifier 2 alone moves the cursor by characters.
                // This handler moves backwards, so the wheel count is negated.
                case -10:
                case -1:
                        if (e.modifierIsActive(1)) {
                                if (e.modifierIsActive(2)) {
                                        applySelectionDelta(-e.getWheelCount());
                                        return true;
                                }

                                return offsetSelectionLine(-e.getWheelCount());
                        }

                        else if (e.modifierIsActive(2)) {
                                setAllowCursorBlink(true);
                                Hardware.cancelKeyboardActiveMeta();
                                return moveCursorLeft(e.getWheelCount());
                        }

                        // Otherwise move the cursor up by lines.
                        setAllowCursorBlink(true);
                        return offsetCursorLine(-e.getWheelCount());
                case -11:
                        // Only a flag is set here; drawResizableText performs the warp on the next
                        // draw, once the visible rows are known.
                        mNeedWarpCursor = true;

                        if (e.modifierIsActive(1)) {
                                mNeedWarpCursorAndExtendSelection = true;
                                break;
                        }

                        mNeedWarpCursorAndExtendSelection = false;
                        break;
                }

                if (!mInSelection)
                        setAllowCursorBlink(true);

                return false;
        }

        /**
         * Overloaded to handle widget press events.
         * Moves the cursor or the selection by characters, lines, to the ends of a line
         * or to the ends of the text.
         * If the selection modifier is down, then we extend the text selection.
         */

        public boolean eventWidgetDown(int widget, Event e) {
                if (mInputMethod != null)
                        return mInputMethod.eventWidgetDown(widget, e);

                switch (widget) {

                case -12:
                        mNeedWarpCursor = true;

                        if (e.modifierIsActive(1)) {
                                mNeedWarpCursorAndExtendSelection = true;
                                break;
                        }

                        mNeedWarpCursorAndExtendSelection = false;
                        break;

                case -10:
                case -1:

                        if (e.modifierIsActive(1)) {
                                if (e.modifierIsActive(2)) {
                                        applySelectionDelta(e.getWheelCount());
                                        return true;
                                }

                                return offsetSelectionLine(e.getWheelCount());
                        }

                        if (e.modifierIsActive(2)) {
                                setAllowCursorBlink(false);
                                Hardware.cancelKeyboardActiveMeta();
                                return moveCursorRight(e.getWheelCount());
                        }

                        return offsetCursorLine(e.getWheelCount());

                case -6:
                        setAllowCursorBlink(false);

                        // With the auxiliary modifier, go to (or select to) the beginning of the text.

                        if (e.modifierIsActive(2)) {
                                if (e.modifierIsActive(1))
                                        return extendSelectionToHome();

                                return moveCursorToHome();
                        }

                        // With the selection modifier, extend the selection up one line.

                        if (e.modifierIsActive(1))
                                return offsetSelectionLine(-1);

                        return offsetCursorLine(-1);

                case -8:
                        setAllowCursorBlink(false);

                        // With the auxiliary modifier, go to (or select to) the end of the text.

                        if (e.modifierIsActive(2)) {
                                if (e.modifierIsActive(1))
                                        return extendSelectionToEnd();

                                return moveCursorToEnd();
                        }

                        // With the selection modifier, extend the selection down one line.

                        if (e.modifierIsActive(1))
                                return offsetSelectionLine(1);

                        return offsetCursorLine(1);

                case -5:
                        setAllowCursorBlink(false);

                        // With the auxiliary modifier, go to (or select to) the beginning of the line.

                        if (e.modifierIsActive(2)) {
                                if (e.modifierIsActive(1))
                                        return extendSelectionToStartOfLine();

                                return moveCursorToStartOfLine();
                        }

                        // If only the selection modifier is down, shrink or extend
                        // the selection by one character.

                        if (1 == e.modifiers) {
                                // The whole modifier value must equal 1 here, unlike the
                                // modifierIsActive(1) checks elsewhere.
                                applySelectionDelta(-1);
                                return true;
                        }
                        return moveCursorLeft(1);

                case -7:
                        setAllowCursorBlink(false);

                        // With the auxiliary modifier, go to (or select to) the end of the line.

                        if (e.modifierIsActive(2)) {
                                if (e.modifierIsActive(1))
                                        return extendSelectionToEndOfLine();

                                return moveCursorToEndOfLine();
                        }

                        // If only the selection modifier is down, shrink or extend
                        // the selection by one character.

                        if (1 == e.modifiers) {
                                applySelectionDelta(1);
                                return true;
                        }
                        return moveCursorRight(1);

                case -4:
                        // Shows the cursor at once and skips the next pulse, so the bar stays
                        // visible for a full period before blinking resumes.
                        mDropNextCursorPulse = true;
                        mCursorBlinkState = 1;
                        invalidateCursor();
                        break;
                }
                return false;

        }

        /**
         * Overloaded to handle text entry.
         */

        public boolean eventKeyDown(char key, Event e)
        {
                // Read-only controls ignore keys. Characters 0 and 0xffff are rejected before any
                // handling.
                if (!mEditable)
                        return false;

                if ( key < 0x01 || key == 0xffff )
                        return false;

                setAllowCursorBlink( false );

                // With modifier 2, space toggles the input method, and 'r' and 'e' become '|' and
                // '`'. The space itself still goes on: after an input method is switched on, the
                // space is passed to it; after it is switched off, the space is handled as a
                // normal key.
                if ( e.modifierIsActive( 2 ) ) {
                        switch (key) {
                        case 0x20: // SPACE
                                if (null != sInputMethod) {
                                        if (null == mInputMethod) {
                                                mInputMethod = sInputMethod.createInstance(this);
                                        } else {
                                                mInputMethod.done();
                                                mInputMethod = null;
                                        }
                                }
                                break;
                        case 'r':
                                key = '|';
                                break;
                        case 'e':
                                key = '`';
                                break;
                        }
                }

                // Once an input method exists, keys go to it and its result is returned; sendEvent
                // is not called for them.
                if (null != mInputMethod) {
                        boolean result = mInputMethod.eventKeyDown(key, e);
                        setAllowCursorBlink( true );
                        return result;
                }

                handleKey(key, e);

                setAllowCursorBlink( true );

                // sendEvent runs only after the editor itself handled the key.
                sendEvent();

                return true;
        }

        /**
         * Handles a single key-press coming from eventKeyDown or the InputMethod
         */
        
        void handleKey(char key, Event e)
        {
                // if its a backspace then delete the selection or previous character

                if ('\b' == key)
                {
                        // Modifier 1 forward-deletes a character, unless modifier 2 is held too,
                        // in which case only the selection is dropped. Modifier 2 alone deletes
                        // the display row at the point, or a single character while meta key -5 or
                        // -4 is active. These combinations cancel the keyboard's active meta state
                        // afterwards.
                        boolean keyCaptured = false;

                        // with the selection modifier, forward delete a char

                        if (e.modifierIsActive(1))
                        {
                                        resetSelection(kCursorStay);
                                        if (!e.modifierIsActive(2))
                                                forwardDeleteChar();
                                        keyCaptured = true;
                        }

                        // delete the line... but if one of two meta keys is
                        // also active then just delete the backward character.

                        else if (e.modifierIsActive(2)) {
                                        resetSelection(kCursorStay);
                                        if (mActiveMetaKey == -5 ||
                                            mActiveMetaKey == -4) {
                                                deleteChar();
                                        } else {
                                                deleteLineAtPoint();
                                        }
                                        keyCaptured = true;
                        }

                        else if (mInSelection) {
                                deleteSelection();
                        }

                        else {
                                deleteChar();
                        }

                        // If a modifier was used with the backspace, then we need
                        // to reset the active meta key.

                        if (keyCaptured) {
                                Hardware.cancelKeyboardActiveMeta();
                        }
                }

                else { insert(key); }
        }

        /**
         * Overloaded to handle repeated text input.
         * Repeats are only handled if key repeats are accepted.
         */

        public boolean eventKeyRepeat(char key, Event e) {
                // The return value is true whether or not the repeat was used.
                if (mAcceptKeyRepeats) eventKeyDown(key, e);
                return true;
        }

        /**
         * Handles keyboard shortcuts.
         * @param key the character of the keyboard shortcut.
         * @return <code>true</code> iff the shortcut applied to this event handler.
         */

        public boolean eventShortcut(char key) {

                switch (key) {

                case 'x':
                case 'X':
                        if (!mEditable) return false;
                        return cutSelection();

                case 'c':
                case 'C':
                        return copySelection();

                case 'v':
                case 'V':
                        if (!mEditable) return false;
                        return paste();

                case 'a':
                case 'A':
                        return selectAll();

                case ' ':
                        selectSpecialCharacter();
                        return true;
                }

                return false;
        }

        /**
         * This is called periodically to blink the cursor.
         * @return <code>true</code>.
         */

        public boolean eventPeriodicPulse(int pulseRate)
        {
                // Blinking only runs in a focused, editable control that allows it. The XOR flips
                // the state between 1 and 0.
                if (!isFocused() || !mEditable || !mAllowCursorBlink) return true;

                // Skip a single pulse when asked to.

                if (mDropNextCursorPulse) {
                        mDropNextCursorPulse = false;
                        return true;
                }

                mCursorBlinkState ^= 1;

                invalidateCursor();

                return true;
        }

//	new helpers for movement and scrolling

        /**
         * Moves the cursor to the head of the document.
         * @return <code>true</code> if and only if the cursor could be moved.
         */

        private final boolean moveCursorToHome() {
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorStay);
                mText.setPoint(0);
                bringCursorIntoView();

                return true;
        }

        /**
         * Moves the cursor to the end of the document.
         * @return <code>true</code> if and only if the cursor could be moved.
         */

        private final boolean moveCursorToEnd()
        {
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorStay);
                mText.setPoint(numChars());
                bringCursorIntoView();

                return true;
        }

        /**
         * Moves the cursor to the beginning of the current line.
         * @return <code>true</code> if and only if the cursor could be moved.
         */

        private final boolean moveCursorToStartOfLine()
        {
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorStay);

                int[] workLineInfo = mWorkLineInfo;

                mLineInfo.valueAt(offsetToLine(mText.getPoint()), workLineInfo);
                mText.setPoint(workLineInfo[0]);
                bringCursorIntoView();

                return true;
        }

        /**
         * Moves the cursor to the end of the current line.
         * @return <code>true</code> if and only if the cursor could be moved.
         */

        private final boolean moveCursorToEndOfLine()
        {
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorStay);

                int[] workLineInfo = mWorkLineInfo;

                int newLine = offsetToLine(mText.getPoint());
                int lastEndSel = 0;

                // The last row has no following row, so the end of the text is used.
                if (newLine == mLineInfo.numRows() - 1) {
                        lastEndSel = numChars();
                } else {
                        mLineInfo.valueAt(newLine + 1, workLineInfo);      //  go to beginning of next line.
                        lastEndSel = workLineInfo[0] - 1;                  //  and step back one character.
                }

                mText.setPoint(lastEndSel);

                bringCursorIntoView();

                return true;
        }

        /**
         * Moves, not selects, the cursor backwards a certain number of characters.
         * @return <code>true</code> if the cursor could be moved.
         */

        private final boolean moveCursorLeft(int count)
        {
                // The selection is dropped to its lower end first, so a move left from a selection
                // starts from there and then steps count further.
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorLeft);

                mText.setPoint(mText.getPoint() - count);
                bringCursorIntoView();

                return true;
        }

        /**
         * Moves, not selects, the cursor forward a certain number of characters.
         * @return <code>true</code> if the cursor could be moved.
         */

        private final boolean moveCursorRight(int count)
        {
                if (!isFocused() || !mEditable) return false;

                resetSelection(kCursorRight);

                mText.setPoint(mText.getPoint() + count);
                bringCursorIntoView();

                return true;
        }

//	Scrolling

        /**
         * Sets a flag indicating that the cursor should blink
         * now or continue to be ON.
         */

        protected void setAllowCursorBlink(boolean allowBlink) {
                // Disabling the blink forces the bar to its on state, so the cursor stays visible
                // while moving or selecting.
                mAllowCursorBlink = allowBlink;

                if (!mAllowCursorBlink) {
                        mCursorBlinkState = 1;
                }

                invalidateCursor();
        }

        /**
         * Repaints the cursor area after a blink or a move. With an active meta key the indicator
         * is drawn up to two pixels beside and one pixel above or below the bar, so the
         * invalidated rect is grown before the repaint.
         */
        protected void invalidateCursor() {
                if (!loadCursorRect(mCursorRect)) {
                        return;
                }

                // if we are trying to show the metakey indicator, invalidate a little
                // above and below and a tad wider.

                if (mActiveMetaKey != -1) {
                        mCursorRect.top--;
                        mCursorRect.bottom++;
                        mCursorRect.left = Math.max(mCursorRect.left - 2, kFrameThickness + 1);
                        mCursorRect.right = Math.max(mCursorRect.right + 2, mWidth - kFrameThickness - 2);
                }

                invalidate(mCursorRect);
        }

        /**
         * @return <code>true</code> if there are lines below the visible lines.
         *
         * @see EditText#scrollUp
         * @see EditText#scrollDown
         * @see EditText#canScrollDown
         */

        public boolean canScrollUp() {
                if (mNumDisplayLines + mFirstLine < mLineInfo.numRows()) return true;

                return false;
        }

        /**
         * @return <code>true</code> if there are lines above the visible lines.
         *
         * @see EditText#scrollUp
         * @see EditText#scrollDown
         * @see EditText#canScrollUp
         */

        public boolean canScrollDown()
        {
                if (mFirstLine != 0) return true;

                return false;
        }

        /**
         * If there are more lines to display than will fit in the Control, then you can
         * scroll. You should first check by calling "if (theControl.canScrollDown())".
         * @see EditText#scrollDown
         * @see EditText#canScrollDown
         */

        public boolean scrollDown()
        {
                // An auto-resizing control shows all of its rows, so there is nothing to scroll.
                if (mAutoResize) return false;

                if (mFirstLine == 0) return false;

                mFirstLine--;
                invalidate();
                return true;
        }

        /**
         * If there are more lines to display than will fit in the Control, then you can
         * scroll. You should first check by calling "if (theControl.canScrollUp())".
         * @see EditText#scrollUp
         * @see EditText#canScrollUp
         */

        public boolean scrollUp()
        {
                if (mAutoResize) return false;

                if (mNumDisplayLines + mFirstLine < mLineInfo.numRows()) {
                        mFirstLine++;
                        invalidate();
                        return true;
                }

                return false;
        }

        /**
         * Returns the string under this control.
         * @return the value of mText as an Java String
         */

        public String getString() {
                return mText.getString();
        }

        /**
         * Returns the string under this control, but will return
         * Cr-Lf newline instead of plain Cr or Lf.
         * @return the value of mText as an Java String
         */

        public String getStringCRLF() {
                // A CR LF pair is copied as is, a lone CR gets an LF after it, and a lone LF gets
                // a CR before it. Example: "a\rb\nc" becomes "a\r\nb\r\nc". The returned length,
                // mTextLength + (offset - mTextLength), is simply offset.
                int offset = 0;
                char[] buffer = new char[mTextLength + numLines() + 5];
                char c1, c2;

                for (int i = 0; i < mTextLength; i++) {
                        c1 = mText.charAt( i );

                        if ( '\r' == c1 )
                        {
                                c2 = mText.charAt( i + 1 );

                                buffer[ offset++ ] = c1;

                                if ( '\n' == c2 )
                                {
                                        buffer[ offset++ ] = c2;
                                        i += 1;
                                }

                                else {
                                        buffer[ offset++ ] = '\n';
                                }
                        }

                        else if ( '\n' == c1 )
                        {
                                buffer[ offset++ ] = '\r';
                                buffer[ offset++ ] = c1;
                        }

                        else {
                                buffer[ offset++ ] = c1;
                        }
                }

                return new String(buffer, 0, mTextLength + (offset - mTextLength));
        }

        /**
         * Answers with the line numbered <code>linenumber</code>, clamped to the existing lines.
         * @return the text of that display line
         */

        public String getLine(int linenumber) {
                int[] workLineInfo = mWorkLineInfo;

                // Out-of-range line numbers are clamped to the first or last row rather than
                // rejected.
                if (linenumber < 0)
                        linenumber = 0;

                if (linenumber >= mLineInfo.numRows())
                        linenumber = mLineInfo.numRows() - 1;

                mLineInfo.valueAt(linenumber, workLineInfo);

                return mText.getString(workLineInfo[0], LineInfo.numChars(workLineInfo));
        }

        /**
         * Returns the number of display lines of text that the EditText currently
         * holds. This count takes into account text wrapping to current bounds.
         * @return the number of lines counted during wrapping.
         * @see EditText#wrap
         * @see EditText#numChars
         * @see PackedIntVector
         */

        public int numLines() {
                // Empty text still keeps one row in mLineInfo, but reports zero lines here.
                if (mTextLength == 0) return 0;
                return mLineInfo.numRows();
        }

        /**
         * Returns the number of text characters that the EditText currently holds.
         * @return the number of characters in mText.
         * @see EditText#numLines
         */

        public int numChars()
        {
                return mTextLength;
        }

        /**
         * Return the character at that position.
         */
        public char charAt(int pos)
        {
                return mText.charAt(pos);
        }

        /**
         * Returns the text as a character array.
         */
		 
        public char[] getChars() 
        {
                return mText.getChars();
        }

        /**
         * Returns a range of the text as a character array.
         * @param startpos the index of the first character to retrieve
         * relative to the head of the text.
         * @param length the number of characters to retrieve.
         * @return the requested data in a character array.
         */
        
        public char[] getChars(int startpos, int length) 
        {
                return mText.getChars(startpos, length);
        }		
	
//	Drawing Routines

        /**
         * Draws the background of the edit box, and its border if it has one.
         */

        protected void drawFrame(Pen penIn, Rect frame) {
                // With a border and enabled, the background is filled one pixel inside the bounds
                // and a frame two pixels thick is drawn around it in the focus-dependent color.
                // The pen size is set back to 1 for the text. When disabled, the fill is square
                // and the frame is thin, in style color 10.
                Pen pen = penIn;
                pen.setColor(this.getBackgroundColor());

                if (mHasBorder) {
                        if (isEnabled()) {
                                frame.inset(1);

                                pen.fillRoundRect(frame, 3, 3);

                                frame.left -= 1;
                                frame.top -= 1;
                                pen.setColor(mStyle.getFrameColor(isFocused()));
                                pen.setSize(kFrameThickness, kFrameThickness);
                                pen.drawRoundRect(frame, 3, 3);
                                pen.setSize(1, 1);
                        } else {
                                frame.inset(1);
                                pen.fillRect(frame);
                                frame.inset(-1);
                                pen.setColor(mStyle.getColor(10));
                                pen.drawRoundRect(frame, 2, 2);
                        }
                }

                else pen.fillRect(frame);
        }

        public void paint(Pen penIn) {
                Rect frame = getBounds();
                Pen pen = penIn;
		
                // Remember whether or not we are able to paint the
                // cursor. If only the cursor needs painting, paint
                // just the cursor.
		
                boolean canPaintCursor = loadCursorRect(mCursorRect);
		
                // A blink invalidates just the cursor rect, and when the clip is exactly that rect
                // only the bar is redrawn. With a meta indicator the invalidated rect is widened,
                // so the clip no longer matches and everything is drawn.
                if (canPaintCursor && mCursorRect.equals(pen.getClip())) {
                        drawCursor(pen, mCursorRect);
                        return;
                }
		
                drawFrame(pen, frame);

                pen.setColor(mStyle.getTextColor(isEnabled(), false));
                pen.setFont(mFont);

                // If there is text present, then we have
                //  some drawing to do.

                if (mTextLength > 0) {
                        if (mAutoResize) drawResizableText(pen);
                        else drawScrollingText(pen);
                }

                // Draw the cursor.

                if (canPaintCursor) {
                        drawCursor(pen, mCursorRect);
                }
        }

        private final void dumpBuffer(Pen penIn) {
                mText.dumpBuffer(penIn, this);
        }

        /**
         *	warps the cursor to the beginning of the indicated line.
         */
        
        private final void warpCursor(int lineNum)
        {
	            // Puts the point on the first character of the row; the row index already includes
	            // mFirstLine.
	            int[] workLineInfo = mWorkLineInfo;
	            
	            mLineInfo.valueAt(lineNum, workLineInfo);
	            mText.setPoint(workLineInfo[0]);
        }
	
        /**
         *      draws the visible lines of an auto-resizing text area
         */
        
        private final void drawResizableText(Pen penIn) {
                Pen pen = penIn;
                int offset;
                int y = 0, x = 0;
                int vertIncremental = mFont.getAscent() + mFont.getDescent() + 1;
                int[] workLineInfo = mWorkLineInfo;
                int itemp;
                int startSel, endSel;
                Rect workRect = mWorkRect;
                int ink = pen.getColor();
                int paper = this.getBackgroundColor();

                int baseline = mFont.getAscent();

                // Here the selection is the half-open range [startSel, endSel), whatever the sign
                // of mSelectionLength. Example: start 8, length -3 gives 5 to 8, covering 5, 6 and
                // 7.
                if (mSelectionLength >= 0) {
                        startSel = mSelectionStart;
                        endSel = startSel + mSelectionLength;
                } else {
                        endSel = mSelectionStart;
                        startSel = endSel + mSelectionLength;
                }

                // Find out which rows are most likely to be within view.
                // We can improve our Y rendering performance by only
                // worrying about characters within the current clipping bounds
                // of the pen.

		    	Rect clip = new Rect();
                pen.getVisibleRect(clip);
                
	            // mWorkRect and workRect are the same object. The clipped area is read from it
	            // here, before the loop reuses it for selection highlights.
	            mTextArea.intersection(clip, mWorkRect);
                
                // Only rows touching the pen's visible area are drawn. Example: with 14-pixel
                // rows, a visible strip with top 30 and height 50 gives firstVisibleRow 2 and
                // lastVisibleRow 2 + 3 + 1 = 6. Rows 2 to 5 are drawn, and the end is clamped to
                // the rows that exist.
                int firstVisibleRow = mWorkRect.top / vertIncremental;
                int lastVisibleRow = firstVisibleRow + (mWorkRect.getHeight() / vertIncremental) + 1;
                                
                y = firstVisibleRow * vertIncremental;

                if (lastVisibleRow > mLineInfo.numRows()) {
                        lastVisibleRow = mLineInfo.numRows();
                }

                workRect.top = mTextArea.top + y;
                workRect.bottom = workRect.top + vertIncremental;

                for (int i = firstVisibleRow; i < lastVisibleRow; i++) {
                        mLineInfo.valueAt(i + mFirstLine, workLineInfo);

                        switch (mJustification) {

                        case kJustifyRight:
                                offset = mTextArea.getWidth() - LineInfo.getWidth(workLineInfo);
                                break;

                        case kJustifyCenter:
                                offset = (mTextArea.getWidth() >> 1) - (LineInfo.getWidth(workLineInfo) >> 1);
                                break;

                        default:
                                offset = 0;
                                break;
                        }

                        itemp = LineInfo.quoteChars(workLineInfo);
                        boolean headRow = (LineInfo.quoteSpace(workLineInfo) != 0);
                        int domFlag = LineInfo.numVisible(workLineInfo);

                        // If the line starts inside the selection, the quote
                        // characters are drawn selected as well.

                        if (mSelectionLength != 0
                            && workLineInfo[0] <= endSel
                            && workLineInfo[0] > startSel) {

                                // A row that starts inside the selection has its quote prefix
                                // highlighted as well, one quote width wider when the row has a
                                // quote space. A selection across a wrapped quote then looks
                                // unbroken.
                                if (itemp > 0) {
                                        pen.setColor(ink);
                                        workRect.left = mTextArea.left + offset;
                                        workRect.right = workRect.left + (itemp * mQuoteCharWidth);

                                        if (headRow) workRect.right += mQuoteCharWidth;

                                        pen.fillRect(workRect);
                                }

                                pen.setColor(paper);
                        } else {
                                pen.setColor(ink);
                        }

                        // itemp holds how many quote characters we need to draw.

                        for (int k = 0; k < itemp; k++) {
                                pen.drawChar(mTextArea.left + x + offset, mTextArea.top + y + baseline, '>');
                                x += mQuoteCharWidth;
                        }

                        if (headRow) x += mQuoteSpaceWidth;

                        // If the line overlaps the selection, draw it character by
                        //  character, inverting the selected ones.

                        if (mSelectionLength != 0 && (workLineInfo[0] < endSel) && ((workLineInfo[0] + domFlag) >= startSel)) {
                                for (int j = 0; j < domFlag; j++) {
                                        char ch = mText.charAt(workLineInfo[0] + j);

                                        if (workLineInfo[0] + j < startSel || (workLineInfo[0] + j) >= endSel) {
                                                pen.setColor(ink);
                                        } else {
                                                workRect.left = mTextArea.left + x + offset;
                                                workRect.right = workRect.left + mFont.charWidth(ch);

                                                pen.setColor(ink);
                                                pen.fillRect(workRect);
                                                pen.setColor(paper);
                                        }

                                        x += pen.drawChar(mTextArea.left + x + offset, mTextArea.top + y + baseline, ch);
                                }

                                // When the selection continues past this row, the rest of the row
                                // out to the right edge is filled. This covers the trailing
                                // whitespace and line break, which are not drawn.
                                if (workLineInfo[0] + domFlag < endSel) {
                                        workRect.left = mTextArea.left + x + offset;
                                        workRect.right = mTextArea.right;
                                        pen.setColor(ink);
                                        pen.fillRect(workRect);
                                        pen.setColor(paper);
                                }
                        } else {
                                pen.setColor(ink);
                                mText.drawText(pen, mTextArea.left + x + offset, mTextArea.top + y + baseline, workLineInfo[0], domFlag);
                        }

                        x = 0;
                        y += vertIncremental;
                        workRect.top += vertIncremental;
                        workRect.bottom += vertIncremental;
                    }

                // The warp flag set by a widget event is acted on only here, once the drawn rows
                // are known, so it takes effect only in auto-resizing controls. The cursor goes to
                // the start of the middle drawn row; example: rows 2 up to 6 give row 2 + 2 = 4,
                // plus mFirstLine. When extending, startSelection anchors at the old point before
                // the warp, and the selection is then stretched to the new one.
                if (mNeedWarpCursor) {
                    mNeedWarpCursor = false;

                    if (mNeedWarpCursorAndExtendSelection) startSelection();
			        
                    warpCursor((firstVisibleRow+mFirstLine)+((lastVisibleRow-firstVisibleRow)>>1));

                    if (mNeedWarpCursorAndExtendSelection) {
                        mNeedWarpCursorAndExtendSelection = false;
                        extendSelectionToCursor();
                    }
                }
        }

        /**
         *      draws the visible lines of a scrolling text area, starting at mFirstLine.
         */

        private final void drawScrollingText(Pen pen) {
                int offset;
                int y = 0, x = 0;
                int vertIncremental = mFont.getAscent() + mFont.getDescent() + 1;
                int[] workLineInfo = mWorkLineInfo;
                int itemp;
                int startSel, endSel;
                Rect workRect = mWorkRect;
                int ink = pen.getColor();
                int paper = this.getBackgroundColor();
                int baseline = mFont.getAscent();

                // Here the selection is the closed range [startSel, endSel]. Example: start 5,
                // length 3 gives 5 to 7; start 8, length -3 also gives 5 to 7.
                if (mSelectionLength >= 0) {
                        startSel = mSelectionStart;
                        endSel = startSel + mSelectionLength - 1;
                } else {
                        endSel = mSelectionStart - 1;
                        startSel = endSel + mSelectionLength + 1;
                }

                // At most mNumDisplayLines rows are drawn, starting at mFirstLine. Rows above the
                // pen's visible top are skipped, but y still advances past them.
                int rowsToDraw = mLineInfo.numRows();

                if (mNumDisplayLines < rowsToDraw) rowsToDraw = mNumDisplayLines;

                workRect.top = mTextArea.top + y;
                workRect.bottom = workRect.top + vertIncremental;

                int visibleTop = pen.getVisibleTop();
                int visibleBottom = pen.getVisibleBottom();

                for (int i = 0; i < rowsToDraw; i++) {

                        // Rows above the visible area are skipped.

                        if ((y + baseline) >= visibleTop) {
                                mLineInfo.valueAt(i + mFirstLine, workLineInfo);

                                switch (mJustification) {

                                case kJustifyRight:
                                        offset = mTextArea.getWidth() - LineInfo.getWidth(workLineInfo);
                                        break;

                                case kJustifyCenter:
                                        offset = (mTextArea.getWidth() >> 1) - (LineInfo.getWidth(workLineInfo) >> 1);
                                        break;

                                default:
                                        offset = 0;
                                        break;
                                }

                                itemp = LineInfo.quoteChars(workLineInfo);

                                for (int k = 0; k < itemp; k++) {
                                        pen.drawChar(mTextArea.left + x + offset, mTextArea.top + y + baseline, '>');
                                        x += mQuoteCharWidth;
                                }

                                if (LineInfo.quoteSpace(workLineInfo) != 0)
                                        x += mQuoteSpaceWidth;

                                itemp = LineInfo.numVisible(workLineInfo);

                                if (mSelectionLength != 0
                                    && workLineInfo[0] <= endSel
                                    && (workLineInfo[0] + itemp) >= startSel) {
                                        for (int j = 0; j < itemp; j++) {
                                                char ch = mText.charAt(workLineInfo[0] + j);

                                                if (workLineInfo[0] + j < startSel
                                                    || (workLineInfo[0] + j) > endSel)
                                                {
                                                        pen.setColor(ink);
                                                } else {
                                                        workRect.left = mTextArea.left + x + offset;
                                                        workRect.right = workRect.left + mFont.charWidth(ch);
                                                        pen.setColor(ink);
                                                        pen.fillRect(workRect);
                                                        pen.setColor(paper);
                                                }

                                                x += pen.drawChar(mTextArea.left + x + offset, mTextArea.top + y + baseline, ch);
                                        }

                                        // As in drawResizableText, the remainder of the row is
                                        // filled when the selection continues past it.
                                        if (workLineInfo[0] + itemp < endSel) {
                                                workRect.left = mTextArea.left + x + offset;
                                                workRect.right = mTextArea.right;
                                                pen.setColor(ink);
                                                pen.fillRect(workRect);
                                                pen.setColor(paper);
                                        }
                                } else {
                                        pen.setColor(ink);
                                        mText.drawText(pen, mTextArea.left + x + offset, mTextArea.top + y + baseline,
                                            workLineInfo[0], LineInfo.numVisible(workLineInfo));
                                }
                        }

                        x = 0;
                        y += vertIncremental;
                        workRect.top += vertIncremental;
                        workRect.bottom += vertIncremental;

                        // Rows below the pen's visible area are never reached.
                        if (y > visibleBottom)
                                break;
                }
        }

        /**
         * Counts the characters of the line, not counting trailing whitespace.
         */

        private final int visibleCharCount(int[] line) {
                // Example: a row "abc  \r" counts 3; a row of only spaces and breaks counts 0.
                int s = line[0];    //  s = line start,
                int e = (s + LineInfo.numChars(line)) - 1; //  e = line "end"
                int i = e;

                while (i >= s) {
                        switch (mText.charAt(i)) {
                        case '\r':
                        case '\n':
                        case '\t':
                        case ' ':
                                i -= 1;
                                continue;

                        default:
                                return (1 + i - s);
                       }
                }

                return 0;
        }

        /**
         * Returns which line is shown at the top of the text.
         * @return the available line numbers start with zero: 0, 1, 2, 3, 4 ... etc
         * @see EditText#setCursorLine
         * @see EditText#mFirstLine
         */

        public int getCursorLine() {
                return mFirstLine;
        }

        /**
         * Set the multiline edit to begin drawing at a certain row.
         * Note that this does not modify the cursor.
         * @param lineNum the line to show at the top.
         * @see EditText#getCursorLine
         * @see EditText#mFirstLine
         */

        public void setCursorLine(int lineNum)
        {
                // The row is stored without clamping.
                mFirstLine = lineNum;
                invalidate();
        }

        /**
         * Moves the cursor up or down a line based on the lineOffset supplied.
         * If the text is not editable, the text is scrolled instead.
         *
         * @param lineOffset 1 if you want to move down one line; -1 if you want to move
         * up one line.
         *
         * @return <code>false</code> if the cursor was not able to change lines,
         * otherwise <code>true</code>.
         */

        private final boolean offsetCursorLine(int lineOffset)
        {
                int[] workLineInfo = mWorkLineInfo;
                int[] newLineInfo = mWorkLineInfo2;

                // Dropping the selection first puts the point at the end facing the movement, so
                // moving down from a selection starts below it.
                resetSelection(lineOffset > 0 ? kCursorRight : kCursorLeft);

                if (!isFocused() || lineOffset == 0) return false;

                // Read-only text has no moving cursor, so the view scrolls instead, clamped to [0,
                // numRows - mNumDisplayLines]. Example: 10 rows and 4 display lines allow
                // mFirstLine 0 to 6. The upper clamp runs first, so with fewer rows than display
                // lines the result is 0.
                if (!mEditable) {
                        int firstLine = mFirstLine;

                        firstLine += lineOffset;

                        if (firstLine > (mLineInfo.numRows() - mNumDisplayLines))
                                firstLine = mLineInfo.numRows() - mNumDisplayLines;


                        if (firstLine < 0)
                                firstLine = 0;

                        if (firstLine != mFirstLine) {
                                mFirstLine = firstLine;
                                invalidate();
                                return true;
                        }

                        return false;
                }

                // If we're at the top of the document, and we're offsetting up
                //  there's nothing to be done.

                if (lineOffset == -1 && mText.getPoint() == 0)
                        return false;

                // If we're at the end of the document, and we're offsetting down
                //  there's nothing to be done.

                if (lineOffset == 1 && numChars() == mText.getPoint())
                        return false;

                int oldLine = offsetToLine(mText.getPoint());

                if (oldLine == 0 && lineOffset == -1) {
                        mText.setPoint(0);
                        bringCursorIntoView();
                        return true;
                } else if (oldLine == numLines() - 1 && lineOffset == 1) {
                        mText.setPoint(numChars());
                        bringCursorIntoView();
                        return true;
                }

                // If we're off the top of the block of text, take no action, so we stay
                //  at the top of the document.

                if (oldLine + lineOffset < 0 || oldLine + lineOffset > mLineInfo.numRows() - 1) return true;

                int newLine = oldLine + lineOffset;

                mLineInfo.valueAt(oldLine, workLineInfo);
                mLineInfo.valueAt(newLine, newLineInfo);

                // The column is kept across rows. On a shorter row the point lands on its last
                // character, before its break. The final row has no break, so there it can go just
                // past the end. Example: column 12 moved onto a 5-character middle row gives
                // column 4.
                int oldOffset = mText.getPoint() - workLineInfo[0];
                int newOffset = oldOffset;

                if (LineInfo.numChars(newLineInfo) == 0)
                        newOffset = 0;

                else if (oldOffset >= LineInfo.numChars(newLineInfo))
                {
                        if (newLine == numLines() - 1)
                            newOffset = LineInfo.numChars(newLineInfo);
                        else
                            newOffset = LineInfo.numChars(newLineInfo) - 1;
                }

                int newStart = newLineInfo[0] + newOffset;

                mText.setPoint(newStart);
                bringCursorIntoView();

                return true;
        }

        /**
         * This routine will make sure that the cursor is at least on a visible line.
         * It either sets mFirstLine to the cursor line if the cursor is above the
         * visible lines, or scrolls so the cursor line is the last visible one if it is below.
         * It also asks the parent to keep the area around the cursor in view.
         */

        public void bringCursorIntoView()
        {
                int m;
                int lastLineNumOnBottom = mFirstLine + mNumDisplayLines - 1;

                int focusOffset;

                // During a selection the moving end, not the point, is kept in view.
                if (mInSelection) focusOffset = selectionEnd();
                else focusOffset = mText.getPoint();

                m = offsetToLine(focusOffset);

                if (!getAutoResize()) {
                        // Example: with 4 display lines, mFirstLine 2 and the focus on row 7, row
                        // 7 is below row 5, so mFirstLine becomes 7 - 4 + 1 = 4. Auto-resizing
                        // controls skip this block because all of their rows are shown.
                        if (m < mFirstLine || m >= (mFirstLine + mNumDisplayLines))
                        {
                                if (mLineInfo.numRows() <= mNumDisplayLines)
                                    mFirstLine = 0;
                                else if (m < mFirstLine) 
                                {
                                    mFirstLine = m;
                                } 
                                else if (m > lastLineNumOnBottom) 
                                {
                                    mFirstLine = (m - mNumDisplayLines) + 1;
                                }
                        }

                        // if there are empty display lines at the end,
                        // scroll the text down to fill them.

                        if (mFirstLine + mNumDisplayLines > mLineInfo.numRows()) {
                                // Example: 10 rows, 4 display lines and mFirstLine 8 give
                                // mFirstLine 6. With fewer rows than display lines the result is
                                // clamped to 0.
                                mFirstLine = mLineInfo.numRows() - mNumDisplayLines;
                                if (mFirstLine < 0) mFirstLine = 0;
                        }
                }

                if (mParent == null || !isFocused()) return;

                // The parent is asked to keep a three-row strip around the focus visible. When
                // keepRectInView returns false, the control repaints itself.
                getInterestingRect(mImportantRect, focusOffset);

                // invalidate ourselves if the parent did not handle it

                boolean reftab = mParent.keepRectInView(this, mImportantRect);

                if (!reftab) {
                        invalidate();
                }
        }

//	Text Editing tools

        /**
         * Reflows all of the text.
         */

        void wrap() {
                wrap(0);
        }

        /**
         * @param startOffset the line # to start wrapping from
         */

        void wrap(int startOffset) {
                wrap(startOffset, 0);
        }

        /**
         * @param sliceNumber the line # to start wrapping from
         * @param insertedChars change in the number of chars at the cursor position
         */

        void wrap(int sliceNumber, int insertedChars) {
                // Rebuilds the rows of mLineInfo from row sliceNumber on. Each row holds the
                // first-character offset, the character count, the line width, the count without
                // trailing whitespace and the quote prefix. With insertedChars zero, every row
                // from sliceNumber is recomputed. With a nonzero change, the loop can stop early
                // once a recomputed row past the point matches a row already stored.
                int[] work = mWorkLineInfo;
                int datIter = sliceNumber;
                int ptr = mText.getPoint();

                LineBreaker lb = newLineBreaker();

                mQuotePrefix.Clear();

                if (mTextLength > 0) {
                        // Before reflowing, the starting row grows by one character, and every
                        // later row has column 0 (its first-character offset) shifted by
                        // insertedChars. This lines the stored rows past the edit up with the new
                        // text so they can be compared with the recomputed ones. Example:
                        // inserting 3 characters before offset 120 moves a later row starting at
                        // 120 to 123.
                        if (insertedChars != 0) {
                                mLineInfo.valueAt(sliceNumber, work);
                                LineInfo.numChars(work, LineInfo.numChars(work) + 1);
                                LineInfo.numVisible(work, visibleCharCount(work));
                                mLineInfo.setValue(sliceNumber, work);
                                mLineInfo.applyColumnDelta(0, sliceNumber + 1, insertedChars);
                        }

                        mLineInfo.valueAt(datIter, work);

                        int column = work[0];
                        int breakSpot;

                        // When wrapping starts in the middle of a hard line, that line's prefix
                        // has to be recovered from its head, because the loop below only computes
                        // a prefix at a line start.
                        if (mWantQuoteHack) findQuotePrefix(column, mQuotePrefix);

                        while (column < mTextLength) {

                                // Handle whether we are hard-left with the display bounds or
                                // indented by a set of leading '>' characters.

                                if (mWantQuoteHack && (column == 0 || mText.charAt(column - 1) == '\r')) {
                                        // At the start of a hard line the prefix is cleared, so
                                        // the head row is measured at full width and stores no
                                        // prefix; its own '>' characters are part of its text.
                                        mQuotePrefix.Clear();
                                }

                                // mString is a plain copy of the text, kept only while the text
                                // was built by appending. When it exists, the breaker works from
                                // that string instead of the buffer.
                                if (mString == null)
                                {
                                        breakSpot = lb.nextLineBreak(column, mQuotePrefix.mWidth);
                                }
                                else
                                {
                                        breakSpot = lb.nextLineBreakString(column, mQuotePrefix.mWidth);
                                }

                                int innerloop;

                                if (datIter < mLineInfo.numRows()) {
                                        mLineInfo.valueAt(datIter, work);
                                        innerloop = datIter;
                                } else {
                                        innerloop = mLineInfo.newRow();
                                        mLineInfo.valueAt(innerloop, work);
                                }

                                // If insertedChars is non-zero, we are in a partial-update
                                // phase after a change at the cursor. Past the cursor we
                                // compare the newly computed line with the line we already
                                // have in mLineInfo (or the one after it). If it matches,
                                // the following lines stay the same and we can stop wrapping.

                                if (insertedChars != 0 && column > ptr) {
                                        // The candidate row is built in mWorkLineInfo2 so that the
                                        // stored row in work stays intact for the comparison.
                                        int[] tempRow = mWorkLineInfo2;

                                        LineInfo.firstChar(tempRow, column);
                                        LineInfo.numChars(tempRow, breakSpot - column);
                                        LineInfo.getWidth(tempRow, lb.lineWidth());
                                        LineInfo.numVisible(tempRow, visibleCharCount(tempRow));
                                        LineInfo.quoteChars(tempRow, mQuotePrefix.mChars);
                                        LineInfo.quoteSpace(tempRow, mQuotePrefix.mSpaces);

                                        if (LineInfo.equals(tempRow, work)) {
                                                // Setting datIter to numRows keeps the trim loop
                                                // below from removing any of the unchanged rows
                                                // after this one.
                                                datIter = mLineInfo.numRows();
                                                break;
                                        }

                                        // Make sure we don't walk off the end of the array.
                                        
                                        if ((datIter + 1) < mLineInfo.numRows()) {
                                                int[] anotherIntArray = mWorkLineInfo3;
                                                mLineInfo.valueAt(datIter + 1, anotherIntArray);

                                                if (LineInfo.equals(tempRow, anotherIntArray)) {
                                                        // The recomputed row equals the next stored row, so
                                                        // the text that formed the current row has moved up
                                                        // or gone. Dropping this row lets the rest of the
                                                        // stored layout stand.
                                                        mLineInfo.removeRowAt(innerloop);
                                                        datIter = mLineInfo.numRows();
                                                        break;
                                                }
                                        }

                                        // A stored row that starts exactly where the new row ends
                                        // means the edit produced an extra row. A fresh row is
                                        // inserted here instead of overwriting that one, and the
                                        // quote prefix is looked up again for this column.
                                        if (work[0] == breakSpot) {
                                                mLineInfo.newRowAt(datIter);
                                                innerloop = datIter;

                                                if (mWantQuoteHack) {
                                                        findQuotePrefix(column, mQuotePrefix);
                                                }
                                        }
                                }

                                LineInfo.firstChar(work, column);
                                LineInfo.numChars(work, breakSpot - column);
                                LineInfo.getWidth(work, lb.lineWidth());
                                LineInfo.numVisible(work, visibleCharCount(work));
                                LineInfo.quoteChars(work, mQuotePrefix.mChars);
                                LineInfo.quoteSpace(work, mQuotePrefix.mSpaces);
                                mLineInfo.setValue(innerloop, work);

                                // After the head row is stored, the prefix is computed from its
                                // leading '>' characters. The continuation rows of the same hard
                                // line are then wrapped narrower by mQuotePrefix.mWidth and drawn
                                // with the prefix in front. Example: ">> some long text" gives 2
                                // quote characters and 1 space.
                                if (mWantQuoteHack && (column == 0 || mText.charAt(column-1) == '\r')) {
                                        calcQuotePrefix(column, mQuotePrefix);
                                }

                                datIter += 1;
                                column = breakSpot;
                        }

                        // Trim off the leftover lines from the previous layout.

                        while (mLineInfo.numRows() > datIter) {
                                mLineInfo.removeRowAt(datIter);
                        }

                        // If the last line ends with a line break, add an
                        // empty line after it.

                        if (mLineInfo.numRows() > 0) {
                                // A final line break gets a new, empty row after it, so the cursor
                                // has a row to sit on past the break. Only that row's
                                // first-character offset is set, to the end of the text.
                                datIter = mLineInfo.numRows() - 1;
                                mLineInfo.valueAt(datIter, work);

                                if (LineInfo.numChars(work) > 0) {
                                        int seekSpot = work[0] + LineInfo.numChars(work);

                                        char c = mText.charAt(seekSpot - 1);

                                        if ('\r' == c || '\n' == c) {
                                                datIter = mLineInfo.newRow();

                                                mLineInfo.valueAt(datIter, work);
                                                LineInfo.firstChar(work, seekSpot);
                                                mLineInfo.setValue(datIter, work);
                                        }
                                }
                        }
                }

                // There is no text.  We just leave a single line in place.

                else {
                        // Empty text keeps exactly one row, so offsetToLine and the cursor code
                        // always find row 0.
                        while (mLineInfo.numRows() > 1)
                                mLineInfo.removeRowAt(1);
                }

                // resize to fit all lines

                if (mAutoResize) {
                        // Example: 3 rows with ascent 10 and descent 3, plus border padding 3,
                        // give 3 * 14 + 2 * 3 = 48 pixels. The parent receives the height change
                        // so it can move what follows the control.
                        int height = ((mLineInfo.numRows() * (mFont.getAscent() + mFont.getDescent() + 1)) + (mBorderPadding * 2));

                        if (height != this.getHeight()) {
                                int delta = height - this.getHeight();
                                this.setHeight(height);

                                if (null != mParent) mParent.reflowChildren(this, delta);
                        }
                }
        }

        /**
         * Fills qa with the prefix of the hard line containing column. At a hard line start the
         * prefix is empty, matching what wrap stores for head rows. Otherwise the scan goes back
         * to just after the previous '\r' (0x0d) and reads the prefix there.
         */
        private final void findQuotePrefix(int column, QuotePrefix qa) {
                if (column == 0 || mText.charAt(column-1) == '\r') {
                        qa.Clear();
                        return;
                }

                int scan_backward = column;

                while (scan_backward > 0 && mText.charAt(scan_backward-1) != 0x0d) {
                        scan_backward--;
                }

                calcQuotePrefix(scan_backward, qa);
        }

        /**
         * Counts the leading '>' characters from column, plus at most one space after them; a
         * space before any '>' ends the scan without counting. Example: ">>> hi" gives 3
         * characters and 1 space, so mWidth is 3 * mQuoteCharWidth + mQuoteSpaceWidth; "> > x"
         * gives 1 and 1. The character count is capped at mMaxQuoteChars.
         */
        private final void calcQuotePrefix(int column, QuotePrefix qa) {
                int limit = mText.length();
                qa.Clear();

                while (column < limit) {
                        if (mText.charAt(column) == '>') {
                                qa.mChars += 1;
                                column += 1;
                                continue;
                        }

                        else if (mText.charAt(column) == ' ' && qa.mChars != 0) {
                                qa.mSpaces += 1;
                                break;
                        } else break;
                }

                if (qa.mChars > qa.mMaxQuoteChars) qa.mChars = qa.mMaxQuoteChars;

                qa.mWidth = (qa.mChars * mQuoteCharWidth) + (qa.mSpaces * mQuoteSpaceWidth);
        }

        public void takeFocus(boolean placeholderBoolean) {
                // The cursor is drawn in its on state as soon as focus arrives.
                mCursorBlinkState = 1;
                super.takeFocus(placeholderBoolean);
        }

        public void loseFocus() {

                // The point moves to the selection's upper end before the selection is dropped,
                // and the cursor is left off.
                if (mInSelection) {
                        normalizeSelection();
                        mText.setPoint(selectionEnd());
                        resetSelection(kCursorStay);
                }

                mCursorBlinkState = 0;

                super.loseFocus();
        }

        /**
         * Draws the blinking insertion point "cursor" and the active meta key indicator.
         * @see EditText#kCursorThickness
         */

        void drawCursor(Pen pen, Rect areaToDraw) {

                // The bar is painted in style color 26 only while focused and in the on phase.
                // Otherwise it is painted with the background, which erases it.
                boolean pennie = isFocused() && (mCursorBlinkState != 0);
                pen.setColor(pennie ? mStyle.getColor(26) : this.getBackgroundColor());

                pen.fillRect(areaToDraw);

                // With no meta key active, an indicator drawn earlier may still be on screen
                // outside the bar. Once the bar is off, a full invalidate clears it.
                if (mActiveMetaKey == -1) {
                        if (mCursorBlinkState == 0 && mLastDrawnMetaIndicator != -1) {
                                invalidate();
                        }

                        mLastDrawnMetaIndicator = -1;
                        return;
                }

                // Indicator strokes are kept between x 3 and the inner edge of the right frame so
                // they do not paint over the border.
                int min = 3;
                int max = mWidth - kFrameThickness - 2;

                switch (mActiveMetaKey) {

                case -5:
                        if (areaToDraw.left < max) {
                                pen.drawLine(areaToDraw.left, areaToDraw.top + 1, areaToDraw.left + 2, areaToDraw.top - 1);
                        }

                        if (areaToDraw.left > min) {
                                pen.drawLine(areaToDraw.left, areaToDraw.top + 1, areaToDraw.left - 2, areaToDraw.top - 1);
                        }

                        pen.setColor(this.getBackgroundColor());
                        pen.drawPoint(areaToDraw.left, areaToDraw.top);
                        break;

                case -4:
                        if (areaToDraw.left < max) {
                                pen.drawLine(areaToDraw.left, areaToDraw.bottom - 2, areaToDraw.left + 2, areaToDraw.bottom);
                        }

                        if (areaToDraw.left > min) {
                                pen.drawLine(areaToDraw.left, areaToDraw.bottom - 2, areaToDraw.left - 2, areaToDraw.bottom);
                        }

                        pen.setColor(this.getBackgroundColor());
                        pen.drawPoint(areaToDraw.left, areaToDraw.bottom - 1);
                        break;

                case -3:
                        pen.drawLine(Math.max(areaToDraw.left - 1, min), areaToDraw.top,
                            Math.min(areaToDraw.left + 1, max), areaToDraw.top);

                        pen.drawLine(Math.max(areaToDraw.left - 2, min), areaToDraw.top - 1,
                            Math.min(areaToDraw.left + 2, max), areaToDraw.top - 1);

                        break;

                case -2:
                        pen.drawLine(Math.max(areaToDraw.left - 1, min), areaToDraw.bottom - 1,
                            Math.min(areaToDraw.left + 1, max), areaToDraw.bottom - 1);

                        pen.drawLine(Math.max(areaToDraw.left - 2, min), areaToDraw.bottom,
                            Math.min(areaToDraw.left + 2, max), areaToDraw.bottom);

                        break;
                }

                mLastDrawnMetaIndicator = mActiveMetaKey;
        }

        /**
         * Computes the position and size of the cursor.
         * @return <code>false</code> if the cursor is not shown.
         */

        protected boolean loadCursorRect(Rect rect)
        {
                // The cursor is hidden for read-only text and when its row is scrolled out of the
                // visible rows. x is the width of the quote prefix plus every character from the
                // row start up to the point. It is clamped to the text area and moved one pixel
                // left so the bar sits in the gap before the next character. Example: ascent 10,
                // descent 3 and the cursor two rows below mFirstLine give yPos = 10 + 14 * 2 = 38
                // before mTextArea.top is added.
                if (!mEditable) return false;

                int currentLine = offsetToLine(mText.getPoint());

                if (currentLine < mFirstLine || currentLine > (mFirstLine + mNumDisplayLines) - 1)
                	return false;

                int[] workLineInfo = mWorkLineInfo;

                int mPointTemp = mText.getPoint();
                int xPos = -1;    // default for the start of the text
                int yPos = mFont.getAscent();

                mLineInfo.valueAt(currentLine, workLineInfo);

                // At offset 0 the row is 0, and having passed the check above, mFirstLine is 0
                // too. So the default x of -1 and the first baseline are already right.
                if (mPointTemp != 0) {
                        xPos = LineInfo.quoteChars(workLineInfo) * mQuoteCharWidth + LineInfo.quoteSpace(workLineInfo) * mQuoteSpaceWidth;

                        for (int i = workLineInfo[0]; i < mPointTemp; i++) xPos += mFont.charWidth(mText.charAt(i));

                        if (xPos > mTextArea.getWidth()) xPos = mTextArea.getWidth();

                        if (xPos > 0) xPos -= 1;
                        else xPos = -1;

                        yPos += (mFont.getAscent() + mFont.getDescent() + 1) * (currentLine - mFirstLine);
                }

                xPos += mTextArea.left;
                yPos += mTextArea.top;

                rect.left = xPos;
                rect.top = yPos - mFont.getAscent();
                rect.right = xPos + 1;
                rect.bottom = yPos + mFont.getDescent();

                return true;
        }

        /**
         * Finds the display line containing the character offset, by binary search.
         */

        private final int offsetToLine(int locus) {
                // Binary search with exclusive bounds: low starts at -1 and high at numRows, and a
                // row matches when begin <= locus < begin + numChars. If no row matches, the loop
                // stops when low + 1 == high and returns the last row probed. For the offset at
                // the very end of the text, which lies outside every row's range, that is the
                // final row.
                int mapheap = -1;                            //  low
                int itemp = mLineInfo.numRows();                //  high
                int mid = 0;                            //  mid
                int[] workLineInfo2 = mWorkLineInfo2;

                while ((mapheap + 1) != itemp) {
                        mid = (mapheap + itemp) >> 1;

                        mLineInfo.valueAt(mid, workLineInfo2);

                        int begin = workLineInfo2[0];
                        int end = begin + LineInfo.numChars(workLineInfo2);

                        if (locus >= begin && locus < end)
                                break;

                        else if (begin < locus) mapheap = mid;

                        else itemp = mid;
                }

                return mid;
        }

        /**
         * Enables or disables the border drawn around the control.
         * @param hasIt is <code>true</code> to display, <code>false</code> to not.
         */

        public void setHasBorder(boolean hasIt) {
                // A border adds 3 pixels of padding on each side. This narrows the text area, so
                // the text is rewrapped.
                if (hasIt)
                        mBorderPadding = 3;
                else
                        mBorderPadding = 0;

                this.mHasBorder = hasIt;

                recalcTextArea();
                wrap();
        }

        /**
         * If you set <code>autoResize</code>, the control will automatically grow vertically
         * to fit all of its text instead of scrolling.
         *
         * @param autoResize <code>true</code> means resize, <code>false</code> means don't.
         */

        public void setAutoResize(boolean autoResize)
        {
                mAutoResize = autoResize;
                if (autoResize) mFirstLine = 0;

                recalcTextArea();
                wrap();
        }

        /**
         * @return <code>true</code> if the control resizes itself to fit the text.
         * @see EditText#setAutoResize
         */

        public boolean getAutoResize() {
                return mAutoResize;
        }

        /**
         * Left justifies the lines of text.
         * @see EditText#justifyCenter
         * @see EditText#justifyRight
         */

        public void justifyLeft() {
                mJustification = kJustifyLeft;
        }

        /**
         * Centers the lines of text.
         * @see EditText#justifyLeft
         * @see EditText#justifyRight
         */

        public void justifyCenter() {
                mJustification = kJustifyCenter;
        }

        /**
         * Right justifies the lines of text.
         * @see EditText#justifyCenter
         * @see EditText#justifyLeft
         */

        public void justifyRight() {
                mJustification = kJustifyRight;
        }

        /**
         * Set the point where text will be inserted.
         * @see #bringCursorIntoView
         */

        public void setInsertionPoint(int point) {
                mText.setPoint(point);
                bringCursorIntoView();
        }

        /**
         * Return the point where characters will be inserted.
         * @see EditText#setInsertionPoint
         */

        public int getInsertionPoint()
        {
                return mText.getPoint();
        }

//	mEventMask handlers

        /**
         * Overloaded from Control.
         */

        public boolean willFocusWithin(Rect section) {
                // True whenever the section overlaps the control's vertical span; the horizontal
                // position is ignored.
                if (section.top > (mTop + mHeight)) return false;
                if (section.bottom < mTop) return false;
                return true;
        }

//	Smart features

        public Rect getInterestingRect() {
                return getInterestingRect(new Rect());
        }

        public Rect getInterestingRect(Rect target) {
                return getInterestingRect(target, mText.getPoint());
        }

        /**
         * Computes a strip three lines high around the line containing a character offset,
         * clipped to the bounds of the control.
         * @param buffer receives the strip
         * @param fp the character offset
         */

        private final Rect getInterestingRect(Rect buffer, int fp)
        {
                // The strip covers the focus row plus one row above and one below. Example: focus
                // on row 4, mLineHeight 14 and mTextArea.top 3 put the top at bounds top + 3 + 56
                // - 14 = bounds top + 45, and the bottom 42 pixels lower. Both edges are clipped
                // to the bounds.
                Rect c = buffer;
                getBounds(c);
                int copyTop = c.top, copyBottom = c.bottom;
                int m = offsetToLine(fp);

                c.top += mTextArea.top + m * mLineHeight - mLineHeight;
                c.bottom = c.top + mLineHeight + mLineHeight + mLineHeight;

                if (c.top < copyTop) c.top = copyTop;
                if (c.bottom > copyBottom) c.bottom = copyBottom;

                return c;
        }

        private final void recalcTextArea() {
                // The text area is inset by the padding when there is a border, or when the
                // control takes focus without being editable; a title pushes it 5 pixels further
                // down. Unbordered areas start 4 pixels in from the left, bordered ones 1.
                getBounds(mTextArea);

                // Keep the text within the border padding.

                if (mHasBorder
                    || (getAcceptFocus() && !mEditable)) {
                        mTextArea.inset(mBorderPadding, mBorderPadding);

                        if (null != mTitle && 0 != mTitle.length()) {
                                mTextArea.top += 5;
                        }
                }

                mTextArea.left += 1;

                // nonbordered text areas are inset a bit more.

                if (!mHasBorder) mTextArea.left += 3;		

                // Example: ascent 10, descent 3 and a 40-pixel text area. The first row needs 13
                // pixels and each further row 14 including its gap, so 1 + 27 / 14 = 2 rows fit.
                // mLineHeight ends as 14, the row pitch used elsewhere; it stays 13 when no row
                // fits.
                mLineHeight = mFont.getAscent();
                mLineHeight += mFont.getDescent();
                // Allows quote prefixes up to three quarters of the width; example: width 200 and
                // a 5-pixel '>' allow 150 / 5 = 30 characters. The multiplication is done before
                // the shift.
                mQuotePrefix.mMaxQuoteChars = (getWidth() * 3 >> 2) / mQuoteCharWidth;

                int linesAvailHeight = mTextArea.getHeight();

                // mTextArea = first line + N * (lineHeight + 1 pixel).

                if (linesAvailHeight < mLineHeight) {
                        mNumDisplayLines = 0;
                } else {
                        mNumDisplayLines = 1;
                        linesAvailHeight -= mLineHeight;
                        mLineHeight += 1;
                        mNumDisplayLines += (linesAvailHeight / mLineHeight);
                }
         }	

        /**
         * Creates a line breaker over the cached string if there is one,
         * otherwise over the text buffer.
         */

        private final LineBreaker newLineBreaker() {
                if (null != mString) return new LineBreaker(mString, mFont, mTextArea.getWidth(), 0);
                else return new LineBreaker(mText, mFont, mTextArea.getWidth(), 0);
        }

        /**
         * Change the size of the edit text, reflowing wrapped text
         * if the width changed.
         */

        public void setSize(int width, int height)
        {
                // The row count depends on the height, so the text area is always recalculated.
                // Line breaks depend only on the width, so the text is rewrapped only when the
                // width changed.
                int old = getWidth();
                super.setSize(width, height);
                recalcTextArea();
                if (width != old) wrap();
        }

//	The action of inserting various pieces of text.

        /**
         * Inserts a string of text at the insertion point, which is set by {@link EditText#setInsertionPoint}.
         *
         * @param strToInsert  a plain Java <code>String</code>
         */

        public void insert(String strToInsert)
        {
                insert(strToInsert, true);
        }

        /**
         * Null inserts nothing, and a selection is replaced. mString stays a copy of the text only
         * while unfiltered text is appended at the end: it starts over on empty text, grows with
         * appends at the end, and is dropped otherwise. It is always dropped while a filter is
         * set, since the filter may change what the buffer stores.
         */
        private final void insert(String strToInsert, boolean fullWrap) {
                if (strToInsert == null) return;

                if (mInSelection) deleteSelection();

                int old = mTextLength;
                int line = offsetToLine(mText.getPoint());

                if (mFilter == null) {
                        if (old == 0) {
                                mString = strToInsert;
                        } else if (mString != null
                                           && mText.getPoint() == old) {
                                mString = mString + strToInsert;
                        } else {
                                mString = null;
                        }
                } else
                        mString = null;

                mText.insert(strToInsert);

                mTextLength = mText.length();

                if (fullWrap) {
                        // Wrapping starts one row above the edited row, so text that now fits back
                        // onto the previous row is reflowed too. mTextLength - old is the net
                        // change, which can be negative when a selection was replaced.
                        if (line > 0) line -= 1;

                        wrap(line, mTextLength - old);

                        bringCursorIntoView();
                }
        }

        /**
         * Inserts a single character at the insertion point, which is set by {@link EditText#setInsertionPoint}.
         *
         * @param charToInsert the character to insert.
         */

        public void insert(char charToInsert)
        {
                // The row and length are taken before the selection is deleted and before any
                // shortcut replacement, so the single wrap at the end covers all of these changes
                // together.
                int line = offsetToLine(mText.getPoint());
                int oldTextLength = mTextLength;

                if (mInSelection) {
                        deleteSelection();
                }

                // If we are doing automatic text insertions and this character is a
                // trigger, then check whether the word before the point has a
                // replacement in the shortcut dictionary.

                if (mAutoText
                    && ShortcutRules.getInstance().getAutoReplace()) {
                        // The word before the point is replaced before the trigger itself goes in.
                        // The skip flag is cleared by any character, trigger or not, so only the
                        // first character after a shortcut undo is exempt.
                        if (!mAutoTextSkipNextChar && isShortcutTrigger(charToInsert)) doShortcut();
                        mAutoTextSkipNextChar = false;
                }

                // If auto period is on and the user has typed whitespace after a space
                // that follows a letter or digit, then we change the space to a period.

                if (Character.isWhitespace(charToInsert)) {
                        // Example: with "Hi " before the point, typing another space gives "Hi. ":
                        // the earlier space becomes the period and the new space follows it.
                        // mLastAutoPeriodPos stops the same position from being changed twice, and
                        // a filter returning '\0' for the period cancels it. Whitespace never
                        // reaches the auto cap check below.
                        int mPoint = mText.getPoint();

                        if (ShortcutRules.getInstance().getAutoPeriod()
                            && mAutoText
                            && mPoint != mLastAutoPeriodPos) {
                                char repl = kPeriodChar;

                                if (mFilter != null) {
                                        repl = mFilter.processChar(repl);
                                }

                                if ('\0' != repl
                                    && mPoint > 1
                                    && ' ' == mText.charAt(mPoint - 1)
                                    && Character.isLetterOrDigit(mText.charAt(mPoint - 2))) {
                                        mText.setChar(mPoint - 1, repl);
                                        mText.setPoint(mPoint);
                                        mLastAutoPeriodPos = mPoint;
                                        NotificationManager.notify(1879048234);
                                }
                        }
                }

                // If we are in sentence AUTO cap mode, then we should check to see
                // if the character is the first character of a new sentence.

                else if (mAutoCap
                             && ShortcutRules.getInstance().getAutoCapitalization()
                             && !mAutoTextSkipNextChar) {
                        // The auto text block above clears mAutoTextSkipNextChar first, so this
                        // flag only suppresses capitalization when that block did not run.
                        char capitalized = doAutoCap(charToInsert);

                        if ('\0' != capitalized) charToInsert = capitalized;
                }

                // The mString copy is updated after auto cap, so it holds the character actually
                // inserted.
                if ( mFilter == null )
                        if ( oldTextLength == 0 )
                                mString = "" + charToInsert;
                        else if (mString != null
                                         && mText.getPoint() == oldTextLength)
                                mString = mString + charToInsert;
                        else
                                mString = null;
                else
                        mString = null;

                mText.insert(charToInsert);
                mTextLength = mText.length();

                if (line > 0) line -= 1;

                wrap(line, mTextLength - oldTextLength);

                bringCursorIntoView();
        }

        /**
         * Deletes the character before the cursor.
         * If the cursor is right after a shortcut replacement, the original text
         * is restored instead.
         */

        public void deleteChar()
        {
                // The undo applies only when the point is exactly at the end of the last
                // replacement. The replacement is removed, the typed word put back with the point
                // after it, and one wrap covers both steps.
                int doTheDelete = 1;
                int origLength = mTextLength;
                int origLine = offsetToLine(mText.getPoint());

                // Check the shortcut stuff before doing anything else.
                // We only restore the original text if the backspace is following
                // the trailing character of the replaced text.

                if (mAutoText || mAutoCap) {
                        int nowPosition = mText.getPoint();

                        // clearShortcutData leaves the end at 0; requiring a point above 0 keeps
                        // that cleared state from ever matching.
                        if (nowPosition > 0 && nowPosition == mReplacedShortcutPosEnd) {
                                delete(mReplacedShortcutPosEnd - mReplacedShortcutPosStart, false);
                                insert(mReplacedShortcut, false);
                                clearShortcutData();
                                doTheDelete = 0;

                                // Skip autoreplacement for the next character, so the
                                // original text is not replaced again.

                                mAutoTextSkipNextChar = true;
                        }
                }

                if (doTheDelete != 0) {
                        mText.deleteChar();
                }

                mTextLength = mText.length();
                mString = null;
                if ((origLine -= 1) < 0) origLine = 0;
                wrap(origLine, mTextLength - origLength);
                bringCursorIntoView();
        }

        /**
         * Deletes numToDelete characters before the insertion point.
         *
         * @param numToDelete number of chars to delete
         */

        public void delete(int numToDelete) {
                delete(numToDelete, true, false);
        }

        private final void delete(int numToDelete, boolean fullWrap) {
                delete(numToDelete, fullWrap, false);
        }

        /**
         * Deletes before the point, drops the mString copy, then rewraps from one row above the
         * point's row. That row is taken before restorePoint moves the point. With fullWrap false
         * the caller wraps afterwards; doShortcut and the undo in deleteChar rely on this to
         * replace text in two steps with one reflow.
         */
        private final void delete(int numToDelete, boolean fullWrap, boolean restorePoint) {
                int old = mTextLength;

                mText.delete(numToDelete);

                mTextLength = mText.length();
                mString = null;

                int line = offsetToLine(mText.getPoint());

                if (restorePoint)  {
                        mText.setPoint(mSelectionStart);
                        resetSelection(kCursorStay);
                }

                if (fullWrap) {
                        if ((line -= 1) < 0) line = 0;
                        wrap(line, mTextLength - old);
                        bringCursorIntoView();
                }
        }

        /**
         * Deletes the character right after the cursor.
         */

        public void forwardDeleteChar()
        {
                forwardDeleteChar(1);
        }

        /**
         * Deletes <code>length</code> characters after the cursor.
         */

        public void forwardDeleteChar(int length)
        {
                // Characters after the point are deleted one at a time; the point does not move.
                int oldTextLength = mTextLength;

                for (int scan = 0; scan < length; scan++)
                        mText.forwardDeleteChar();

                mTextLength = mText.length();

                mString = null;

                int line = offsetToLine(mText.getPoint());

                if (line > 0) line -= 1;

                wrap(line, mTextLength - oldTextLength);
                bringCursorIntoView();
        }

        /**
         * Deletes the display line containing the point. If there is only one line, clears the text.
         */

        public void deleteLineAtPoint()
        {
                // Deletes the whole display row, including its break or trailing space, and leaves
                // the point at the row start. With one row or empty text, everything is cleared.
                if (numLines() > 1) {
                        int[] workLineInfo = mWorkLineInfo;
                        int pos = mText.getPoint();
                        int line = offsetToLine(pos);

                        // Set the point to the beginning of the line and
                        // delete all characters of the line.

                        mLineInfo.valueAt(line, workLineInfo);
                        int ltdl = LineInfo.numChars(workLineInfo);
                        mText.setPoint(workLineInfo[0]);

                        forwardDeleteChar(ltdl);
                        bringCursorIntoView();
                } else clear();
        }

        /**
         * Uses TextBuffer.getLastWord to see if the string right before the point is
         * a word worth considering for auto-replacement.
         */

        private final boolean doShortcut() {
                // Runs before the trigger character is inserted. With meta key -4 active, the
                // replacement is all upper case; otherwise a capital first letter on the typed
                // word gives sentence case. The typed word and the replacement's range are stored
                // so deleteChar can undo it. delete and insert skip wrapping here; insert(char)
                // rewraps afterwards.
                String lastWord = mText.getLastWord(kNonAlphaExceptionList);

                if ( StringUtils.isEmpty(lastWord) ) return false;

                String shorthand = (String)ShortcutDictionary.getInstance().get(lastWord);

                if ( shorthand != null ) {
                        boolean wasCapped = false;

                        if (mActiveMetaKey == -4) {
                                wasCapped = true;
                        }

                        char originalInitialChar = lastWord.charAt(0);

                        if ( wasCapped ) {
                                shorthand = shorthand.toUpperCase();
                        }

                        // If the original start char is upper, then the
                        // replacement should start with upper case too.

                        else if ( Character.isUpperCase(originalInitialChar) ) {
                                shorthand = StringUtils.toSentenceCase(shorthand);
                        }

                        mReplacedShortcut = lastWord;

                        delete(lastWord.length(), false);
                        mReplacedShortcutPosStart = mText.getPoint();
                        insert(shorthand, false);
                        mReplacedShortcutPosEnd = mText.getPoint();

                        NotificationManager.notify(1879048234);

                        return true;
                }

                return false;
        }

        /**
         * Converts a lowercase letter to its uppercase form.
         */

        private static final char capitalize(char c) {
                // Every caller checks Character.isLowerCase first. Example: 'a' (97) becomes 'A'
                // (65).
                return Character.toUpperCase(c);
        }

        /**
         * If the character starts a paragraph or a new sentence, this will return a
         * capitalized character suitable for text insertion.  Otherwise it returns '\0'.
         */

        private final char doAutoCap(char charToInsert) {
                // A character is capitalized at the very start of the text, or at the start of a
                // row that follows a '\r'. After a space, it is capitalized when the last
                // non-whitespace character is '.', '!' or '?', or when there is none. The last
                // capitalized character and position are remembered, so the same lowercase letter
                // typed again at the same spot is left alone. Example: 'h' at offset 0 becomes
                // 'H'; after it is deleted, an 'h' typed at 0 again stays lowercase.
                char altTypo = '\0';
                int line = offsetToLine(mText.getPoint());
                int mPoint = mText.getPoint();
                char originalChar = '\0';
                int[] workLineInfo = mWorkLineInfo;

                mLineInfo.valueAt(line, workLineInfo);

                if (mPoint > 0) originalChar = mText.charAt(mPoint - 1);

                if (mPoint == 0
                    || (workLineInfo[0] == mPoint && originalChar == '\r')) 
                {
                        // If this is the first word in the paragraph, then we cap it, unless
                        // we already capitalized this character at this position.

                        if (Character.isLowerCase(charToInsert) 
                            && (charToInsert != mLastAutoCappedChar 
                            || mPoint != mLastAutoCapPos))
                        {
                                altTypo = capitalize(charToInsert);
                                mLastAutoCappedChar = charToInsert;
                                mLastAutoCapPos = mPoint;
                                NotificationManager.notify(1879048235);
                        }
                }

                // Otherwise, after a space, capitalize if the last non-whitespace
                // character ends a sentence.

                else if (Character.isLetterOrDigit(charToInsert) && mText.charAt(mPoint - 1) == ' ') {

                        int posEndOfLastWord = mText.getLastNonWhiteSpaceCharPosition();

                        if (posEndOfLastWord < 0) {
                                if (Character.isLowerCase(charToInsert)
                                    && (charToInsert != mLastAutoCappedChar 
                                    || mPoint != mLastAutoCapPos))
                                {
                                        altTypo = capitalize(charToInsert);
                                        mLastAutoCappedChar = charToInsert;
                                        mLastAutoCapPos = mPoint;
                                        NotificationManager.notify(1879048235);
                                }
                        } 

                        else {
                                char c = mText.charAt(posEndOfLastWord);

                                if ((c == '.' || c == '!' || c == '?') 
                                    && Character.isLowerCase(charToInsert) 
                                    && (charToInsert != mLastAutoCappedChar 
                                    || mPoint != mLastAutoCapPos))
                                {
                                        altTypo = capitalize(charToInsert);
                                        mLastAutoCappedChar = charToInsert;
                                        mLastAutoCapPos = mPoint;
                                        NotificationManager.notify(1879048235);
                                }
                        }
                }

                return altTypo;
        }

        /**
         * Forgets the last shortcut replacement.
         */

        private final void clearShortcutData() {
                mReplacedShortcut = null;
                mReplacedShortcutPosStart = mReplacedShortcutPosEnd = 0;
        }

//	The neat commands

        /**
         * Replaces the contents with the given text.
         */

        public void setText(String text) {
                // Null or empty text leaves the control cleared, since insert ignores null. Over
                // 2000 characters, the row storage is sized up front.
                clear();

                if ( !StringUtils.isEmpty(text) && text.length() > 2000) {
                        preflightLineInfo(text);
                }

                insert(text);
        }

        /**
         * Reset the font used by the EditText.
         * @see EditText#mFont
         */

        public void setFont(Font font)
        {
                mFont = font;
                mQuoteCharWidth = mFont.charWidth('>');
                mQuoteSpaceWidth = mFont.charWidth(' ');

                recalcTextArea();
                wrap();
        }

        /**
         * If we know that we're about to set a long string, we estimate the number
         * of lines and allocate the line info storage for them up front.
         */
        
        private final void preflightLineInfo(String setme) {
                // Estimates the row count as 5/4 of the text length divided by the number of 'e'
                // widths per row. Example: a 200-pixel area with a 6-pixel 'e' holds 33
                // characters; 3000 characters give 90, and 5 * 90 >> 2 = 112 rows. Only estimates
                // over 64 replace the store, which is then given one row, as clear() leaves it.
                int chW = (mTextArea.getWidth() / mFont.charWidth('e'));
                int linesHat = 5 * (setme.length() / chW) >> 2;

                if (linesHat > 64) {
                        mLineInfo.removeAllRows();
                        mLineInfo = new PackedIntVector(linesHat, 3);
                        mLineInfo.newRow();
                }
        }

        /**
         * Clears the EditText of ALL text.
         */

        public void clear() {
                // mString is set to "" so that following appends keep the plain copy. Exactly one
                // empty row remains, and the shortcut and auto cap memory is reset.
                mText.clear();
                mTextLength = 0;
                mString = "";
                mLineInfo.removeAllRows();
                mLineInfo.newRow();
                mFirstLine = 0;
                mLastAutoCappedChar = 0;
                mLastAutoCapPos = 0;
                clearShortcutData();
                wrap();
                bringCursorIntoView();
        }

        public void setAcceptKeyRepeats(boolean acceptRepeats) {
                mAcceptKeyRepeats = acceptRepeats;
        }

        public boolean getAcceptKeyRepeats() {
                return mAcceptKeyRepeats;
        }

        /**
         *  Returns whether autotext replacement is on.
         */

        public boolean getAutoText() {
                return mAutoText;
        }

        /**
         * @hide
         */
        
        public void setAutoText(boolean mode) {
                mAutoText = mode;
        }

        /**
         * @hide
         */
                
        public boolean getAutoCap() {
                return mAutoCap;
        }

        /**
         * @hide
         */

        public void setAutoCap(boolean mode) {
                mAutoCap = mode;
        }

        /**
         * Turns on or off wrapping lines that start with &gt; characters
         * as quoted lines.
         */

        public void setWantQuoteHack(boolean hack)
        {
                mWantQuoteHack = hack;
                wrap();
        }

        /**
         * @return whether the text can be edited.
         * @see EditText#setEditable
         */

        public boolean isEditable() {
                return mEditable;
        }

        /**
         * Makes the text editable or not. An editable control accepts focus.
         */

        public void setEditable(boolean nowEditable) {
                mEditable = nowEditable;
                setAcceptFocus(nowEditable);
        }

        /**
         * @hide
         */
        
        public static void setActiveMetaKey(int key) {
                // The meta key state is static and shared by every EditText; -1 means no meta key
                // is active.
                EditText.mActiveMetaKey = key;
        }

        public static int getActiveMetaKey() {
                return mActiveMetaKey;
        }

        /**
         * @return <code>true</code> if this char is a trigger for
         * autotext replacement.
         */

        protected static boolean isShortcutTrigger(char ch)
        {
                return (kShortcutTriggers.indexOf(ch) != -1);
        }

        /**
         * Fills the menu with the edit commands, disabling those that
         * do not apply.
         *
         * @return the number of items set to be enabled
         */

        public final int addTextEditMenuItems(Menu menu)
        {
                // The menu is rebuilt on each call, so each item's enabled state reflects the
                // current selection, pasteboard and editability. Event types match receiveEvent,
                // and shortcut letters match eventShortcut. "Look Up..." is only added when the
                // dictionary service is registered, and it always counts as enabled.
                int numArmed = 0;
		
                menu.removeAllItems();
		
                MenuItem mi = menu.addItem(Strings.get(SystemStrings.kRsrc_Cut));

                mi.setShortcut('X');
                mi.setEvent(this, -69, 0, null);

                if (mInSelection && mEditable) numArmed += 1;
                else mi.disable();

                mi = menu.addItem(Strings.get(SystemStrings.kRsrc_Copy));

                mi.setShortcut('C');
                mi.setEvent(this, -70, 0, null);

                if (mInSelection) {
                        menu.setValue(1);
                        numArmed += 1;
                } else {
                        mi.disable();
                }

                if (Registrar.serviceExists("text:dictionary")) {
                        menu.addItem("Look Up...").setEvent(this, kCmd_Dictionary, 0, null);
                        numArmed += 1;
                }

                mi = menu.addItem(Strings.get(SystemStrings.kRsrc_Paste));

                mi.setShortcut('V');
                mi.setEvent(this, -71, 0, null);

                if (StringUtils.isEmpty(Pasteboard.getString())
                        || !mEditable) {
                        mi.disable();
                } else numArmed += 1;

                mi = menu.addItem(Strings.get(SystemStrings.kRsrc_DeleteSelection));

                mi.setShortcut('\b');
                mi.setEvent(this, -73, 0, null);

                if (mInSelection && mEditable)
                        numArmed += 1;
                else
                        mi.disable();

                menu.addDivider();

                mi = menu.addItem(Strings.get(SystemStrings.kRsrc_SelectAll));

                mi.setShortcut('A');
                mi.setEvent(this, -72, 0, null);

                if (numChars() == 0) {
                        mi.disable();
                } else {
                        numArmed += 1;
                }

                return numArmed;
        }

        /**
         * Shows the context menu with the edit commands when the widget is held.
         */

        public final boolean eventWidgetHeld(int widget, Event e) {
                // The menu is created once per control and reused, with its items rebuilt each
                // time. It opens at the top of the three-row strip around the cursor, centered
                // horizontally.
                if (widget == -2) {
                        if (mContextMenu == null) {
                                mContextMenu = new Menu(Strings.get(SystemStrings.kRsrc_TextEdit), false);

                                mContextMenu.setWindow(getWindow());
                                mContextMenu.setDefaultSelectionToFirstMenuItem(false);
                                mContextMenu.setOpenWindowOffset(0, 0);
                                mContextMenu.setShowTitle(true);
                        }

                        addTextEditMenuItems(mContextMenu);
                        mContextMenu.setTop(localToGlobal(getInterestingRect(mWorkRect)).top);
                        Layout.centerHorizontal(mContextMenu);
                        mContextMenu.enterMenu(true);

                        return true;
                }

                return super.eventWidgetHeld(widget, e);
        }

        private final void selectSpecialCharacter() {
                SpecialCharacterHelper sch;

                // A single selected character is handed to the helper; with length -1 it is the
                // character before mSelectionStart.
                if (mInSelection && ((mSelectionLength == 1) || (mSelectionLength == -1))) {
                        char theChar;

                        if (mSelectionLength == 1) theChar = mText.charAt(mSelectionStart);
                        else theChar = mText.charAt(mSelectionStart - 1);

                        sch = new SpecialCharacterHelper(this, theChar);
                } else {
                        sch = new SpecialCharacterHelper(this);
                }

                sch.show();
        }

//	Stand around functions

        private final void initFields() {
                // Runs first in the constructor because setSize reaches recalcTextArea and wrap,
                // which use mQuotePrefix.
                mCursorBlinkState = 1;
                mAllowCursorBlink = true;
                mDropNextCursorPulse = false;
                mEditable = true;
                mWorkRect = new Rect();
                mJustification = kJustifyLeft;
                mWantQuoteHack = false;
                mAcceptKeyRepeats = true;
                mNeedWarpCursor = false;
                mNeedWarpCursorAndExtendSelection = false;
                mLastDrawnMetaIndicator = -1;
                mQuotePrefix = new QuotePrefix();
        }

        /**
         * Constructs an edit control where the text is blank.
         */

        public EditText() {
                this((String)null, false, false);
        }

        /**
         * @param string the title of the edit.
         */

        public EditText(String string) {
                this(string, false, false);
        }

        /**
         * Constructs an EditText without a title.
         */

        public EditText(boolean autoText, boolean autoCap) {
                this((String)null, autoText, autoCap);
        }

        /**
         * Constructs an EditText with the given title, and with auto text
         * and auto capitalization turned on or off.
         */

        public EditText(String titleToSet, boolean doAutoText, boolean doAutoCap) {
                // The font, buffer, line store, scratch rows and mTextArea must exist before
                // setSize, which recalculates the text area and can wrap. Default height example:
                // ascent 10, descent 3 and padding 3 give 10 + 3 + 6 + 1 = 20 pixels.
                super();

                initFields();

                setAcceptFocus(true);

                mFont = Font.findSystemFont();
                mText = new TextBuffer();
                mString = null;
                mTextLength = mText.length();
                mQuoteCharWidth = mFont.charWidth('>');
                mQuoteSpaceWidth = mFont.charWidth(' ');
                mTitle = titleToSet;
                mAutoText = doAutoText;
                mAutoCap = doAutoCap;

                // initialize LineInfo storage with a single row.

                mLineInfo = new PackedIntVector(3);
                mLineInfo.newRow();

                mWorkLineInfo = LineInfo.newStorage();
                mWorkLineInfo2 = LineInfo.newStorage();
                mWorkLineInfo3 = LineInfo.newStorage();

                mTextArea = new Rect();
                mCursorRect = new Rect();

                mBorderPadding = 3;
                setSize(20, (mFont.getAscent() + mFont.getDescent() + (mBorderPadding * 2)) + 1);

                mImportantRect = new Rect();

                // Make sure we call this after setting mFont and the size.

                mQuotePrefix.mMaxQuoteChars = ((getWidth() * 3) >> 2) / mQuoteCharWidth;
        }

//	IME code
	
        /**
         * @hide
         */
        
        public void setInputFilter(TextInputFilter filter) {
                // The filter is also kept here, so inserts stop keeping the mString copy while one
                // is set.
                mText.setInputFilter(filter);

                if (filter != null)
                        filter.setEditText(this);
                this.mFilter = filter;
        }
}
