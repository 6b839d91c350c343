/*
 * A text and value pair; the one-argument constructor uses the text as value.
 */
package com.peltara.mx.ui;

public final class Item {
	public String text;
	public String value;
	
	public Item(String _text,String _value)
	{
		text = _text;
		value = _value;
	}
	
	public Item(String _text)
	{
		text = _text;
		value = _text;
	}
}
