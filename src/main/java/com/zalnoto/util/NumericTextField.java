package com.zalnoto.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A <code>JTextField</code> that holds a number within a range.
 * <br><br>
 * Rules:
 * <ul>
 * <li>The format is that of the initial text: "0.50" keeps two decimals, "1" (or no text)
 *     none, until <code>setFormat</code> sets another one.</li>
 * <li>Only digits are typed in; a decimal point only when the format has decimals, a minus
 *     sign only when the range reaches below zero.</li>
 * <li><code>getDoubleValue</code> gives the text's number brought into the range, or throws
 *     <code>ParseException</code> when the text holds no number.</li>
 * <li>On Enter and when the focus leaves, the text becomes that value in the format; text
 *     with no number goes back to the last good value.</li>
 * </ul>
 */
public class NumericTextField extends JTextField
{
    private DecimalFormat mFormat;
    private double mMin = -Double.MAX_VALUE;
    private double mMax = Double.MAX_VALUE;
    private double mValue = 0;

    public NumericTextField()
    {
        this("");
    }

    public NumericTextField(String pText)
    {
        this(pText, 0);
    }

    public NumericTextField(String pText, int pColumns)
    {
        super(pColumns);
        mFormat = formatOf(pText);
        setDocument(new NumericDocument());
        setText(pText);
        try
        {
            mValue = getDoubleValue().doubleValue();
        }
        catch (ParseException pe)
        {
        }

        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                commit();
            }
        });
        addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                commit();
            }
        });
    }

    public void setFormat(DecimalFormat pFormat)
    {
        mFormat = pFormat;
    }

    public void setMin(int pMin)
    {
        mMin = pMin;
    }

    public void setMax(int pMax)
    {
        mMax = pMax;
    }

    public void setRange(double pMin, double pMax)
    {
        mMin = pMin;
        mMax = pMax;
    }

    /**
     * Shows the value, brought into the range, in the format.
     * @param pValue <code>float</code>
     */
    public void setValue(float pValue)
    {
        mValue = inRange(pValue);
        setText(mFormat.format(mValue));
    }

    /**
     * @return <code>Double</code> the text's number brought into the range
     * @throws ParseException when the text holds no number
     */
    public Double getDoubleValue() throws ParseException
    {
        return new Double(inRange(mFormat.parse(getText()).doubleValue()));
    }

    private double inRange(double pValue)
    {
        return Math.min(Math.max(pValue, mMin), mMax);
    }

    /** Rewrites the text as the value in the format. */
    private void commit()
    {
        try
        {
            mValue = getDoubleValue().doubleValue();
        }
        catch (ParseException pe)
        {
            // no number: the last good value stays
        }
        setText(mFormat.format(mValue));
    }

    /** The format with as many decimals as the text has. */
    private static DecimalFormat formatOf(String pText)
    {
        StringBuffer pattern = new StringBuffer("0");
        int dot = pText.indexOf('.');
        if (dot >= 0 && dot < pText.length() - 1)
        {
            pattern.append('.');
            for (int i = dot + 1; i < pText.length(); i++)
                pattern.append('0');
        }
        return new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.US));
    }

    /** Lets in only the characters a number in this field can have. */
    private class NumericDocument extends PlainDocument
    {
        public void insertString(int pOffset, String pString, AttributeSet pAttributes)
            throws BadLocationException
        {
            if (pString == null)
                return;
            StringBuffer accepted = new StringBuffer();
            for (int i = 0; i < pString.length(); i++)
            {
                char c = pString.charAt(i);
                if (Character.isDigit(c)
                    || (c == '.' && mFormat.getMaximumFractionDigits() > 0)
                    || (c == '-' && mMin < 0))
                {
                    accepted.append(c);
                }
            }
            super.insertString(pOffset, accepted.toString(), pAttributes);
        }
    }
}
