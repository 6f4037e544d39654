package danger.ui;

import danger.audio.Meta;

/**
 * This class implements a Button that supresses the click sound
 * effects that accompany most dialog buttons while it has focus.
 */
public class QuietButton extends Button {
  /**
   * @undocumented
   */
  public void takeFocus(boolean changeDisplay) {
    // Muting is tied to focus, so the sounds stay off for as long as this button holds focus.
    suppressClickSounds();
    super.takeFocus(changeDisplay);
  }

  /**
   * @undocumented
   */
  public void loseFocus() {
    restoreClickSounds();
    super.loseFocus();
  }

  //---------------------------------------------------------------------------
  //  Helper methods
  //---------------------------------------------------------------------------

  /**
   * Restores the default behaviour of Buttons. That is to say,
   * unmutes the two click sounds muted by suppressClickSounds().
   */
  public void restoreClickSounds() {
    // These two IDs must match the ones muted in suppressClickSounds, or the sounds stay muted
    // after focus leaves.
    Meta.unmuteID(1879048212);
    Meta.unmuteID(1879048216);
  }

  /**
   * Turns off the standard Button click sound effects.
   */
  public void suppressClickSounds() {
    Meta.muteID(1879048212);
    Meta.muteID(1879048216);
  }

  /**
   * Creates a QuietButton labelled with label that mutes the click
   * sounds while it is focused.
   *
   * @param   label  The button's label.
   */
  public QuietButton(String label) {
    super(label);
  }
}
