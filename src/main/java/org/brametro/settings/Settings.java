package org.brametro.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.brametro.tools.ColorToolbox;
import org.brametro.tools.directorychooser.PathEditor;

/**
 * Settings is the entry point for getting typed values out of the
 * settings repository. It's mainly an abstraction of SettingsHandler,
 * a sort of use-oriented version of it.<br>
 * It adds the event sending feature : its users can register as
 * SettingsListeners to receive events when any value changes in the
 * settings.
 *
 */
public class Settings
{
	private static final Logger logger = Logger.getLogger(Settings.class);
	
	private SettingsHandler settingsHandler;
	private final SettingsEventSender eventSender = new SettingsEventSender();
	
	/**
	 * Initialize with a SettingsHandler instance. Every Get and Set
	 * calls will work with this object.
	 * 
	 * @param settingsHandler
	 */
	public void initialize(SettingsHandler settingsHandler)
	{
		this.settingsHandler = settingsHandler;
	}
	
	/**
	 * Save the settings with the SettingsHandler object.
	 */
	public void save()
	{
		settingsHandler.save();
	}
	
	/*
	 * Get raw value part (public versions available)
	 */

	public boolean hasValue(String key)
	{
		return settingsHandler.hasValue(key);
	}
	
	/**
	 * True even when some numbered elements are missing; the list getters then throw on the first
	 * missing one.
	 */
	public boolean hasValueVector(String key)
	{
		// only check for the ".number" part
		return settingsHandler.hasValue(key + ".number");
	}
	
	/*
	 * Settings change events
	 *
	 * Get notified when a key changes
	 */
	
	/**
	 * Add a SettingsListener instance to this Settings : it will get notified
	 * when some value is changing in the settings
	 * 
	 * @param listener SettingsListener implementation to register
	 */
	public void addSettingsListener(SettingsListener listener)
	{
        eventSender.addListener(listener);
	}
    
    /**
     * Remove a SettingsListener instance from this instance's receivers.
     * 
     * @param listener SettingsListener implementation to unregister
     */
	public void removeSettingsListener(SettingsListener listener)
	{
        eventSender.removeListener(listener);
	}
	
	/*
	 * Raw Get&Set functions
	 */
	
	private String internalGetString(String key)
	{
		// Every read and write fails until initialize() has supplied a handler.
		if (settingsHandler == null)
		{
			throw new RuntimeException("Settings not initialized !");
		}
		String s = settingsHandler.getString(key);
		// A missing key always throws, so the typed getters never return a default; callers check
		// hasValue() first when the key may be absent.
		if (s == null)
		{
			throw new RuntimeException("No value for " + key + " in settings");
		}
		return s;
	}

	private void internalSetString(String key, String value)
	{
		if (settingsHandler == null)
		{
			throw new RuntimeException("Settings not initialized !");
		}
		boolean notify = false;
		// Only an existing key whose value differs fires an event. The first write of a key is
		// silent, and so is rewriting the same value.
		if (settingsHandler.hasValue(key))
		{
			String oldValue = settingsHandler.getString(key);
			// notify if the value changes
			if (!value.equals(oldValue))
			{
				notify = true;
			}
		}
		// set the value
		settingsHandler.setString(key, value);
		// and send event if needed
		if (notify)
		{
			eventSender.fireSettingsChanged(key);
		}
	}
	
	/**
	 * Get the value of a String setting
	 * 
	 * @param key
	 */
	public String getString(String key)
	{
		return internalGetString(key);
	}

	/**
	 * Set the value of a String setting
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value)
	{
		internalSetString(key, value);
	}
	
	/**
	 * Get a boolean value. Use Boolean.parseBoolean (which returns
	 * true if the string is "true" (ignoring the case)
	 * 
	 * @param key
	 */
	public boolean getBoolean(String key)
	{
		String s = internalGetString(key);
		// Any text other than "true", in any case, reads as false, including a corrupt value.
		return Boolean.parseBoolean(s);
	}

	/**
	 * Set a boolean value. Use Boolean.toString which outputs
	 * the string "true" for true, otherwise "false"
	 * 
	 * @param key
	 */
	public void setBoolean(String key, boolean value)
	{
		internalSetString(key, Boolean.toString(value));
	}
	
	/**
	 * Get an int value. Uses Integer.parseInt()
	 * 
	 * @param key
	 */
	public int getInt(String key)
	{
		String s = internalGetString(key);
		// Throws NumberFormatException when the stored text is not an integer.
		return Integer.parseInt(s);
	}
	
	public void setInt(String key, int value)
	{
		internalSetString(key, Integer.toString(value));
	}

