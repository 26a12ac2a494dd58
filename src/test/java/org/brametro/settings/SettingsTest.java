/*
 * Exercises Settings joined to a SettingsHandler on a temporary file. Typed values and lists
 * written by save() are read back by a second Settings on the same file, and listeners hear only
 * real changes. A missing key and an uninitialised Settings throw, while malformed font and stroke
 * texts fall back to defaults. Swing widget states go through store and restore. A Settings is
 * given its handler by initialize() before any read or write.
 */
package org.brametro.settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import junit.framework.TestCase;

import org.brametro.tools.directorychooser.PathEditor;

/**
 * Settings joined to a SettingsHandler on a file, as an application joins them.
 *
 */
public class SettingsTest extends TestCase
{
	private File file;
	private Settings settings;
	
	protected void setUp() throws Exception
	{
		super.setUp();
		// createTempFile only provides a unique name; deleting the file at once makes the first
		// handler start with no file and so with no values.
		file = File.createTempFile("settings", ".properties");
		file.delete();
		settings = load();
	}
	
	protected void tearDown() throws Exception
	{
		file.delete();
		super.tearDown();
	}
	
	/**
	 * A new Settings and handler on the same file, so a load() after save() sees only what reached
	 * the file.
	 */
	private Settings load()
	{
		Settings s = new Settings();
		s.initialize(new SettingsHandler(file));
		return s;
	}
	
	public void testTypedValuesAndListsSurviveSaveAndReload()
	{
		// Cap, join, miter limit, dash array and phase all differ from the defaults, so equality
		// after reload shows that every stroke field survives.
		BasicStroke dashed = new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 10.0f, new float[] { 4.0f, 2.0f }, 1.0f);
		// '=' and ':' are separators in the properties format; Properties.store escapes them, so
		// the value comes back whole.
		settings.setString("name", "a = b : c");
		settings.setBoolean("enabled", true);
		settings.setInt("count", -42);
		settings.setDouble("ratio", 0.125);
		settings.setEnum("unit", TimeUnit.SECONDS);
		settings.setColor("color", new Color(10, 20, 30, 40));
		settings.setFont("font", new Font("Serif", Font.BOLD, 14));
		settings.setBasicStroke("stroke", dashed);
		// A null stroke is stored and read back as null.
		settings.setBasicStroke("noStroke", null);
		settings.setStringList("strings", Arrays.asList("one", "two"));
		settings.setBooleanList("booleans", Arrays.asList(true, false));
		// Color.red is opaque while the second colour has alpha 4, so the lists also check that
		// alpha survives.
		settings.setColorList("colors", Arrays.asList(Color.red, new Color(1, 2, 3, 4)));
		settings.save();
		
