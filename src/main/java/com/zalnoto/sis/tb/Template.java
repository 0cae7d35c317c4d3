/*
 * Holds a card-sized layout of drawable objects (lines, rectangles, ellipses, text, images and
 * barcodes) together with its physical size, orientation and transparency settings. It reads that
 * layout from an INI file or from an older comma-separated format, and writes it back only as INI.
 * load peeks at the first line and hands off to loadINI or loadCSV. Both loaders build each object
 * from a TemplateObjectProperties record by numeric type code and append it to mObjects under a
 * progress monitor. List order is drawing order: print paints from first to last, and the
 * moveSelected methods change stacking by reordering that shared list. save writes the keys
 * loadINI reads, so the two must change together.
 */
package com.zalnoto.sis.tb;

import com.zalnoto.io.INIFile;
import com.zalnoto.sis.Student;
import com.zalnoto.util.BarcodeInterpreter;
import com.zalnoto.util.DeluxeProgressMonitor;
import com.zalnoto.util.GlobalProperties;
import com.zalnoto.util.PLUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * A template, contains a list of objects
 */

public class Template
{
    private String mFileName = "";
    public String getFileName() { return mFileName; }
    public void setFileName(String value) { mFileName = value; }

    /**
     * getObjects hands out this list itself, so callers add to or reorder the very list that print
     * and save walk; index 0 is drawn first and so lies at the back.
     */
    private LinkedList mObjects = new LinkedList();
    public LinkedList getObjects() { return mObjects; }

    private Dimension mWorkAreaSize = new Dimension(1600, 1200);
    public Dimension getWorkAreaSize() { return mWorkAreaSize; }
    public void setWorkAreaSize(Dimension value) { mWorkAreaSize = value; }

    /**
     * Default card size in inches; getSize turns these into pixels using the shared DPI.
     */
    private float mInchesWidth = 3.375f;
    private float mInchesHeight = 2.125f;

    public Dimension getSize()
    {
        // Each side is inches times DPI cast to int, which truncates: at a DPI of 300 the default
        // 3.375 x 2.125 inches gives 1012 x 637 pixels.
        return new Dimension((int)(mInchesWidth * TemplateObjectProperties.getDPI()),
            (int)(mInchesHeight * TemplateObjectProperties.getDPI()));
    }

    public float getInchesWidth() { return mInchesWidth; }
    public void setInchesWidth(float value) { mInchesWidth = value; }

    public float getInchesHeight() { return mInchesHeight; }
    public void setInchesHeight(float value) { mInchesHeight = value; }

    private boolean mLandscapeOrientation = true;
    public boolean getLandscapeOrientation() { return mLandscapeOrientation; }
    public void setLandscapeOrientation(boolean value)
        { mLandscapeOrientation = value; }

    /**
     * The colour treated as see-through when transparency is on. loadINI falls back to Color(0),
     * which is black, when the key is absent, and loadCSV falls back to white when the header
     * gives none.
     */
    protected Color mTransparentColor = Color.black;
    public Color getTransparentColor() { return mTransparentColor; }
    public void setTransparentColor(Color value) { mTransparentColor = value; }

    protected boolean mTransparencyEnabled = false;
    public boolean getTransparencyEnabled() { return mTransparencyEnabled; }
    public void setTransparencyEnabled(boolean value)
        { mTransparencyEnabled = value; }

    /**
     * Kept in the reduced scale loadINI produces, not the 0-255 scale stored in the file; save
     * scales it back.
     */
    protected float mTransparencyTolerance = 0;
    public float getTransparencyTolerance() { return mTransparencyTolerance; }
    public void setTransparencyTolerance(float value)
        { mTransparencyTolerance = value; }

    /**
     * Tries to load a file to memory and, if the fork is not null, runs it;
     * returns true only when the file was loaded and the fork was run
     */
    public boolean load(String FileName, Runnable Fork)
    {
        // With a null Fork this returns false even when the file loaded, so it can't serve as a
        // plain load test.
        if (load(FileName) && Fork != null)
        {
            Fork.run();
            return true;
        }
        return false;
    }

