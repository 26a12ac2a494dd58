package org.brametro.tools.directorychooser;

import javax.swing.JTextField;

/**
 * Edits a path as text.
 *
 */
public class PathEditor extends JTextField
{
	public String getPath()
	{
		return getText();
	}
	
	public void setPath(String path)
	{
		setText(path);
	}
}
