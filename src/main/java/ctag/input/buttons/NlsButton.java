package ctag.input.buttons;

import java.awt.Button;

/**
 * A button whose label is set by its user, in the user's language.
 */
public class NlsButton extends Button
{
}
