/*
 * A modal AWT dialog that shows sync progress. A bold label holds the newest status line, and
 * setNewText moves the previous line to the top of the list below it and appends the new line to
 * the file JSync.log. The Cancel button runs processCancel. That method asks the
 * SyncSuspendListener given to the constructor to suspend the sync, then uses a yes/no box to
 * choose between syncAbort and syncContinue. Child components are built lazily by getters that
 * cache them in fields, and initialize builds the layout before it wires the listeners and opens
 * the log.
 */
package ctag.pilot.cdk;

import ctag.input.MsgBoxYesNo;
import ctag.input.buttons.CancelButton;
import ctag.pilot.hotsync.JSync;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;

public class SyncDialog extends Dialog implements ActionListener, WindowListener
{
  /**
   * Lazily filled by the matching getters below; each field stays null until its getter first
   * runs.
   */
  private CancelButton fieldCancelButton = null;
  private Panel fieldContentsPane = null;
  private Label fieldLabel = null;
  private List fieldList = null;

  /**
   * Only clicks whose source is the cancel button are handled; any other source is ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == getCancelButton())
      conn1(e);
  }

  /**
   * handleException is empty, so any Throwable thrown while disposing is dropped; conn1 wraps
   * processCancel the same way.
   */
  private void conn0(WindowEvent windowEvent)
  {
    try
    {
      dispose();
    } catch (Throwable exception)
    {
      handleException(exception);
    }
  }

  private void conn1(ActionEvent arg1)
  {
    try
    {
      processCancel();
    } catch (Throwable exception)
    {
      handleException(exception);
    }
  }

  /**
   * Closes the log before the window is released. If the log never opened, fos is null and the
   * resulting exception is caught, so super.dispose still runs.
   */
  public void dispose()
  {
    try
    {
      fos.close();
    } catch (Exception e)
    {
    }
    super.dispose();
  }

