/*
 * Writes four tables as XML: a Database root, one element per table named after it, and inside
 * that one element per row, again named after the table, holding one child element per column.
 * Column names come from the inherited metadata lookup and values are read by position from SELECT
 * *, so both follow the table's own column order.
 */
package com.zalnoto.sis.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class XmlDumper
    extends DatabaseUser
{
    private Connection mConnection;
    
    public XmlDumper()
    {
        super();
    }
    
    public void write(String pFileName)
        throws SQLException, IOException
    {
        FileWriter aWriter = new FileWriter(new File(pFileName));
        
        aWriter.write("<Database>\n");
        dump(aWriter, "STUDENTS");
        dump(aWriter, "CUSTOMS");
        dump(aWriter, "CLASSES");
        dump(aWriter, "USERS");
        aWriter.write("</Database>\n");

        aWriter.close();
    }

    public void dump(Writer pStream, String pTable)
        throws SQLException, IOException
    {
        String      aFieldNames[] = getFieldNames(pTable);
        ResultSet   aResult;

        // @todo: cache this somehow for all export operations
        pStream.write("<" + pTable + ">\n");
        aResult = getResult("SELECT * FROM " + pTable);
        while (aResult.next())
        {
            pStream.write(" <" + pTable + ">\n");
            StringBuffer aField;
            
            aField = new StringBuffer();
            for (int aCurrent = 0; aCurrent < aFieldNames.length; ++aCurrent)
            {
                // The buffer is reused for each column and cleared here.
                aField.setLength(0);
                aField.append("  ");
                String aFieldName = aFieldNames[aCurrent];
                String aFieldValue = aResult.getString(aCurrent + 1);
                // wasNull must follow the getString of the same column; a null column is written
                // as a self-closing tag, while an empty string gets an open and close pair.
                if (!aResult.wasNull())
                {
                    aField.append("<" + aFieldName + ">");
                    // & is replaced first so the & of the later &lt; and &gt; isn't escaped again:
                    // a<b&c becomes a&lt;b&amp;c.
                    aField.append(aFieldValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
                    aField.append("</" + aFieldName + ">");
                }
                else
                {
                    aField.append("<" + aFieldName + "/>");
                    // @todo: add support for Blobs here somehow
                }
                aField.append("\n");
                
                pStream.write(aField.toString());
            }
            
            // @todo: cheap and dirty solution, offer prettier algorithm
            pStream.write(" </" + pTable + ">\n");
        }
        pStream.write("</" + pTable + ">\n");
    }
}
