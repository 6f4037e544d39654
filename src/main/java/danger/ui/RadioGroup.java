package danger.ui;

import danger.app.Event;

/**
 * A RadioGroup contains a group of RadioButtons; only one RadioButton
 * in a RadioGroup can be selected at any given moment. Uses can
 * determine whether one of the RadioButtons in a group is selected.
 * When the selection changes, either through user action or because
 * the application uses {@link #setValue setValue()}, the
 * RadioGroup sends an event.
 *
 * @see CheckBoxGroup
 * @see RadioButton
 */
public class RadioGroup extends CheckBoxGroup {

    /**
     * Updates the labels of the RadioGroup.  This method implicitly
     * clears the current selection and sets the new one.
     *
     * @param   title   The new title of the radio group
     * @param   labels  The new labels for the buttons
     * @param   ids    The new IDs for the buttons
     * @param   initialSelection  The new selection index
     * @param   spacing The new spacing
     */
    public void setLabels(String title, String[] labels, int[] ids, int initialSelection, int spacing) {
        removeAllChildren();
        // Create a set of radio buttons with the appropriate labels
        int borderWidth = mHasBorder ? 5 : 0;
        // A bordered group insets its content by 5 pixels on the top and bottom.
        int curY = borderWidth, totalWidth = 0;
        Font font = mStyle.getLabelFont(true);
        boolean hasTitle = (title != null) && (title.length() != 0);

        // Dispense with the title
        if (hasTitle) {
            mTitle = title;
            // A title pushes the buttons down 7 pixels and sets a minimum width of its text plus
            // 2.
            curY += 7;
            totalWidth = font.getWidth(mTitle) + 2;
        }

        // This is stored even when labels is null or the index is out of range.
        // getIDOfSelectedItem needs a child at mValue.
        mValue = initialSelection;
        if (labels == null) {
            return;
        }

        // When ids is given, it must have at least as many entries as labels.
        for (int i = 0; i < labels.length; ++i) {
            RadioButton button = new RadioButton(labels[i]);
            int width = button.getWidth();
            if (width > totalWidth) {
                totalWidth = width;
            }

            // add the button to our window, option to set the id for this child
            if (null != ids) {
                addChild(button, ids[i]);
            } else {
                addChild(button);
            }

            button.setPosition(5, curY);
            button.show();

            if (i == initialSelection) {
                button.setValue(1);
            }

            curY += button.getHeight() + spacing;
        }
        // This drops the spacing added after the last button. Three 14-pixel buttons with spacing
        // 2, no title and a border of 5 give 5 + 48 - 2 = 51, so the height is 56.
        curY -= spacing;

        // resize the radio buttons so that they are all as wide as the
        // widest one (or the title, if that is wider)
        int numKids = childCount();
        for (int kid = 0; kid < numKids; kid++) {
            RadioButton button = (RadioButton) getChildAt(kid);
            button.resize(totalWidth);
        }

        // add the horizontal margins and the bottom border
        setSize(totalWidth + 10, curY + borderWidth);
    }


    //---------------------------------------------------------------------------
    //  Event handling
    //---------------------------------------------------------------------------

    /**
     * @undocumented
     */
    public boolean eventKeyUp(char key, Event e) {
        // char is unsigned, so this only catches 0.
        if (key <= 0) {
            return false;
        }
        if ('\r' == key) {
            selectFocusedButton();
            return true;
        }
        return false;
    }

    /**
     * @undocumented
     */
    public boolean eventWidgetUp(int id, Event e) {
        switch (id) {
        case -2:
            selectFocusedButton();
            return true;
        default:
            return super.eventWidgetUp(id, e);
        }
    }

    //---------------------------------------------------------------------------
    //  Logic
    //---------------------------------------------------------------------------

    protected void selectFocusedButton() {
        selectButton((RadioButton) getFocusedChild());
    }

    /**
     * Sets the selection index of this radio group to value. This
     * method sends an event.
     *
     * @param   value   The new selection index of this radio-group.
     */
    public void setValue(int value) {
        // value is a child index, in the order the buttons were added.
        selectButton((RadioButton) getChildAt(value));
    }

    /**
     * Sets which widget is selected in this RadioGroup based on
     * the supplied ID.
     *
     * @param   id  The ID of the child to select.
     */
    public void selectItemWithID(int id) {
        RadioButton button = (RadioButton) getChildWithID(id);
        selectButton(button);
    }

    /**
     * Returns the ID of the currently selected item. 
     */
    public int getIDOfSelectedItem() {
        View child = getChildAt(mValue);
        return mWindow.getExplicitIDOfChild(child);
    }


    /**
     * Selects only button and posts a value change event.
     */
    protected void selectButton(RadioButton button) {
        // The old button is cleared before the new one is set, so reselecting the current button
        // leaves it selected. An event is sent even when the selection does not change.
        RadioButton oldButton = (RadioButton) getChildAt(mValue);
        if (oldButton != null) {
            oldButton.setValue(0);
        }
        button.setValue(1);
        // mValue is taken from the button's position, not from the caller's index or ID.
        mValue = getChildIndex(button);
        sendEvent();
        invalidate();
    }

    //---------------------------------------------------------------------------
    //  Construction and layout 
    //---------------------------------------------------------------------------


    public RadioGroup() {
        // Starts with no title, no buttons and selection 0.
        this("", null, 0);
    }

    /**
     * Creates a new RadioGroup with the initial selection (the first
     * element to be selected) set to value.
     *
     * @param   title   The label for the whole RadioGroup.
     * @param   labels  The labels to label each RadioButton.
     * @param   value   The initial selection index of the RadioGroup.
     */
    public RadioGroup(String title, String[] labels, int value) {
        this(title, labels, value, 0);
    }

    /**
     * Creates a new RadioGroup with the initial selection (the first
     * element to be selected) set to value.
     *
     * @param   title   The label for the whole RadioGroup.
     * @param   labels  The labels to label each RadioButton.
     * @param   value   The initial selection index of the RadioGroup.
     * @param   spacing Vertical Spacing between each RadioButton element.
     */
    public RadioGroup(String title, String[] labels, int value, int spacing) {
        this(title, labels, null, value, spacing);
    }

    /**
   * Creates a new RadioGroup with the initial selection (the first
   * element to be selected) set to value.
   *
   * @param   title   The label for the whole RadioGroup.
   * @param   labels  The labels to label each RadioButton.
   * @param   ids     The IDs to label each RadioButton.
   * @param   value   The initial selection index of the RadioGroup.
   * @param   spacing Vertical Spacing between each RadioButton element.
   */
  public RadioGroup(String title, String[] labels, int[] ids, int value, int spacing) {
    setLabels(title, labels, ids, value, spacing);
  }
}
