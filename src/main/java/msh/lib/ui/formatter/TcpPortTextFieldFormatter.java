/*
 * Swing text-field formatter that shows an Integer as its decimal text and parses typed text back
 * into an Integer clamped to the range 1024 to 65535.
 */
package msh.lib.ui.formatter;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

public class TcpPortTextFieldFormatter extends DefaultFormatter{

	private static final long serialVersionUID = 198544233679603220L;


	@Override
	public String valueToString(Object value) throws ParseException {
		// Any value that is not an Integer, null included, fails formatting at offset 0.
		if (!(value instanceof Integer i))
			throw new ParseException("Not an integer", 0);
		
		return i.toString();
	}
	
	@Override
	public Object stringToValue(String string) throws ParseException{
		Integer i;
		try {
			i = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			throw new ParseException("Not an integer",0);
		}
		// Out-of-range input is clamped rather than rejected: 80 becomes 1024, 70000 becomes
		// 65535.
		if(i<1024)
			i=1024;
		if(i>65535)
			i=65535;
		return i;
	}

}
