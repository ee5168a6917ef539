/*
 * Utility helpers for Swing tables and colors. One helper strips the Enter and Ctrl+P bindings
 * from a table's ancestor input map. The other lightens a color by a fixed step and by a further
 * amount that grows with how far each channel lies below the brightest one.
 */
package de.quasavik.core.map.editor.util;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class SwingUtil {

	/**
	 * Removes the Return and CTRL+P key bindings from the table's
	 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map. All other bindings are kept.
	 * 
	 * @param table
	 *            table
	 */
	public static void removeUunnecessaryActionsFromTable(JTable table) {
		KeyStroke returnKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		KeyStroke ctrlP = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
		InputMap map = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The result goes into a fresh map rather than being removed from the old one, because
		// allKeys() also returns keys bound in parent maps. Copying them flat means the two
		// excluded strokes can't come back through a parent.
		InputMap newMap = new InputMap();
		KeyStroke[] keys = map.allKeys();
		for (int i = 0; i < keys.length; i++) {
			if (!keys[i].equals(returnKey) && !keys[i].equals(ctrlP)) {
				newMap.put(keys[i], map.get(keys[i]));
			}
		}
		
		table.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, newMap);
	}

	/**
	 * Each channel gains step plus a share of step scaled by its gap to the brightest channel,
	 * then is capped at 255. For (100,150,200) with step 10, the gaps are 100, 50 and 0, giving
	 * (120,165,210).
	 */
	public static Color getBrighterColor(Color color, int step) {
		int colorVal = Math.max(color.getRed(), Math.max(color.getGreen(), color.getBlue()));
		double redF = (colorVal - color.getRed());
		double greenF = (colorVal - color.getGreen());
		double blueF = (colorVal - color.getBlue());
		double maxF = Math.max(redF, Math.max(greenF, blueF));
		// For a gray color every gap and maxF is zero, so 0/0 is NaN and the int cast yields 0.
		// Each channel then just gains step.
		int dRed = (int) (1 * redF * step / maxF);
		int dGreen = (int) (1 * greenF * step / maxF);
		int dBlue = (int) (1 * blueF * step / maxF);
		return new Color(
				Math.min(255, color.getRed() + step + dRed),
				Math.min(255, color.getGreen() + step + dGreen),
				Math.min(255, color.getBlue() + step + dBlue));
	}

}
