package org.brametro.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SettingsHandler is the settings repository : it keeps the values as
 * strings in a java.util.Properties file, read when the handler is created
 * (if the file exists) and written by save().
 *
 */
public class SettingsHandler
{
	private static final Logger logger = Logger.getLogger(SettingsHandler.class);
	
	private final File file;
	private final Properties properties = new Properties();
	
	/**
	 * @param file the properties file holding the settings
	 */
	public SettingsHandler(File file)
	{
		this.file = file;
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				logger.error("Can't read settings file " + file, e);
			}
		}
	}
	
	public boolean hasValue(String key)
	{
		return properties.containsKey(key);
	}
	
	/**
	 * @return the value, or null when the key is absent
	 */
	public String getString(String key)
	{
		return properties.getProperty(key);
	}
	
	public void setString(String key, String value)
	{
		properties.setProperty(key, value);
	}
	
	/**
	 * Write the settings to the file.
	 */
	public void save()
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, null);
		}
		catch (IOException e)
		{
			logger.error("Can't write settings file " + file, e);
		}
	}
}