    /** Load a template file into memory */
    public boolean load(String FileName)
    {
        // check to make sure file exists
        try
        {
            // A missing file returns false before anything is read or any monitor is shown.
            File file = new File(FileName);
            if (file.exists() == false)
            {
                return false;
            }

            // determine if old-style file (CSV) or inline INI file
            BufferedReader reader = new BufferedReader(new FileReader(new File(FileName)));
            // Only the first line is read to pick the format; the reader is then closed, and the
            // chosen loader reopens the file from the start.
            String inputLine = reader.readLine();
            reader.close();
            // an empty file holds no template
            if (inputLine == null)
            {
                return false;
            }
            // build progress monitor
            DeluxeProgressMonitor monitor = new DeluxeProgressMonitor(
                GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
                "Loading '" + FileName + "'", "Progress", 0, 0);
            monitor.setMillisToDecideToPopup(0);
            monitor.setMillisToPopup(0);
            monitor.show();
            // A first line wrapped in square brackets, such as a section header "[Template]",
            // selects the INI loader; anything else is treated as the comma-separated header.
            if (inputLine.startsWith("[") && inputLine.endsWith("]"))
            {
                loadINI(FileName, monitor);
            }
            else
            {
                // old-style file (CSV)
                loadCSV(FileName, monitor);
            }
            // store filename for subsequent saves
            mFileName = FileName;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Reads the "Template" section for size, orientation and transparency, then builds one object
     * per numbered record from 0 to "Last Record" inclusive, appending them to whatever mObjects
     * already holds. Missing keys fall back to the literal defaults given, so a file with no size
     * keys yields a 3 x 3 inch template.
     */
    public void loadINI(String FileName, DeluxeProgressMonitor Monitor)
    {
        // open Ini file
        INIFile iniFile = new INIFile();
        try
        {
            iniFile.open(FileName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // pull template meta-data
        String textValue = iniFile.getKeyValue("Template", "Horz Size", "3");
        textValue = textValue.trim();
        mInchesWidth = new Float(textValue).floatValue();
        textValue = iniFile.getKeyValue("Template", "Vert Size", "3");
        textValue = textValue.trim();
        mInchesHeight = new Float(textValue).floatValue();
        // Any orientation value other than "Landscape", in any letter case, gives portrait.
        mLandscapeOrientation =
            (iniFile.getKeyValue("Template", "Orientation", "Landscape")
             .equalsIgnoreCase("Landscape"));
        textValue = iniFile.getKeyValue("Template", "Transparent Color", "0");
        textValue = textValue.trim();
        // The stored integer is a packed RGB value, and Color(int) uses only its low 24 bits. The
        // negative numbers that save writes from getRGB, whose top byte is alpha, therefore read
        // back as the same colour; for example, -1 reads back as white.
        mTransparentColor = new Color(new Integer(textValue).intValue());
        // pull transparency flag
        String transparencyValue = iniFile.getKeyValue("Template", "Transparent", "True");
        mTransparencyEnabled = false;
        // Transparency is on when the key is absent or says "True" in any case; any other text
        // turns it off.
        if (transparencyValue.equalsIgnoreCase("True"))
        {
            mTransparencyEnabled = true;
        }
        // pull the transparency tolerance & normalize it from 255 to 32 colors
        transparencyValue = iniFile.getKeyValue("Template", "Transparency Tolerance", "0");
        transparencyValue = transparencyValue.trim();
        mTransparencyTolerance = Integer.parseInt(transparencyValue);
        // The cast truncates, so a stored 255 becomes 33 and a stored 50 becomes 6.
        mTransparencyTolerance = (int) (mTransparencyTolerance * 0.13f);

        // pull count of objects, then loop
        int numberOfFields = Integer.parseInt(iniFile.getKeyValue("Template", "Last Record", "0").trim());
        Monitor.setMaximum(numberOfFields);
        // The loop is inclusive because "Last Record" holds the last index, not the count: save
        // writes size minus one, so four objects are stored as records 0 to 3.
        for (int fieldIndex = 0; fieldIndex <= numberOfFields; fieldIndex++)
        {
            // read template from ini file and construct template record
            TemplateObjectProperties templateProperties = new TemplateObjectProperties();
            try
            {
                // A failed read is only reported; the loop goes on and builds an object from the
                // properties as they stand.
                templateProperties.load(iniFile, fieldIndex);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                System.out.println("Failed to load object!");
            }
            // load and save template objects
            TemplateObject newObject = null;
            // Type codes 0 to 5 map to line, rectangle, ellipse, text, image and barcode. These
            // are the same codes the subclasses set in mObjectType, for example 5 for barcodes and
            // 2 for ellipses.
            switch (templateProperties.getObjectType())
            {
                case 0: // line
                {
                    newObject = new TemplateLine(this, templateProperties);
                    break;
                }
                case 1: // rectangle
                {
                    newObject = new TemplateRectangle(this, templateProperties);
                    break;
                }
                case 2: // ellipse
                {
                    newObject = new TemplateEllipse(this, templateProperties);
                    break;
                }
                case 3: // text
                {
                    newObject = new TemplateText(this, templateProperties);
                    if ((templateProperties.getRotation() % 360) != 0)
                    {
                        int rotated = 1;
                    }
                    break;
                }
                case 4: // image
                {
                    newObject = new TemplateImage(this, templateProperties);
                    break;
                }
                case 5: // barcode
                {
                    newObject = new TemplateBarcode(this, templateProperties);
                    if ((templateProperties.getRotation() % 360) != 0)
                    {
                        int rotated = 1;
                    }
                    break;
                }
                default:
                {
                    break;
                }
            }
            // Objects are invalidated only when the main window is the template builder; other
            // host windows skip that call.
            if (GlobalProperties.getDefaultGlobalProperties().getMainFrame()
                    instanceof TemplateBuilder)
            {
                newObject.invalidate(false);
            }

            mObjects.add(newObject);
            if (Monitor != null)
            {
                Monitor.stepProgress();
            }
        }
        if (Monitor != null)
            Monitor.close();

        // This check runs after every object is built. It overrides the flag read from the file
        // when PLUtilities reports its library is not loaded, and tells the user why.
        if (mTransparencyEnabled == true &&
            PLUtilities.isLibraryLoaded() == false)
        {
            JOptionPane.showMessageDialog(
                GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
                "This release of SIS for the Macintosh does not support transparency.  It has been disabled.",
                "Load Template", JOptionPane.ERROR_MESSAGE);
            mTransparencyEnabled = false;
        }
    }

    /** Load a template from CSV into memory */
    public boolean loadCSV(String FileName, DeluxeProgressMonitor Monitor)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(FileName));
            String inputLine = reader.readLine();

            StringTokenizer tokenizer = new StringTokenizer(inputLine, ",");
            // pull template meta-data
            String item = tokenizer.nextToken();
            item = item.trim();
            mInchesWidth = new Float(item).floatValue();
            item = tokenizer.nextToken();
            item = item.trim();
            mInchesHeight = new Float(item).floatValue();
            item = tokenizer.nextToken();
            item = item.trim();
            // Boolean(String) is true only for "true" in any case, so any other text means
            // portrait.
            mLandscapeOrientation = new Boolean(item).booleanValue();
            mTransparentColor = Color.white;
            // After the first three tokens, the number of tokens left decides which optional
            // values exist. Two or more left means a colour is present; exactly two left after
            // that means the flag is present too, since the count always comes last.
            if (tokenizer.countTokens() >= 2) // try to get the color
            {
                item = tokenizer.nextToken();
                item = item.trim();
                mTransparentColor = new Color(new Integer(item).intValue());
            }
            mTransparencyEnabled = false;
            // Traces: "3.375,2.125,true,-1,true,4" leaves three tokens, so it takes colour -1,
            // then two remain, so it takes flag true, then count 4. "3.375,2.125,true,-1,4" takes
            // the colour but leaves one, so there is no flag. "3.375,2.125,true,4" leaves one,
            // giving white and transparency off.
            if (tokenizer.countTokens() == 2) // try to get enabled flag
            {
                item = tokenizer.nextToken();
                item = item.trim();
                mTransparencyEnabled = new Boolean(item).booleanValue();
            }
            item = tokenizer.nextToken();
            item = item.trim();
            // get field count
            int numberOfFields = new Integer(item).intValue();

            // loop through the object records
            Monitor.setMaximum(numberOfFields);
            // Reads N + 1 records, indices 0 to N, as loadINI does.
            for (int fieldIndex = 0; fieldIndex <= numberOfFields; fieldIndex++)
            {
                // read template record and construct it
                TemplateObjectProperties templateProperties = new TemplateObjectProperties();
                try
                {
                    // Each call continues reading lines after the header from the shared reader,
                    // so records are consumed strictly in file order, which becomes drawing order.
                    templateProperties.load(reader);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    System.out.println("Failed to load object!");
                }
                // load and save template objects
                TemplateObject newObject = null;
                switch (templateProperties.getObjectType())
                {
                    case 0: // line
                    {
                        newObject = new TemplateLine(this, templateProperties);
                        break;
                    }
                    case 1: // rectangle
                    {
                        newObject = new TemplateRectangle(this, templateProperties);
                        break;
                    }
                    case 2: // ellipse
                    {
                        newObject = new TemplateEllipse(this, templateProperties);
                        break;
                    }
                    case 3: // text
                    {
                        newObject = new TemplateText(this, templateProperties);
                        if ((templateProperties.getRotation() % 360) != 0)
                        {
                            int rotated = 1;
                        }
                        break;
                    }
                    case 4: // image
                    {
                        newObject = new TemplateImage(this, templateProperties);
                        break;
                    }
                    case 5: // barcode
                    {
                        newObject = new TemplateBarcode(this, templateProperties);
                        if ((templateProperties.getRotation() % 360) != 0)
                        {
                            int rotated = 1;
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                if (GlobalProperties.getDefaultGlobalProperties().getMainFrame()
                        instanceof TemplateBuilder)
                {
                    newObject.invalidate(false);
                }

                mObjects.add(newObject);
                Monitor.stepProgress();
            }

            reader.close();
        }
        catch (IOException e)
        {
            // On an I/O error the monitor is closed and false returned; objects already appended
            // stay in mObjects.
            e.printStackTrace();
            Monitor.close();
            return false;
        }
        Monitor.close();
        return true;
    }

    /**
     * Save the template to the specified filename
     *
     * @param fileName Output filename
     * @return True if successful, false if not
     * @throws IOException Err, writing file
     */
    public boolean save(String fileName)
        throws IOException
    {
        // An empty template writes nothing and still reports success, leaving any existing file
        // and mFileName untouched.
        if (mObjects.size() == 0)
            return true;
        // create file to store template in
        INIFile inifile = new INIFile();
        // add top-level meta data
        INIFile.Section section = inifile.getSection("Template");
        section.setKey("Horz Size", Float.toString(mInchesWidth));
        section.setKey("Vert Size", Float.toString(mInchesHeight));
        section.setKey("Orientation", (mLandscapeOrientation ? "Landscape" : "Portrait"));
        section.setKey("Transparent", (mTransparencyEnabled ? "True" : "False"));
        // getRGB puts alpha in the top byte, so opaque colours are stored as negative numbers
        // (white as -1); loadINI reads them back through Color(int).
        section.setKey("Transparent Color", Integer.toString(mTransparentColor.getRGB()));
        // store record count
        section.setKey("Last Record", Integer.toString(mObjects.size() - 1));
        // The division truncates again, so a tolerance loaded from 50 (held as 6) is written as
        // 46, and one loaded from 255 (held as 33) is written as 253.
        int tolerance = (int) (mTransparencyTolerance / 0.13f); // undo the normalization applied on load
        section.setKey("Transparency Tolerance", Integer.toString(tolerance));

        // iterate through the loaded objects, storing them
        for (int i = 0; i < mObjects.size(); i++)
        {
            ( (TemplateObject) mObjects.get(i)).save(inifile, i);
        }

        // save data to file, inform user of failure
        mFileName = fileName;
        try
        {
            inifile.save(mFileName);
        }
        catch(IOException e)
        {
            JOptionPane.showMessageDialog(
                GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
                "Unable to save template " + fileName + "!",
                "Save Template", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Moves every selected object to the end of the list, which print draws last, so those objects
     * end up on top. Selected objects keep their order among themselves: A(selected), B,
     * C(selected) becomes B, A, C.
     */
    public boolean moveSelectedFront()
    {
        boolean result = false;
        if (mObjects.size() == 0)
            return result;

        // iterate over a snapshot so moving items does not skip any
        Object[] snapshot = mObjects.toArray();
        for (int i = 0; i < snapshot.length; i++)
        {
            TemplateObject candidate = (TemplateObject) snapshot[i];
            if (candidate.isSelected() == true)
            {
                mObjects.remove(candidate);
                mObjects.addLast(candidate);
                result = true;
            }
        }
        return result;
    }

    /**
     * Moves every selected object to the start, under all others. Walking the live list works
     * because moving the item at i to index 0 only shifts items already visited. Each move goes in
     * front of the previous one, so A, B(selected), C(selected) becomes C, B, A.
     */
    public boolean moveSelectedBack()
    {
        boolean result = false;
        if (mObjects.size() == 0)
            return result;

        for (int i = 0; i < mObjects.size(); i++)
        {
            TemplateObject candidate = (TemplateObject) mObjects.get(i);
            if (candidate.isSelected() == true)
            {
                mObjects.remove(candidate); // remove object
                mObjects.addFirst(candidate); // re-add it to start of list
                result = true;
            }
        }
        return result;
    }

    /**
     * Swaps each selected object one place toward the end, one step up in stacking. Walking from
     * the end means an object swapped into i + 1 is not visited again, so each moves at most one
     * place: A(selected), B, C becomes B, A, C. The last object stays last.
     */
    public boolean moveSelectedForward()
    {
        boolean result = false;
        if (mObjects.size() == 0)
            return result;

        // loop across list
        for (int i = mObjects.size() - 1; i >= 0 ; i--)
        {
            TemplateObject candidate = (TemplateObject) mObjects.get(i);
            if (candidate.isSelected() == true)
            {
                if ( (i + 1) < mObjects.size()) // not last object, move to next
                {
                    mObjects.set(i, mObjects.get(i + 1));
                    mObjects.set(i + 1, candidate);
                }
                else // last object, keep at end
                {
                    mObjects.remove(candidate); // remove object
                    mObjects.addLast(candidate); // re-add it to end of list
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Mirror of moveSelectedForward. Walking from the start, a selected object swapped into i - 1
     * has already been passed, so it moves one place only: A, B, C(selected) becomes A, C, B. The
     * first object stays first.
     */
    public boolean moveSelectedBackward()
    {
        boolean result = false;
        if (mObjects.size() == 0)
            return result;

        // loop across list
        for (int i = 0; i < mObjects.size(); i++)
        {
            TemplateObject candidate = (TemplateObject) mObjects.get(i);
            if (candidate.isSelected() == true)
            {
                if ( (i - 1) >= 0) // not first object, move to previous
                {
                    mObjects.set(i, mObjects.get(i - 1));
                    mObjects.set(i - 1, candidate);
                }
                else // first object, keep at start
                {
                    mObjects.remove(candidate); // remove object
                    mObjects.addFirst(candidate); // re-add it to start of list
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Draws every object in list order at the given offset, so later objects cover earlier ones,
     * passing dataRecord to each object's drawTo. If a monitor is given, it steps once per object
     * and shows that object's text after the existing note, which is restored after each draw.
     */
    public void print(Graphics graphics, Dimension offset, Student dataRecord, DeluxeProgressMonitor progress)
    {
        String oldNote = "";
        if (progress != null)
        {
            oldNote = progress.getNote();
        }

        System.out.println("Drawing template, offset: " + offset.toString() );
        // loop through template objects
        for (int i = 0; i < mObjects.size(); i++)
        {
            TemplateObject templateObject = (TemplateObject) mObjects.get(i);
            // print this component of the template
            if (progress != null)
            {
                progress.stepProgress();
                progress.setNote(oldNote + " (" + templateObject + ")");
            }

            // draw the object
            templateObject.drawTo(graphics, offset.width, offset.height, dataRecord);

            if (progress != null)
            {
                progress.setNote(oldNote);
            }
        }
    }

    /**
     * Asks at most once per call. The first barcode whose font name has "CBa" at characters 3 to 5
     * triggers a yes/no dialog that sets BarcodeInterpreter's global Codabar check flag, and the
     * method returns without looking at later objects. With no such barcode, the flag is left as
     * it was. The length test keeps substring from failing on names shorter than six characters.
     */
    public void codabarCheck()
    {
        // loop through objects, check to see if there is a codabar
        for (int i = 0; i < mObjects.size(); i++)
        {
            TemplateObject tbObject = (TemplateObject) mObjects.get(i);
            // if Codabar, ask whether to add check characters
            if (tbObject instanceof TemplateBarcode &&
                tbObject.getFontName().length() >= 6 &&
                tbObject.getFontName().substring(3, 6).equals("CBa") == true)
            {
                int answer = JOptionPane.showConfirmDialog(
                    GlobalProperties.getDefaultGlobalProperties().getMainFrame(),
                    "Would you like the check character added to Codabar barcodes?",
                    "Add Codabar check characters?", JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION)
                {
                    BarcodeInterpreter.setCodabarCheck(true);
                }
                else
                {
                    BarcodeInterpreter.setCodabarCheck(false);
                }
                // done
                return;
            }
        }
    }

}
