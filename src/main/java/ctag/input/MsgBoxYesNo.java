package ctag.input;

import ctag.input.buttons.NlsButton;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal dialog that asks the user yes or no. The constructor shows it and returns when the user
 * has answered; closing the window answers no.
 */
public class MsgBoxYesNo extends Dialog implements ActionListener
{
  private NlsButton fieldNoButton = null;
  private NlsButton fieldYesButton = null;
  private boolean fieldState = false;

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      fieldState = e.getSource() == getYesButton();
      dispose();
    } catch (Throwable exception)
    {
      handleException(exception);
    }
  }

  private NlsButton getNoButton()
  {
    if (fieldNoButton == null)
    {
      try
      {
        fieldNoButton = new NlsButton();
        fieldNoButton.setName("NoButton");
        fieldNoButton.setLabel("No");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldNoButton;
  }

  /**
   * @return true if the user answered yes.
   */
  public boolean getState()
  {
    return fieldState;
  }

  private NlsButton getYesButton()
  {
    if (fieldYesButton == null)
    {
      try
      {
        fieldYesButton = new NlsButton();
        fieldYesButton.setName("YesButton");
        fieldYesButton.setLabel("Yes");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldYesButton;
  }

  /**
   * Errors are printed; the dialog stays usable.
   */
  private void handleException(Throwable exception)
  {
    exception.printStackTrace();
  }

  /**
   * Asks whether the running HotSync is to be aborted, and waits for the answer.
   * @param owner The frame that owns the dialog.
   */
  public MsgBoxYesNo(Frame owner)
  {
    super(owner, "Abort HotSync", true);
    setName("MsgBoxYesNo");
    setLayout(new FlowLayout());
    add(new Label("Do you really want to abort the HotSync?"));
    add(getYesButton());
    add(getNoButton());
    getYesButton().addActionListener(this);
    getNoButton().addActionListener(this);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dispose();
      }
    });
    setSize(300, 110);
    setLocation(150, 150);
    setVisible(true);
  }
}
