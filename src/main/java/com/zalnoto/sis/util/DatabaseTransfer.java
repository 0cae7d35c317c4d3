/*
 * Command-line entry point that copies the students database to an XML file or back, chosen by the
 * first argument (dump or restore), with the file path as the second. Dump refuses to overwrite an
 * existing file and restore requires the file to exist. Each then opens the database by name
 * through an XmlDumper or XmlRestore and hands it the path.
 */
package com.zalnoto.sis.util;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseTransfer
{
    private Connection mConnection;

    public static void main(String[] pArgs)
    {
        try
        {
            DatabaseTransfer aTransfer = new DatabaseTransfer();

            // Exactly two arguments are required; a first argument other than dump or restore
            // passes the checks below and the program exits without doing anything.
            if (pArgs.length != 2)
            {
                System.out.println("Missing args!");
                return;
            }
            
            String aFileName = pArgs[1];
            File aCheckFile = new File(aFileName);
            
            if (pArgs[0].equals("dump"))
            {
                if (aCheckFile.exists())
                {
                    System.out.println("error: refusing to overwrite existing dump file!");
                    return;
                }
                System.out.println("hey: dumping!");
                aTransfer.dump(aFileName);
            }
             
            if (pArgs[0].equals("restore"))
            {
                if (!aCheckFile.exists())
                {
                    System.out.println("error: missing restore file!");
                    return;
                }
                System.out.println("hey: restoring!");
                aTransfer.restore(aFileName);
            }
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
        // Reached after a finished transfer or a caught exception, so the exit status is 0 either
        // way; the early returns above leave main without reaching it.
        System.exit(0);
    }
    
    public void dump(String pFileName)
        throws SQLException, IOException
    {
        XmlDumper aDumper = new XmlDumper();
        
        aDumper.openDatabase("students"); // the program's database files are students.*
        aDumper.write(pFileName);
    }
        
    public void restore(String pFileName)
        throws SQLException, IOException
    {
        XmlRestore aRestore = new XmlRestore();

        aRestore.openDatabase("students");
        aRestore.read(pFileName);
        aRestore.getResult("SHUTDOWN"); // writes the rows out: the database delays its log and the program exits next
    }
}
