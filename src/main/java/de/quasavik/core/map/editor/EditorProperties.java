/*
 * Keeps the editor settings as a single Properties object that is loaded from editor.properties in
 * the working directory when the instance is created, and written back only by store. If the file
 * cannot be read, the stack trace is printed and the settings start out empty.
 */
package de.quasavik.core.map.editor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

/** 
 * Dieses Singleton speichert Konfigurationsparameter als Properties
 * in der Datei editor.properties
 * 
 */
public class EditorProperties implements PropertiesIfc{
	
	private static EditorProperties instance = null;
	
	private Properties editorProperties = new Properties();
	
	/**
	 * Liefert die Singleton-Instanz der EditorProperties 
	 * 
	 * @return EditorProperties
	 */
	public static EditorProperties getInstance() {
		// The instance is created on the first call; the second check inside the class lock stops
		// two threads from each creating one.
		if (instance==null) {
			synchronized (EditorProperties.class) {
				if(instance==null){
					instance = new EditorProperties();
				}				
			}
		}
		return instance;
	}
	
	public void setProperty(String key, String value) {
		this.editorProperties.setProperty(key, value);
	}
	
	public String getProperty(String key) {
		return this.editorProperties.getProperty(key);
	}
	
	public String getProperty(String key, String defaultValue) {
		return this.editorProperties.getProperty(key, defaultValue);
	}
	
	/**
	 * Speichert die Properties in der Datei editor.properties
	 */
	public void store() {
		FileOutputStream out = null;

		try {
			out = new FileOutputStream("editor.properties");
			// The header comment written to the file is the application name followed by
			// "einstellungen".
			editorProperties.store(out, MappingEditor.APPLICATION_NAME + " einstellungen"); 
			out.close();
			// Clearing the reference after a successful close makes the finally block close the
			// stream only when writing failed.
			out = null;
		} catch (IOException e) {
			// A write failure is reported in an error dialog and not passed on to the caller.
			JOptionPane.showMessageDialog(null, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			if (out != null) {
		        try {
					out.close();
				} catch (IOException e) {
				}
		    }	
		}
	}
	
	/**
	 * Privater Konstruktor, liest die Parameter aus der Datei: editor.properties 
	 */
	private EditorProperties() {
		FileInputStream in = null;
		
		try {
			in = new FileInputStream("editor.properties");
			this.editorProperties.load(in);	
		} catch (IOException e) {
			// A missing or unreadable file leaves the properties empty, so every getProperty call
			// without a default returns null.
			e.printStackTrace();
		}
		finally {
			if (in != null) {
		        try {
					in.close();
				} catch (IOException e) {
				}
		    }	
		}
		
	}
	
}
