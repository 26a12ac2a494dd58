package org.brametro.tools;

import java.awt.Color;

/**
 * Text form of a colour, alpha included : "#AARRGGBB".
 *
 */
public class ColorToolbox
{
	private ColorToolbox()
	{
	}
	
	public static String code(Color color)
	{
		return String.format("#%08X", color.getRGB());
	}
	
	public static Color decode(String s)
	{
		return new Color(Integer.parseUnsignedInt(s.substring(1), 16), true);
	}
}
