/*
 * Checks NumericTextField's rules: the initial text sets how many decimals are shown, values are
 * clamped to the range, an integer field drops the point, a minus is kept only when the minimum is
 * below zero, and text without a number falls back to the last good value when the action fires.
 */
package com.zalnoto.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class NumericTextFieldTest
{
	@Test
	void valueIsKeptInRangeAndWrittenInTheInitialTextsFormat() throws Exception
	{
		NumericTextField field = new NumericTextField("0.50");
		field.setRange(0.0, 100.0);
		field.setText("250");
		// 250 is clamped to the maximum of 100.
		assertEquals(100.0, field.getDoubleValue().doubleValue());
		field.postActionEvent();
		// The action rewrites the text with the two decimals of "0.50".
		assertEquals("100.00", field.getText());
	}

	@Test
	void integerFieldTakesNoPointAndRounds()
	{
		NumericTextField field = new NumericTextField("1");
		field.setText("2.5");
		// The point is dropped from "2.5", leaving the digits 25.
		assertEquals("25", field.getText());
		field.setValue(2.6f);
		// 2.6 is rounded to 3.
		assertEquals("3", field.getText());
	}

	@Test
	void minusOnlyWhenTheRangeReachesBelowZero()
	{
		NumericTextField field = new NumericTextField("0");
		field.setMin(0);
		field.setText("-5");
		// With a minimum of 0, the minus is dropped.
		assertEquals("5", field.getText());
		field.setMin(-10);
		field.setText("-5");
		assertEquals("-5", field.getText());
	}

	@Test
	void textWithoutNumberGoesBackToTheLastGoodValue()
	{
		NumericTextField field = new NumericTextField("0.50");
		field.setValue(1.25f);
		field.setText("");
		try
		{
			field.getDoubleValue();
			fail("no number, no value");
		}
		catch (ParseException expected)
		{
		}
		field.postActionEvent();
		// The action puts back 1.25, the last value set.
		assertEquals("1.25", field.getText());
	}
}