	/**
	 * Get a double value. Uses Double.parseDouble()
	 * 
	 * @param key
	 */
	public double getDouble(String key)
	{
		String s = internalGetString(key);
		return Double.parseDouble(s);
	}
	
	public void setDouble(String key, double value)
	{
		internalSetString(key, Double.toString(value));
	}
	
	/**
	 * Gets an enum value from the setting : must be used
	 * like this :
	 * 
	 * myEnum = settings.getEnum("settingKey", MyEnumName.class);
	 * 
	 * @param key
	 * @param enumType
	 */
	public <T extends Enum<T>> T getEnum(String key, Class<T> enumType)
	{
		String s = internalGetString(key);
		// The name must match a constant exactly, case included, or Enum.valueOf throws
		// IllegalArgumentException.
		return Enum.valueOf(enumType, s);
	}
	
	/**
	 * Sets an enum value in the setting : 
	 * 
	 * settings.setEnum("settingKey", myEnum);
	 * 
	 * @param key
	 * @param value
	 */
	public <T extends Enum<T>> void setEnum(String key, Enum<T> value)
	{
		internalSetString(key, value.name());
	}
	
	public Color getColor(String key)
	{
		String s = internalGetString(key);
		return ColorToolbox.decode(s);
	}
	
	public void setColor(String key, Color value)
	{
		internalSetString(key, ColorToolbox.code(value));
	}
	
	public Font getFont(String key)
	{
		String str = internalGetString(key);
		// split by '|' char
		StringTokenizer st = new StringTokenizer(str,"|");
		if (st.countTokens() != 3)
		{
			logger.warn("Can't decode Font string [" + str + "]");
			// A malformed string falls back to Dialog, plain, 12 rather than throwing.
			return new Font("Dialog",Font.PLAIN,12);
		}
		String fontName = st.nextToken();
		String fontStyle = st.nextToken();
		String fontSize = st.nextToken();
		
		int style = Font.PLAIN;
		try
		{
			style = Integer.parseInt(fontStyle);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode Font string style part [" + str + "]");
		}
		
		int size = 12;
		try
		{
			size = Integer.parseInt(fontSize);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode Font string size part [" + str + "]");
		}
		
		return new Font(fontName, style, size);
	}
	
	public void setFont(String key, Font value)
	{
		// stored in the format "FontName|Style|Size"
		String s = value.getName() + "|" + value.getStyle() + "|" + value.getSize();
		internalSetString(key, s);
	}
	
	public BasicStroke getBasicStroke(String key)
	{
		String str = internalGetString(key);
		// An empty string is how setBasicStroke stores a null stroke, so it reads back as null.
		if ("".equals(str))
			return null;
		// split by '|' char
		StringTokenizer st = new StringTokenizer(str,"|");
		// Six parts are expected in setBasicStroke order. The default stroke is stored as
		// "1.0|2|0|10.0|null|0.0".
		if (st.countTokens() != 6)
		{
			logger.warn("Can't decode BasicStroke string [" + str + "]");
			return new BasicStroke();
		}
		
		String bsWidthStr = st.nextToken();
		String bsEndCapStr = st.nextToken();
		String bsLineJoinStr = st.nextToken();
		String bsMiterLimitStr = st.nextToken();
		String bsDashArrayStr = st.nextToken();
		String bsDashPhaseStr = st.nextToken();
		
		float bsWidth = 1.0f;
		try
		{
			bsWidth = Float.parseFloat(bsWidthStr);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode BasicStroke string Width part [" + str + "]");
		}

		// Each bad part falls back on its own. End cap 0 is CAP_BUTT and line join 0 is
		// JOIN_MITER.
		int bsEndCap = 0;
		try
		{
			bsEndCap = Integer.parseInt(bsEndCapStr);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode BasicStroke string EndCap part [" + str + "]");
		}

		int bsLineJoin = 0;
		try
		{
			bsLineJoin = Integer.parseInt(bsLineJoinStr);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode BasicStroke string LineJoin part [" + str + "]");
		}

		float bsMiterLimit = 1.0f;
		try
		{
			bsMiterLimit = Float.parseFloat(bsMiterLimitStr);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode BasicStroke string MiterLimit part [" + str + "]");
		}

		float [] bsDashArray = null;
		if ("null".equalsIgnoreCase(bsDashArrayStr))
		{
			// "null" can be used if there is no DashArray
			bsDashArray = null;
		}
		else
		{
			try
			{
				// need to split values
				List<Float> list = new ArrayList<Float>();
				// Dash lengths are ';'-separated inside the fifth part, for example "4.0;2.0". ';'
				// must stay distinct from '|'.
				StringTokenizer st2 = new StringTokenizer(bsDashArrayStr, ";");		/////// special char
				while (st2.hasMoreTokens())
				{
					String t = st2.nextToken();
					list.add(new Float(t.trim()));
				}
				bsDashArray = new float[list.size()];
				int i = 0;
				for (Float f : list)
					bsDashArray[i++] = f;
			}
			catch (NumberFormatException e)
			{
				// One unparsable dash length leaves the whole array null, so the stroke is drawn
				// solid.
				logger.warn("Can't decode BasicStroke string DashArray part [" + str + "]");
			}
		}

		float bsDashPhase = 1.0f;
		try
		{
			bsDashPhase = Float.parseFloat(bsDashPhaseStr);
		}
		catch (NumberFormatException e)
		{
			logger.warn("Can't decode BasicStroke string DashPhase part [" + str + "]");
		}
		
		// BasicStroke throws IllegalArgumentException for values it rejects, such as a negative
		// width or a miter limit below 1 with JOIN_MITER; nothing here catches it.
		return new BasicStroke(bsWidth, bsEndCap, bsLineJoin, bsMiterLimit, bsDashArray, bsDashPhase);
	}
	
