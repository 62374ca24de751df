import ctag.config.SettingsDlg;
import ctag.input.buttons.NlsButton;
import ctag.pilot.cdk.ConduitManager;
import ctag.pilot.hotsync.JSync;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

/**
 * DAS IST DIE INSTALL ON DEMAND VERSION DER TOLLEN PILOT SAUCE 
 *
 */
class ExpressSync extends Frame implements ActionListener, WindowListener {
	private Checkbox ivjBackupBox = null;
	private Button ivjSyncButton = null;
	private Panel ivjContentsPane = null;
	private MenuBar ivjExpressSyncMenuBar = null;
	private Checkbox ivjInstallBox = null;
	private List ivjLogList = null;
	private Menu ivjFileMenu = null;
	private MenuItem ivjSettingsMenuItem = null;
	private MenuItem ivjExitMenuItem = null;
	private NlsButton ivjURLButton = null;
	private Panel ivjOptionsPanel = null;
	private Panel ivjURLPanel = null;
	private SettingsDlg ivjSettingsDlg = null;
	private java.lang.System ivjSystem = null;
	private TextField ivjURLField = null;
private CheckboxMenuItem ivjDebugMenuItem = null;
/**
 * Creates the frame with the given title without building its components.
 * @param title java.lang.String
 */
public ExpressSync(String title) {
	super(title);
}
/**
 * Dispatches the action events of the buttons and menu items.
 */
public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
	if (actionEvent.getSource() == getSyncButton())
		connEtoC1(actionEvent);
	if (actionEvent.getSource() == getSettingsMenuItem())
		connEtoM1(actionEvent);
	if (actionEvent.getSource() == getExitMenuItem())
		connEtoC3(actionEvent);
	if (actionEvent.getSource() == getURLButton())
		connEtoC4(actionEvent);
}
/**
 * connEtoC2:  (ExpressSync.window.windowClosing(java.awt.event.WindowEvent) --> System.exit(0))
 * @param arg1 java.awt.event.WindowEvent
 */