		Settings reloaded = load();
		assertEquals("a = b : c", reloaded.getString("name"));
		assertTrue(reloaded.getBoolean("enabled"));
		assertEquals(-42, reloaded.getInt("count"));
		assertEquals(0.125, reloaded.getDouble("ratio"));
		assertEquals(TimeUnit.SECONDS, reloaded.getEnum("unit", TimeUnit.class));
		assertEquals(new Color(10, 20, 30, 40), reloaded.getColor("color"));
		assertEquals(new Font("Serif", Font.BOLD, 14), reloaded.getFont("font"));
		assertEquals(dashed, reloaded.getBasicStroke("stroke"));
		assertNull(reloaded.getBasicStroke("noStroke"));
		assertEquals(Arrays.asList("one", "two"), reloaded.getStringList("strings"));
		assertEquals(Arrays.asList(true, false), reloaded.getBooleanList("booleans"));
		assertEquals(Arrays.asList(Color.red, new Color(1, 2, 3, 4)), reloaded.getColorList("colors"));
	}
	
	public void testListenerHearsChangesOfExistingKeysOnly()
	{
		final List<String> heard = new ArrayList<String>();
		SettingsListener listener = new SettingsListener()
		{
			public void onSettingsChanged(String key)
			{
				heard.add(key);
			}
		};
		settings.addSettingsListener(listener);
		
		// The first setInt creates the key, which is not a change to an existing key, and the
		// second sets the same value, so neither is heard; only the change from 1 to 2 is
		// reported.
		settings.setInt("count", 1);
		settings.setInt("count", 1);
		assertTrue(heard.isEmpty());
		settings.setInt("count", 2);
		assertEquals(Arrays.asList("count"), heard);
		
		settings.removeSettingsListener(listener);
		// Once the listener is removed, further changes reach no one.
		settings.setInt("count", 3);
		assertEquals(Arrays.asList("count"), heard);
	}
	
	public void testListenerMayWaitOnAnotherThreadAddingAListener() throws Exception
	{
		final boolean[] added = new boolean[1];
		final SettingsListener other = key -> {};
		SettingsListener listener = new SettingsListener()
		{
			public void onSettingsChanged(String key)
			{
				// The listener, called during setInt, adds another listener from a second thread
				// and waits up to 5 seconds; if notification held a lock that addSettingsListener
				// also needs, the join would time out and added[0] would stay false.
				Thread adder = new Thread(() -> settings.addSettingsListener(other));
				adder.start();
				try
				{
					adder.join(5000);
				}
				catch (InterruptedException e)
				{
					throw new RuntimeException(e);
				}
				added[0] = !adder.isAlive();
			}
		};
		settings.addSettingsListener(listener);
		// The first setInt only creates the key and notifies no one, so the second one calls the
		// listener.
		settings.setInt("count", 1);
		settings.setInt("count", 2);
		assertTrue(added[0]);
		settings.removeSettingsListener(listener);
	}
	
	public void testMissingKeyAndUninitialisedSettingsThrow()
	{
		try
		{
			settings.getInt("missing");
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("No value for missing in settings", e.getMessage());
		}
		try
		{
			// A Settings never given a handler rejects even a write.
			new Settings().setString("key", "value");
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("Settings not initialized !", e.getMessage());
		}
	}
	
	public void testMalformedFontAndStrokeFallBack()
	{
		// With two parts the whole default Dialog, plain, 12 comes back; with three parts the name
		// Serif is kept and the unreadable style and size fall back to plain and 12.
		settings.setString("font", "Serif|1");
		assertEquals(new Font("Dialog", Font.PLAIN, 12), settings.getFont("font"));
		settings.setString("font", "Serif|bold|big");
		assertEquals(new Font("Serif", Font.PLAIN, 12), settings.getFont("font"));
		
		// Three parts give the default BasicStroke; in the six-part form the dash list "4.0;dash"
		// holds an unreadable entry, so the dash array becomes null while width, cap, join, miter
		// limit and phase are kept.
		settings.setString("stroke", "2.0|1|0");
		assertEquals(new BasicStroke(), settings.getBasicStroke("stroke"));
		settings.setString("stroke", "2.0|1|0|10.0|4.0;dash|0.0");
		assertEquals(new BasicStroke(2.0f, 1, 0, 10.0f, null, 0.0f), settings.getBasicStroke("stroke"));
	}
	
	public void testWidgetsAreStoredAndRestored() throws Exception
	{
		File dir = Files.createTempDirectory("settings").toFile();
		JCheckBox checkBox = new JCheckBox();
		checkBox.setSelected(true);
		JTextField textField = new JTextField("text");
		JComboBox<String> comboBox = new JComboBox<String>(new String[] { "a", "b", "c" });
		comboBox.setSelectedItem("b");
		JFileChooser fileChooser = new JFileChooser(dir);
		PathEditor pathEditor = new PathEditor();
		pathEditor.setPath("/some/path");
		
		settings.storeJCheckBox("checkBox", checkBox);
		settings.storeJTextField("textField", textField);
		settings.storeJComboBoxStrings("comboBox", comboBox);
		settings.storeJFileChooserState("fileChooser", fileChooser);
		settings.storePathEditor("pathEditor", pathEditor);
		// "missingDir" names a directory that does not exist; restoring it leaves the chooser
		// where it was, as the check below shows.
		settings.setString("missingDir", new File(dir, "missing").getPath());
		
		JCheckBox checkBox2 = new JCheckBox();
		JTextField textField2 = new JTextField();
		JComboBox<String> comboBox2 = new JComboBox<String>();
		JFileChooser fileChooser2 = new JFileChooser();
		// The default current directory of a fresh chooser, kept to compare after restoring the
		// missing directory.
		File home = fileChooser2.getCurrentDirectory();
		PathEditor pathEditor2 = new PathEditor();
		settings.restoreJCheckBox("checkBox", checkBox2);
		settings.restoreJTextField("textField", textField2);
		// comboBox2 starts empty, so restoring must bring back all three items and the selection.
		settings.restoreJComboBoxStrings("comboBox", comboBox2);
		settings.restoreJFileChooserState("missingDir", fileChooser2);
		assertEquals(home, fileChooser2.getCurrentDirectory());
		settings.restoreJFileChooserState("fileChooser", fileChooser2);
		settings.restorePathEditor("pathEditor", pathEditor2);
		
		assertTrue(checkBox2.isSelected());
		assertEquals("text", textField2.getText());
		assertEquals(3, comboBox2.getItemCount());
		assertEquals("c", comboBox2.getItemAt(2));
		assertEquals("b", comboBox2.getSelectedItem());
		// Compared as canonical files so that different path forms of the same directory still
		// match.
		assertEquals(dir.getCanonicalFile(), fileChooser2.getCurrentDirectory().getCanonicalFile());
		assertEquals("/some/path", pathEditor2.getPath());
		dir.delete();
	}
}