	public void setBasicStroke(String key, BasicStroke bs)
	{
		if (bs == null)
		{
			// a null instance is represented by an empty string
			internalSetString(key,"");
		}
		else
		{
			// order of storage is :
			// getLineWidth()|getEndCap()|getLineJoin()|getMiterLimit()|getDashArray()|getDashPhase()			
			StringBuilder sb = new StringBuilder();
			sb.append(bs.getLineWidth());
			sb.append('|');
			sb.append(bs.getEndCap());
			sb.append('|');
			sb.append(bs.getLineJoin());
			sb.append('|');
			sb.append(bs.getMiterLimit());
			sb.append('|');
			// array handling
			float [] da = bs.getDashArray();
			if (da == null)
			{
				sb.append("null");
			}
			else
			{
				for (int i = 0; i < da.length; ++i)
				{
					if (i > 0)
						sb.append(';');			///// special char
					sb.append(da[i]);
				}
			}
			sb.append('|');
			sb.append(bs.getDashPhase());

			internalSetString(key, sb.toString());
		}
	}
	
	/*
	 * Vectors can be saved as "value1.number=2"
	 * then "value1.1=first", "value1.2=second"
	 * so that "value1" is seen as a vector of 2 strings
	 * with indexes 1 and 2 (not C style 0 and 1 !)
	 */
	
	public List<Boolean> getBooleanList(String key)
	{
		// Elements are numbered from 1 to number. Any missing element throws from
		// internalGetString.
		int number = getInt(key + ".number");
		List<Boolean> result = new ArrayList<Boolean>(number);
		for (int i = 1; i <= number; ++i)
		{
			String keySuffix = "." + Integer.toString(i);
			String s = internalGetString(key + keySuffix);
			result.add(Boolean.valueOf(s));
		}
		return result;
	}
	
	public List<Color> getColorList(String key)
	{
		int number = getInt(key + ".number");
		List<Color> result = new ArrayList<Color>(number);
		for (int i = 1; i <= number; ++i)
		{
			String keySuffix = "." + Integer.toString(i);
			String s = internalGetString(key + keySuffix);
			result.add(ColorToolbox.decode(s));
		}
		return result;
	}
	
	public List<String> getStringList(String key)
	{
		int number = getInt(key + ".number");
		List<String> result = new ArrayList<String>(number);
		for (int i = 1; i <= number; ++i)
		{
			String keySuffix = "." + Integer.toString(i);
			String s = internalGetString(key + keySuffix);
			result.add(s);
		}
		return result;
	}
	
	public void setBooleanList(String key, List<Boolean> list)
	{
		// The count is written first. Readers stop at .number, so keys left above a shorter new
		// list are not read back.
		setInt(key + ".number", list.size());
		int i = 1;
		for (Boolean b : list)
		{
			setBoolean(key + "." + i, b);
			++i;
		}
	}
	
	public void setColorList(String key, List<Color> list)
	{
		setInt(key + ".number", list.size());
		int i = 1;
		for (Color c : list)
		{
			setColor(key + "." + i, c);
			++i;
		}
	}
	
	public void setStringList(String key, List<String> list)
	{
		setInt(key + ".number", list.size());
		int i = 1;
		for (String s : list)
		{
			setString(key + "." + i, s);
			++i;
		}
	}

	/*
	 * Store and restore functions for some UI elements
	 */
	
	public void storeJCheckBox(String key, JCheckBox cb)
	{
		if (cb == null) 
		{
			logger.error("storeJCheckBox : cb is null !");
			return;
		}
		setBoolean(key, cb.isSelected());
	}
	