private void connEtoC2(java.awt.event.WindowEvent arg1) {
	try {
		java.lang.System.exit(0);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * connEtoC1:  (SyncButton.action.actionPerformed(java.awt.event.ActionEvent) --> ExpressSync.startSync()V)
 * @param arg1 java.awt.event.ActionEvent
 */
private void connEtoC1(java.awt.event.ActionEvent arg1) {
	try {
		this.startSync();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * connEtoM1:  (SettingsMenuItem.action.actionPerformed(java.awt.event.ActionEvent) --> SettingsDlg.show()V)
 * @param arg1 java.awt.event.ActionEvent
 */
private void connEtoM1(java.awt.event.ActionEvent arg1) {
	try {
		this.getSettingsDlg().show();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * connEtoC3:  (ExitMenuItem.action.actionPerformed(java.awt.event.ActionEvent) --> System.exit(0))
 * @param arg1 java.awt.event.ActionEvent
 */
private void connEtoC3(java.awt.event.ActionEvent arg1) {
	try {
		java.lang.System.exit(0);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * connEtoC4:  (URLButton.action.actionPerformed(java.awt.event.ActionEvent) --> ExpressSync.installURL()V)
 * @param arg1 java.awt.event.ActionEvent
 */
private void connEtoC4(java.awt.event.ActionEvent arg1) {
	try {
		this.installURL();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
/**
 * Return the BackupBox property value.
 * @return java.awt.Checkbox
 */
private Checkbox getBackupBox() {
	if (ivjBackupBox == null) {
		try {
			ivjBackupBox = new java.awt.Checkbox();
			ivjBackupBox.setName("BackupBox");
			ivjBackupBox.setLabel("do Backup");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjBackupBox;
}
/**
 * Return the SyncButton property value.
 * @return java.awt.Button
 */
private Button getSyncButton() {
	if (ivjSyncButton == null) {
		try {
			ivjSyncButton = new java.awt.Button();
			ivjSyncButton.setName("Button1");
			ivjSyncButton.setLabel("Sync with Pilot");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjSyncButton;
}
/**
 * Return the ContentsPane property value.
 * @return java.awt.Panel
 */
private Panel getContentsPane() {
	if (ivjContentsPane == null) {
		try {
			ivjContentsPane = new java.awt.Panel();
			ivjContentsPane.setName("ContentsPane");
			ivjContentsPane.setLayout(new java.awt.BorderLayout());
			getContentsPane().add(getSyncButton(), "Center");
			getContentsPane().add(getOptionsPanel(), "East");
			getContentsPane().add(getURLPanel(), "North");
			getContentsPane().add(getLogList(), "South");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjContentsPane;
}
/**
 * Return the DebugMenuItem property value.
 * @return java.awt.CheckboxMenuItem
 */
private CheckboxMenuItem getDebugMenuItem() {
	if (ivjDebugMenuItem == null) {
		try {
			ivjDebugMenuItem = new java.awt.CheckboxMenuItem();
			ivjDebugMenuItem.setLabel("debug");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjDebugMenuItem;
}
/**
 * Return the ExpressSyncMenuBar property value.
 * @return java.awt.MenuBar
 */
private MenuBar getExpressSyncMenuBar() {
	if (ivjExpressSyncMenuBar == null) {
		try {
			ivjExpressSyncMenuBar = new java.awt.MenuBar();
			ivjExpressSyncMenuBar.add(getFileMenu());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjExpressSyncMenuBar;
}
/**
 * Return the InstallBox property value.
 * @return java.awt.Checkbox
 */
private Checkbox getInstallBox() {
	if (ivjInstallBox == null) {
		try {
			ivjInstallBox = new java.awt.Checkbox();
			ivjInstallBox.setName("InstallBox");
			ivjInstallBox.setLabel("doInstall");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjInstallBox;
}
/**
 * Return the LogList property value.
 * @return java.awt.List
 */
private List getLogList() {
	if (ivjLogList == null) {
		try {
			ivjLogList = new java.awt.List(3);
			ivjLogList.setName("LogList");
			ivjLogList.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLogList;
}
/**
 * Return the FileMenu property value.
 * @return java.awt.Menu
 */
private Menu getFileMenu() {
	if (ivjFileMenu == null) {
		try {
			ivjFileMenu = new java.awt.Menu();
			ivjFileMenu.setLabel("File");
			ivjFileMenu.add(getDebugMenuItem());
			ivjFileMenu.add(getSettingsMenuItem());
			ivjFileMenu.add(getExitMenuItem());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjFileMenu;
}
/**
 * Return the SettingsMenuItem property value.
 * @return java.awt.MenuItem
 */
private MenuItem getSettingsMenuItem() {
	if (ivjSettingsMenuItem == null) {
		try {
			ivjSettingsMenuItem = new java.awt.MenuItem();
			ivjSettingsMenuItem.setLabel("Settings");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjSettingsMenuItem;
}
/**
 * Return the ExitMenuItem property value.
 * @return java.awt.MenuItem
 */
private MenuItem getExitMenuItem() {
	if (ivjExitMenuItem == null) {
		try {
			ivjExitMenuItem = new java.awt.MenuItem();
			ivjExitMenuItem.setLabel("Exit");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjExitMenuItem;
}
/**
 * Return the URLButton property value.
 * @return ctag.input.buttons.NlsButton
 */
private NlsButton getURLButton() {
	if (ivjURLButton == null) {
		try {
			ivjURLButton = new ctag.input.buttons.NlsButton();
			ivjURLButton.setName("NlsButton1");
			ivjURLButton.setLabel("Install from URL:");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjURLButton;
}
/**
 * Return the OptionsPanel property value.
 * @return java.awt.Panel
 */
private Panel getOptionsPanel() {
	java.awt.GridBagConstraints constraintsBackupBox = new java.awt.GridBagConstraints();
	java.awt.GridBagConstraints constraintsInstallBox = new java.awt.GridBagConstraints();
	if (ivjOptionsPanel == null) {
		try {
			ivjOptionsPanel = new java.awt.Panel();
			ivjOptionsPanel.setName("Panel1");
			ivjOptionsPanel.setLayout(new java.awt.GridBagLayout());
			// the two boxes are stacked in one column, left aligned
			constraintsBackupBox.gridx = 0;
			constraintsBackupBox.gridy = 0;
			constraintsBackupBox.gridwidth = 1;
			constraintsBackupBox.gridheight = 1;
			constraintsBackupBox.anchor = java.awt.GridBagConstraints.WEST;
			constraintsBackupBox.weightx = 1.0;
			constraintsBackupBox.weighty = 1.0;
			ivjOptionsPanel.add(getBackupBox(), constraintsBackupBox);
			constraintsInstallBox.gridx = 0;
			constraintsInstallBox.gridy = 1;
			constraintsInstallBox.gridwidth = 1;
			constraintsInstallBox.gridheight = 1;
			constraintsInstallBox.anchor = java.awt.GridBagConstraints.WEST;
			constraintsInstallBox.weightx = 1.0;
			constraintsInstallBox.weighty = 1.0;
			ivjOptionsPanel.add(getInstallBox(), constraintsInstallBox);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOptionsPanel;
}
/**
 * Return the URLPanel property value.
 * @return java.awt.Panel
 */
private Panel getURLPanel() {
	if (ivjURLPanel == null) {
		try {
			ivjURLPanel = new java.awt.Panel();
			ivjURLPanel.setName("Panel2");
			ivjURLPanel.setLayout(new java.awt.BorderLayout());
			getURLPanel().add(getURLField(), "Center");
			getURLPanel().add(getURLButton(), "West");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjURLPanel;
}
/**
 * Return the SettingsDlg property value.
 * @return ctag.config.SettingsDlg
 */
private SettingsDlg getSettingsDlg() {
	if (ivjSettingsDlg == null) {
		try {
			ivjSettingsDlg = new ctag.config.SettingsDlg(this);
			ivjSettingsDlg.setName("SettingsDlg");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjSettingsDlg;
}
/**
 * Return the System property value.
 * @return java.lang.System
 */
private System getSystem() {
	return ivjSystem;
}
/**
 * Return the URLField property value.
 * @return java.awt.TextField
 */
private TextField getURLField() {
	if (ivjURLField == null) {
		try {
			ivjURLField = new java.awt.TextField();
			ivjURLField.setName("URLField");
			ivjURLField.setText("http://pdb.example/welt.pdb");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjURLField;
}
/**
 * main entrypoint - starts the part when it is run as an application
 * @param args java.lang.String[]
 */
public static void main(java.lang.String[] args) {
	try {
		ExpressSync aExpressSync;
		aExpressSync = new ExpressSync();
		try {
			java.lang.Class aCloserClass = Class.forName("com.ibm.uvm.abt.edit.WindowCloser");
			java.lang.Class[] parmTypes = { java.awt.Window.class };
			java.lang.reflect.Constructor aCtor = aCloserClass.getConstructor(parmTypes);
			Object[] args1 = { aExpressSync };
			aCtor.newInstance(args1);
		} catch (java.lang.Throwable exc) {};
		aExpressSync.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of java.awt.Frame");
		exception.printStackTrace(System.out);
	}
}
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowActivated(java.awt.event.WindowEvent e) {};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowClosed(java.awt.event.WindowEvent e) {};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowClosing(java.awt.event.WindowEvent e) {
	if (e.getSource() == ExpressSync.this)
		connEtoC2(e);
};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowDeactivated(java.awt.event.WindowEvent e) {};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowDeiconified(java.awt.event.WindowEvent e) {};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowIconified(java.awt.event.WindowEvent e) {};
/**
 * Method to handle events for the WindowListener interface.
 * @param e java.awt.event.WindowEvent
 */
public void windowOpened(java.awt.event.WindowEvent e) {};
/**
 * Creates the frame and builds its components.
 */
public ExpressSync() {
	super();
	initialize();
}
	private void handleException(Throwable e) {
	}
/**
 * Registers this frame as listener of the window, the buttons and the menu items.
 */
private void initConnections() {
	addWindowListener(this);
	getSyncButton().addActionListener(this);
	getSettingsMenuItem().addActionListener(this);
	getExitMenuItem().addActionListener(this);
	getURLButton().addActionListener(this);
}
/**
 * Builds the frame with its menu bar and contents.
 */
private void initialize() {
	setName("ExpressSync");
	setMenuBar(getExpressSyncMenuBar());
	setLayout(new java.awt.BorderLayout());
	setSize(498, 190);
	setTitle("ExpressSync by Sam Example");
	add(getContentsPane(), "Center");
	initConnections();
}
/**
 * Downloads the file given in the URL field into the install directory
 * and runs a sync that only installs.
 */
public void installURL() {
		java.net.URL u;
		java.io.InputStream in = null;
		java.io.OutputStream out = null;
		try {
			u = new java.net.URL(getURLField().getText());
			in = u.openStream();
			new java.io.File("install").mkdir();
			out = new java.io.FileOutputStream(new java.io.File("install", "test.pdb"));
			// the database file is binary, so it is copied byte for byte
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			out.close();		
			in.close();
			
		JSync js = new JSync();

		JSync.isDebug = false;

		ConduitManager mngr;
		mngr = ConduitManager.getInstance(js, false, true);

		js.setSyncListener(mngr);
		
		mngr.runSync();
			getLogList().add("Sync. OK");

		} catch(Exception exc) {
			getLogList().add("ERROR reading URL!");
			try { if (out != null) out.close(); if (in != null) in.close(); } catch(java.io.IOException e) {}
		}
		
}
/**
 * Runs a sync with the options chosen in the frame.
 */
public void startSync() {
	try {
		JSync js = new JSync();

		JSync.isDebug = getDebugMenuItem().getState();

				
		ConduitManager mngr;
		mngr = ConduitManager.getInstance(js, getBackupBox().getState(), getInstallBox().getState());

		js.setSyncListener(mngr);
		
		
		
		mngr.runSync();
		getLogList().add("Sync. OK");
		
	} catch (Exception e) {
		getLogList().add("ERROR in Sync. !");
	}
}
}
