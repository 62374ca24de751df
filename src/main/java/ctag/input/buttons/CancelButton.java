package ctag.input.buttons;

/**
 * The button that cancels a running action.
 */
public class CancelButton extends NlsButton
{
}
