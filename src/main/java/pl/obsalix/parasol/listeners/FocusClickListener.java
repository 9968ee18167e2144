/*
 * Forwards each focus gain to performClick, which runs the view's click listener; losing focus
 * does nothing.
 */
package pl.obsalix.parasol.listeners;

import android.view.View;

/**
 * Treats gaining focus (for example from a keyboard or D-pad) as a click.
 */
public class FocusClickListener implements View.OnFocusChangeListener {

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      view.performClick();
    }
  }
}
