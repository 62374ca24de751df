package ctag.pilot.cdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

////////////////////////////////////////////////////////////////////////////////
/**
 * ClassLoader zum Laden von Conduits aus Klassendateien.<p>
 */
public class ConduitLoader extends ClassLoader
{

/**
 * Protected, so only this package and subclasses create loaders.
 */
protected ConduitLoader() {}

//------------------------------------------------------------------------------
/**
 * <p>
 *
 * @param name Pfad der Klassendatei
 * @param resolve Flag, ob die Klasse aufgeloest werden soll.
 * @return geladene Klasse.
 * @exception ClassNotFoundException
 */  
protected Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException {
  
  // The name is a file path, not a class name; the class name is taken from the file name without
  // its last six characters, ".class".
  File file = null;
  byte data[] = null;
  Class cls = null;
  FileInputStream fin = null;

  try {
	  // get the class data
  	// !!!! Naive implementation
  	file = new File(name);
  	data = new byte[(int) file.length()];
  	fin = new FileInputStream(file);
  	fin.read(data);
  	fin.close();

  	// strip the .class off   
    cls = findSystemClass(file.getName().substring(0,
                          file.getName().length() - 6));
    if(cls == null) {

  		// define it (parse the class file)
    	cls = defineClass(null, data, 0, data.length);
    }
    if (resolve) {
                    resolveClass(cls);
    }
    return cls;
  }
  catch (IOException ex)
  {
    // Any read failure reaches callers as ClassNotFoundException, without the cause.
    throw new ClassNotFoundException();
  }
}

//==============================================================================

} // Klasse ConduitLoader
