/*
 * Restores a dump in the XmlDumper layout: the file is parsed into a DOM with external entities
 * and external DTD loading turned off, then walked by reflection. applyNodes maps each child
 * element to a declared method named onNode plus a prefix plus the element name. Table elements
 * under the root reach onNodeSTUDENTS and the like, which call applyNodes again with the prefix
 * Read, so each row element reaches onNodeReadSTUDENTS and the like. Those build an INSERT from
 * the row's column elements and hand it to onQuery, which writes it to mStream when set and
 * otherwise runs it on the inherited connection.
 */
package com.zalnoto.sis.util;

import com.zalnoto.sis.server.DatabaseUtilities;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlRestore
    extends DatabaseUser
    implements ErrorHandler
{
    private FileWriter mStream;
    private DOMParser  mParser;

    /**
     * Ignore warnings for now (add logging later)
     */
    public void warning(SAXParseException pSaxpe)
        throws SAXException
    {
    }

    /**
     * Ignore errors for now (add logging later)
     */
    public void error(SAXParseException pSaxpe)
        throws SAXException
    {
    }

    /**
     * Throw an exception in case of fatal errors
     */
    public void fatalError(SAXParseException pSaxpe)
        throws SAXException
    {
        throw pSaxpe;
    }

    public void read(String pFileName)
    {
        try
        {
            mParser = new DOMParser();
            // keep external entities and DTDs out of the parsed dump
            mParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            mParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            mParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            mParser.parse(pFileName);
        }
        catch (SAXException pSe)
        {
            pSe.printStackTrace();
        }
        catch (IOException pIe)
        {
            pIe.printStackTrace();
        }

        // The root element itself is never dispatched; only its children are, with an empty
        // prefix.
        Element aRootNode = mParser.getDocument().getDocumentElement();

        try
        {
            applyNodes("", aRootNode);
        }
        catch (Exception pE)
        {
            pE.printStackTrace();
        }
    }
    
    // @todo: optimize this algorithm more
    public void applyNodes(String pTable, Node pParent)
    {
        // applyNodes as declared by the runtime class marks a missing handler in the cache below,
        // and is null when that class doesn't declare it. getDeclaredMethod sees only methods
        // declared by the runtime class itself, not inherited ones, so a subclass has to declare
        // its own handlers.
        Method aDerivedMethod;
        
        try
        {
            aDerivedMethod = getClass().getDeclaredMethod("applyNodes", new Class[] {String.class, Node.class});
        }
        catch (Exception pE)
        {
            aDerivedMethod = null; 
        }
        
        Node      aCurrent;
        // The cache lives for one call only, so it saves lookups among siblings: a table element
        // with many rows looks up onNodeReadSTUDENTS once and reuses it for every later row.
        Hashtable aCache = new Hashtable();
        
        aCurrent = pParent.getFirstChild();
        while (aCurrent != null)
        {
            switch (aCurrent.getNodeType())
            {
                case Node.ELEMENT_NODE:
                    try
                    {
                        // With an empty prefix and element STUDENTS this is onNodeSTUDENTS; with
                        // prefix Read it is onNodeReadSTUDENTS.
                        String aHandlerName = "onNode" + pTable + aCurrent.getNodeName();
                        Method aMethod = (Method)aCache.get(aHandlerName);
                        if (aMethod == null)
                        {
                            try
                            {
                                aMethod = getClass().getDeclaredMethod(aHandlerName, new Class[] {Node.class});
                            }
                            catch (NoSuchMethodException pE)
                            {
                                aMethod = aDerivedMethod;
                            }
                            
                            aCache.put(aHandlerName, aMethod);
                        }
                            
                        if (aMethod != null && aMethod != aDerivedMethod)
                        {
                            // An exception thrown by a handler, such as a failed INSERT, arrives
                            // wrapped in InvocationTargetException, is printed, and the walk goes
                            // on with the next sibling.
                            aMethod.invoke(this, new Object[] {aCurrent});
                        }
                    }
                    catch (IllegalAccessException pE)
                    {
                        pE.printStackTrace();
                    }
                    catch (InvocationTargetException pE)
                    {
                        pE.printStackTrace();
                    }
    
                    break;
    
                // Whitespace text between elements, and every other non-element node, is passed
                // over.
                default:
                    // @todo: use a logging handler for this
                    break;
            }
            
            aCurrent = aCurrent.getNextSibling();
        }
    }

    /**
     * Appends every direct text child, so text split over several nodes is joined, and ignores
     * nested elements; a self-closing element, which the dumper writes for null, gives an empty
     * string.
     */
    public String getInnerValue(Node pNode)
    {
        StringBuffer aValue = new StringBuffer();
        
        Node aCurrent = pNode.getFirstChild();
        while (aCurrent != null)
        {
            if (aCurrent.getNodeType() == Node.TEXT_NODE)
            {
                aValue.append(aCurrent.getNodeValue());
            }
            
            aCurrent = aCurrent.getNextSibling();
        }
        
        return aValue.toString();
    }

    /**
     * Names here and values in gatherValues come from the same children in the same order, so
     * index i of one matches index i of the other.
     */
    public Object[] gatherTags(Node pNode)
    {
        Vector aList = new Vector();

        Node aCurrent = pNode.getFirstChild();
        while (aCurrent != null)
        {
            if (aCurrent.getNodeType() == Node.ELEMENT_NODE)
            {
                aList.add(aCurrent.getNodeName());
            }
            
            aCurrent = aCurrent.getNextSibling();
        }
        
        return aList.toArray();
    }
    
    public Object[] gatherValues(Node pNode)
    {
        Vector aList = new Vector();

        Node aCurrent = pNode.getFirstChild();
        while (aCurrent != null)
        {
            if (aCurrent.getNodeType() == Node.ELEMENT_NODE)
            {
                aList.add(getInnerValue(aCurrent));
            }
            
            aCurrent = aCurrent.getNextSibling();
        }
        
        return aList.toArray();
    }
    
    /**
     * Every value is passed through DatabaseUtilities.filterString and quoted as a string literal,
     * leaving type conversion to the database: a row with IDENT 7 and NAME Ann gives INSERT INTO
     * STUDENTS (IDENT, NAME) VALUES ('7', 'Ann').
     */
    protected String makeInsertion(Node pNode)
    {
        StringBuffer aQuery = new StringBuffer();
        Object[]     aTags;
        Object[]     aValues;
        String       aTable;

        aTable  = pNode.getNodeName();
        aTags   = gatherTags(pNode);
        aValues = gatherValues(pNode);
        
        aQuery.append("INSERT INTO ");
        aQuery.append(aTable);
        aQuery.append(" (");
        for (int aCurrent = 0; aCurrent < aTags.length; ++aCurrent)
        {
            if (aCurrent > 0)
            {
                aQuery.append(", ");
            }
            aQuery.append(aTags[aCurrent].toString());
        }
        aQuery.append(") VALUES (");
        for (int aCurrent = 0; aCurrent < aValues.length; ++aCurrent)
        {
            if (aCurrent > 0)
            {
                aQuery.append(", ");
            }
            aQuery.append("'");
            aQuery.append(DatabaseUtilities.filterString(aValues[aCurrent].toString()));
            aQuery.append("'");
        }
        aQuery.append(")");

        return aQuery.toString();
    }
    
    protected void onQuery(String pQuery)
        throws IOException, SQLException
    {
        if (mStream != null)
        {
            mStream.write(pQuery);
            mStream.write("\n");
        }
        else
        {
            getResult(pQuery);
        }
    }
    
    /**
     * Row-level handlers, reached with the Read prefix; all four build and issue the same kind of
     * INSERT, the table name coming from the element name.
     */
    protected void onNodeReadSTUDENTS(Node pNode)
        throws IOException, SQLException
    {
        onQuery(makeInsertion(pNode));
    }
    
    protected void onNodeReadUSERS(Node pNode)
        throws IOException, SQLException
    {
        onQuery(makeInsertion(pNode));
    }
    
    protected void onNodeReadCUSTOMS(Node pNode)
        throws IOException, SQLException
    {
        onQuery(makeInsertion(pNode));
    }
    
    protected void onNodeReadCLASSES(Node pNode)
        throws IOException, SQLException
    {
        onQuery(makeInsertion(pNode));
    }
    
    /**
     * Table-level handlers: each passes the table element back to applyNodes with the Read prefix
     * so its row children reach the matching onNodeRead method.
     */
    protected void onNodeSTUDENTS(Node pNode)
    {
        applyNodes("Read", pNode);
    }

    protected void onNodeUSERS(Node pNode)
    {
        applyNodes("Read", pNode);
    }
    
    protected void onNodeCUSTOMS(Node pNode)
    {
        applyNodes("Read", pNode);
    }
    
    protected void onNodeCLASSES(Node pNode)
    {
        applyNodes("Read", pNode);
    }
}