	public void restoreJCheckBox(String key, JCheckBox cb)
	{
		if (cb == null) 
		{
			logger.error("restoreJCheckBox : cb is null !");
			return;
		}
		// The check is needed because getBoolean throws on a missing key; the box keeps its
		// current state.
		if (hasValue(key))
		{
			boolean b = getBoolean(key);
			cb.setSelected(b);
		}
		else
		{
			logger.info("JCheckBox state not restored : " + key);
		}
	}	

	public void storeJTextField(String key, JTextField tf)
	{
		if (tf == null) 
		{
			logger.error("storeJTextField : tf is null !");
			return;
		}
		setString(key, tf.getText());
	}
	
	public void restoreJTextField(String key, JTextField tf)
	{
		if (tf == null) 
		{
			logger.error("restoreJTextField : tf is null !");
			return;
		}
		if (hasValue(key))
		{
			String s = getString(key);
			tf.setText(s);
		}
		else
		{
			logger.info("JTextField text not restored : " + key);
		}
	}	

	public void storeJFileChooserState(String key, JFileChooser fc)
	{
		if (fc == null) 
		{
			logger.error("storeJFileChooserState : fc is null !");
			return;
		}
		File currentDir = fc.getCurrentDirectory();
		if (currentDir == null)
		{
			logger.error("storeJFileChooserState : current directory is null !");
			return;
		}
		// a file path
		setString(key, currentDir.getAbsolutePath());
	}

	public void restoreJFileChooserState(String key, JFileChooser fc)
	{
		if (fc == null) 
		{
			logger.error("restoreJFileChooserState : fc is null !");
			return;
		}
		if (hasValue(key))
		{
			String currentDirPath = getString(key);
			// A blank stored path means there is no directory to restore.
			if (currentDirPath == null || currentDirPath.trim().length() == 0)
				return; // no directory to restore
			File currentDir = new File(currentDirPath);
			// A directory that has since disappeared is skipped, so the chooser keeps its current
			// directory.
			if (!currentDir.exists())
			{
				logger.warn("restoreJFileChooserState : previous directory don't exist");
				return;
			}
			fc.setCurrentDirectory(currentDir);
		}
		else
		{
			logger.info("JFileChooser state not restored : " + key);
		}
	}

	public void storeJComboBoxStrings(String key, JComboBox cb)
	{
		if (cb == null) 
		{
			logger.error("storeJComboBoxStrings : cb is null !");
			return;
		}
		int number = cb.getItemCount();
		setInt(key + ".number", number);
		// also store the "selected item".selected value (but only if there is any entry)
		if (number > 0)
		{
			// Combo entries are numbered from 0, unlike the 1-based list helpers, so the two
			// formats cannot read each other's keys.
			for (int i = 0; i < cb.getItemCount(); ++i)
			{
				String keySuffix = "." + Integer.toString(i);
				setString(key + keySuffix, cb.getItemAt(i).toString());
			}
			// Written only when there are items. An empty combo leaves any earlier .selected value
			// in place.
			setString(key + ".selected", cb.getSelectedItem().toString());
		}
	}	

	public void restoreJComboBoxStrings(String key, JComboBox cb)
	{
		if (cb == null) 
		{
			logger.error("restoreJComboBoxStrings : cb is null !");
			return;
		}
		String keySuffix = ".number";
		// test for the #of entries value
		if (hasValue(key + keySuffix))
		{
			int number = getInt(key + keySuffix);
			if (number > 0)
			{
				// Items are added after the existing ones; the combo is not cleared first.
				for (int i = 0; i < number; ++i)
				{
					keySuffix = "." + Integer.toString(i);
					// skip missing entries
					if (hasValue(key + keySuffix))
					{
						String entry = getString(key + keySuffix);
						cb.addItem(entry);
					}
				}
				// also read the "selected entry"
				if (hasValue(key + ".selected"))
				{
					String selected = getString(key + ".selected");
					cb.setSelectedItem(selected);
				}
			}
		}
		else
		{
			logger.info("JComboBox strings not restored : " + key);
		}
	}
	
	public void storePathEditor(String key, PathEditor pe)
	{
		if (pe == null) 
		{
			logger.error("storePathEditor : pe is null !");
			return;
		}
		setString(key, pe.getPath());
	}
	
	public void restorePathEditor(String key, PathEditor pe)
	{
		if (pe == null) 
		{
			logger.error("restorePathEditor : pe is null !");
			return;
		}
		if (hasValue(key))
		{
			String s = getString(key);
			pe.setPath(s);
		}
		else
		{
			logger.info("PathEditor text not restored : " + key);
		}
	}	

}
