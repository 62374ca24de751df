import ctag.pilot.PilotFile;
import ctag.pilot.RecResBase;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Provides a main class that lists the records of a Pilot database file.
 */
class TestPilotFile{


    /**
     * main entrypont
     */
    public static void main(String args[]) {
        try {
        PilotFile pf = new PilotFile(args[0], "r");
        pf.read();

        Enumeration allRecords = pf.getRecords().elements();
        while (allRecords.hasMoreElements()) {
            RecResBase r = (RecResBase)allRecords.nextElement();
            System.out.println("ID: " + r.getId()+"    - size: "+r.getSize());
        }
        } catch(IOException exc) {
            exc.printStackTrace();
        }
    }

}