  private CancelButton getCancelButton()
  {
    if (fieldCancelButton == null)
    {
      try
      {
        fieldCancelButton = new CancelButton();
        fieldCancelButton.setName("CancelButton");
        fieldCancelButton.setLabel("CancelButton1");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldCancelButton;
  }

  /**
   * On the first call this builds a one-column grid: the label in row 0, the list in row 1 and the
   * cancel button in row 3.
   */
  private Panel getContentsPane()
  {
    final GridBagConstraints constCancBtn = new GridBagConstraints();
    final GridBagConstraints constLabel = new GridBagConstraints();
    final GridBagConstraints constList = new GridBagConstraints();
    if (fieldContentsPane == null)
    {
      try
      {
        // The field is assigned before any constraints are set, so the nested getContentsPane
        // calls below return this same panel instead of starting another build.
        fieldContentsPane = new Panel();
        fieldContentsPane.setName("ContentsPane");
        fieldContentsPane.setLayout(new GridBagLayout());

        constCancBtn.gridx = 0;
        constCancBtn.gridy = 3;
        constCancBtn.gridwidth = 1;
        constCancBtn.gridheight = 1;
        constCancBtn.anchor = GridBagConstraints.CENTER;
        constCancBtn.weightx = 1.0;
        constCancBtn.weighty = 1.0;
        ((GridBagLayout) getContentsPane().getLayout()).setConstraints(getCancelButton(), constCancBtn);
        getContentsPane().add(getCancelButton());

        constLabel.gridx = 0;
        constLabel.gridy = 0;
        constLabel.gridwidth = 1;
        constLabel.gridheight = 1;
        constLabel.fill = GridBagConstraints.HORIZONTAL;
        constLabel.anchor = GridBagConstraints.SOUTH;
        constLabel.weightx = 1.0;
        constLabel.weighty = 1.0;
        ((GridBagLayout) getContentsPane().getLayout()).setConstraints(getLabel(), constLabel);
        getContentsPane().add(getLabel());

        constList.gridx = 0;
        constList.gridy = 1;
        constList.gridwidth = 1;
        constList.gridheight = 1;
        constList.fill = GridBagConstraints.BOTH;
        constList.anchor = GridBagConstraints.CENTER;
        constList.weightx = 1.0;
        // The list has weighty 2.0 against 1.0 for the label and the button, so it takes half of
        // any spare height: with 200 spare pixels it gets 100 and the other two get 50 each.
        constList.weighty = 2.0;
        ((GridBagLayout) getContentsPane().getLayout()).setConstraints(getList(), constList);
        getContentsPane().add(getList());
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldContentsPane;
  }

  private Label getLabel()
  {
    if (fieldLabel == null)
    {
      try
      {
        fieldLabel = new Label();
        fieldLabel.setName("Label");
        fieldLabel.setAlignment(Label.LEFT);
        fieldLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        fieldLabel.setText("Waiting for Palm Pilot to connect ...");
        fieldLabel.setBackground(Color.white);
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldLabel;
  }

  private List getList()
  {
    if (fieldList == null)
    {
      try
      {
        fieldList = new List(6);
        fieldList.setName("List");
        fieldList.setBackground(Color.white);
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldList;
  }

  /**
   * Empty, so every wrapper that calls it silently drops the Throwable it caught.
   */
  private void handleException(Throwable exception)
  {
  }

  private void initConnections()
  {
    this.addWindowListener(this);

    getCancelButton().addActionListener(this);
  }

  private void initialize()
  {
    setName("SyncDialog");
    setName("HotSyncDialog");
    setLayout(new BorderLayout());
    setSize(554, 252);
    setTitle("Doing Syncronisation ...");
    add("Center", getContentsPane());

    initConnections();

    try
    {
      // Opens JSync.log in the working directory and truncates earlier content. If this fails, fos
      // stays null, and later writes and the close fail inside their own catch blocks.
      fos = new FileOutputStream("JSync.log");
    } catch (Exception e)
    {
    }
  }

  public SyncDialog(Frame owner)
  {
    super(owner, true);
    this.initialize();
  }

  /**
   * Only this constructor sets sL, the listener that processCancel calls.
   */
  public SyncDialog(Frame owner, SyncSuspendListener listener)
  {
    super(owner, true);
    sL = listener;
    this.initialize();
  }

  /**
   * Standalone start-up. The WindowCloser is looked up by reflection, and any failure there is
   * ignored so the dialog still shows.
   */
  public static void main(String[] args)
  {
    try
    {
      final SyncDialog d = new SyncDialog(new Frame(), ConduitManager.getInstance(new JSync()));
      d.setModal(true);
      try
      {
        Class aClass = Class.forName("uvm.abt.edit.WindowCloser");
        Class[] types = {Window.class};
        Object[] parms = {d};
        Constructor ctor = aClass.getConstructor(types);
        ctor.newInstance(parms);
      } catch (Throwable exception)
      {
      }
      d.setVisible(true);
    } catch (Throwable exception)
    {
      System.err.println("Exception occurred in main() of java.awt.Dialog");
    }
  }

  /**
   * If syncSuspend returns false, the abort is logged as ignored and the sync keeps running.
   * Otherwise the yes/no answer decides between syncAbort and syncContinue, and each outcome is
   * logged.
   */
  private void processCancel()
  {
    setNewText("HS-Abort requested by user.");
    if (!sL.syncSuspend()) // suspend and prove that it did
    {
      setNewText("HS-Abort ignored.");
      return;
    }
    setNewText("HS suspended.");
    MsgBoxYesNo unsure = new MsgBoxYesNo(new Frame());
    if (unsure.getState())
    {
      setNewText("User says I\u00efm sure.");
      sL.syncAbort();
    }
    else
    {
      sL.syncContinue();
      setNewText("User changed mind.HS continued.");
    }
  }

  private SyncSuspendListener sL = null;

  /**
   * Each call shifts the history: the label's current text is inserted at list index 0, and the
   * label then shows text. Only the new text is logged, followed by a newline and encoded in the
   * platform default charset. Example: with label "A", calling setNewText("B") puts "A" on top of
   * the list, shows "B" in the label and writes "B\n" to the log.
   */
  public void setNewText(String text)
  {
    getList().add(getLabel().getText(), 0);
    getLabel().setText(text);
    try
    {
      fos.write((text + "\n").getBytes());
    } catch (Exception e)
    {
    }
  }

  private FileOutputStream fos = null;

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowClosed(WindowEvent e)
  {
  }

  /**
   * Only a closing event for this dialog itself disposes it.
   */
  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == SyncDialog.this)
      conn0(e);
  }

  public void windowDeactivated(WindowEvent e)
  {
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
  }

  public void windowOpened(WindowEvent e)
  {
  }

}
