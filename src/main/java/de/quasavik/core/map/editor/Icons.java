/*
 * Holds the editor's shared icons as constants, all loaded through IconFactory when the class is
 * first initialised, so every user gets the same cached instance for a given image name.
 */
package de.quasavik.core.map.editor;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Enthält die Icon-Resourcen
 */
public class Icons {
	/**
	 * Declared as ImageIcon rather than Icon, so callers can use ImageIcon methods on it.
	 */
	public static final ImageIcon ICON_MAPPER = IconFactory.getIcon("mapper.gif");
	
	public static final Icon ICON_SURVEY = IconFactory.getIcon("survey.gif");
	/**
	 * The same object as ICON_SURVEY; SDF meta nodes and survey nodes look alike.
	 */
	public static final Icon ICON_SDFMETA = ICON_SURVEY;
	public static final Icon ICON_HELPFEATURE = IconFactory.getIcon("helpfeature.gif");
	public static final Icon ICON_SELECTOR = IconFactory.getIcon("selector.gif");
	public static final Icon ICON_SET = IconFactory.getIcon("set.gif");
	public static final Icon ICON_MMGR = IconFactory.getIcon("mmgr.gif");
	public static final Icon ICON_MM = IconFactory.getIcon("mm.gif");
	public static final Icon ICON_MAPPING = IconFactory.getIcon("mapping.gif");
	public static final Icon ICON_META_MAPPING = IconFactory.getIcon("metamapping.gif");
	
	public static final Icon ICON_TABLE_PREVIEW = IconFactory.getIcon("tableprev.gif");
        
	public static final Icon ICON_OPEN = IconFactory.getIcon("open.gif");

	public static final Icon ICON_CSV_TEMPLATE = IconFactory.getIcon("csv_template.gif");

        public static final Icon ICON_CLOSE = IconFactory.getIcon("close.gif");

}
