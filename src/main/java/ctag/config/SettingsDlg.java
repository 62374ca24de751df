package ctag.config;

import ctag.input.buttons.CancelButton;
import ctag.input.buttons.NlsButton;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Modal dialog for the settings that JSync needs to reach the Pilot: the serial port and the
 * speed. OK saves them to the settings file in the working directory, which the next sync reads.
 */
public class SettingsDlg extends Dialog implements ActionListener
{
  /** The settings file, in the working directory. */
  public static final String SETTINGS_FILE = "ExpressSync.properties";
  /** Key of the serial port. */
  public static final String PORT = "port";
  /** Key of the speed in baud. */
  public static final String SPEED = "speed";

  private static final String[] SPEEDS = { "9600", "19200", "38400", "57600", "115200" };

  private CancelButton fieldCancelButton = null;
  private NlsButton fieldOkButton = null;
  private TextField fieldPortField = null;
  private Choice fieldSpeedChoice = null;

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == getOkButton())
      {
        Properties settings = new Properties();
        settings.setProperty(PORT, getPortField().getText().trim());
        settings.setProperty(SPEED, getSpeedChoice().getSelectedItem());
        saveSettings(settings);
      }
      showSettings();
      setVisible(false);
    } catch (Throwable exception)
    {
      handleException(exception);
    }
  }

  private CancelButton getCancelButton()
  {
    if (fieldCancelButton == null)
    {
      try
      {
        fieldCancelButton = new CancelButton();
        fieldCancelButton.setName("CancelButton");
        fieldCancelButton.setLabel("Cancel");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldCancelButton;
  }

  private NlsButton getOkButton()
  {
    if (fieldOkButton == null)
    {
      try
      {
        fieldOkButton = new NlsButton();
        fieldOkButton.setName("OkButton");
        fieldOkButton.setLabel("OK");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldOkButton;
  }

  private TextField getPortField()
  {
    if (fieldPortField == null)
    {
      try
      {
        fieldPortField = new TextField(20);
        fieldPortField.setName("PortField");
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldPortField;
  }

  private Choice getSpeedChoice()
  {
    if (fieldSpeedChoice == null)
    {
      try
      {
        fieldSpeedChoice = new Choice();
        fieldSpeedChoice.setName("SpeedChoice");
        for (int i = 0; i < SPEEDS.length; i++)
          fieldSpeedChoice.add(SPEEDS[i]);
      } catch (Throwable iveExc)
      {
        handleException(iveExc);
      }
    }
    return fieldSpeedChoice;
  }

  /**
   * Errors are printed; the dialog stays usable.
   */
  private void handleException(Throwable exception)
  {
    exception.printStackTrace();
  }

  /**
   * Reads the settings file. A missing file or key gives the default: the first serial port at
   * 57600 baud.
   * @return The settings, with the keys PORT and SPEED.
   */
  public static Properties loadSettings()
  {
    Properties defaults = new Properties();
    defaults.setProperty(PORT, System.getProperty("os.name").startsWith("Windows") ? "COM1" : "/dev/ttyS0");
    defaults.setProperty(SPEED, "57600");
    Properties settings = new Properties(defaults);
    try (InputStream in = new FileInputStream(SETTINGS_FILE))
    {
      settings.load(in);
    } catch (IOException e)
    {
    }
    return settings;
  }

  /**
   * Writes the settings file.
   */
  public static void saveSettings(Properties settings) throws IOException
  {
    try (OutputStream out = new FileOutputStream(SETTINGS_FILE))
    {
      settings.store(out, "ExpressSync settings");
    }
  }

  /**
   * Builds the dialog with the saved settings, or the defaults.
   * @param owner The frame that owns the dialog.
   */
  public SettingsDlg(Frame owner)
  {
    super(owner, "Settings", true);
    setLayout(new GridLayout(3, 2, 5, 5));
    add(new Label("Serial port:"));
    add(getPortField());
    add(new Label("Speed (baud):"));
    add(getSpeedChoice());
    add(getOkButton());
    add(getCancelButton());
    getOkButton().addActionListener(this);
    getCancelButton().addActionListener(this);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        showSettings();
        setVisible(false);
      }
    });
    showSettings();
    setSize(320, 130);
  }

  /**
   * Puts the saved settings into the fields.
   */
  private void showSettings()
  {
    Properties settings = loadSettings();
    getPortField().setText(settings.getProperty(PORT));
    getSpeedChoice().select(settings.getProperty(SPEED));
  }
}
