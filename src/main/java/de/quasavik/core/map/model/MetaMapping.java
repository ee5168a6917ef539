package de.quasavik.core.map.model;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.editor.Icons;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse stellt ein Detailmapping bereit, welches auf Grundlage eines Metadatenmappings generiert wurde.
 * 
 *
 */
public class MetaMapping extends BindingImpl implements BindingGroup {
	
	private String name;
	private String customName;
	private FieldSetBinding documentBinding;
	private FieldSetBinding messageBinding;
	private Date creationDate;

	/**
	 * Konstruiert ein neues nicht benanntes MetaMapping für die übergeben SDF-Meta-Ressource mit der Id.
	 * 
	 * @param sdfMetaResourceId Die Id der zugrundeliegenden SDFMetaRessource
	 */
	public MetaMapping(String sdfMetaResourceId) {
		// The name stays null until setName is called.
		this(sdfMetaResourceId, null);
	}
	
	/**
	 * Konstruiert ein neues benanntes MetaMapping für die übergebene SDF-Meta-Ressource mit der Id, dem Namen und
	 * dem aktuellen Zeitstempel als Erzeugungsdatum.
	 * 
	 * @param sdfMetaResourceId Die Id der zugrundeliegenden SDFMetaRessource
	 * @param name
	 * 
	 * @see #getName()
	 */
	public MetaMapping(String sdfMetaResourceId, String name) {
		super(sdfMetaResourceId);
		this.name = name;
		setIcon(Icons.ICON_SDFMETA);
		this.creationDate = new Date();
	}
	
	/**
	 * This returns the plain name, not customName.
	 */
	public String getPrettyName() {
		return getName();
	}
	
	/**
	 * Liefert den Namen des Detailmappings.
	 * 
	 * @return Der Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setzt den Namen des Detailmappings. 
	 * 
	 * @param name Der Name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Liefert den benutzerdefinierten Namen des Detailmappings.
	 * 
	 * @return Der benutzerdefinierte Name.
	 */
	public String getCustomName() {
		return customName;
	}

	/**
	 * Setzt den benutzerdefinierten Namen des Detailmappings.
	 * 
	 * @param customName Der benutzerdefinierte Name.
	 */
	public void setCustomName(String customName) {
		this.customName = customName;
	}

	/**
	 * Liefert das Erzeugungsdatum des Detailmappings.
	 *  
	 * @return Das Erzeugungsdatum.
	 */
	public Date getCreationDate() {
		// When the date is null, the current time is stored, so later calls return that same date.
		if (creationDate == null) {
			creationDate = new Date();
		}
		return creationDate;
	}

	/**
	 * Setzt das Erzeugungsdatum des Detailmappings.
	 * 
	 * @param creationDate Das Erzeugungsdatum
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Liefert die Bindung für die Dokument-Ebene.
	 * 
	 * @return Die Dokumentebene-Bindung.
	 * 
	 * @see MetaMappingBuilder#DOCUMENT_FIELD_SET_NAME
	 */
	public FieldSetBinding getDocumentBinding() {
		return documentBinding;
	}

	/**
	 * Setzt die Bindung für die Dokument-Ebene.
	 * @param documentBinding Die Dokumentebene-Bindung
	 */
	public void setDocumentBinding(FieldSetBinding documentBinding) {
		// The binding must not be null, because its parent is set to this mapping right after.
		this.documentBinding = documentBinding;
		this.documentBinding.setParent(this);
	}

	/**
	 * Liefert die Bindung für die Nachrichten-Ebene.
	 * 
	 * @return Die Nachrichtenebene-Bindung.
	 * 
	 * @see MetaMappingBuilder#MESSAGE_FIELD_SET_NAME
	 */
	public FieldSetBinding getMessageBinding() {
		return messageBinding;
	}

	/**
	 * Setzt die Bindung für die Nachrichtenebene.
	 * 
	 * @param messageBinding Die Nachrichtenebene-Bindung.
	 */
	public void setMessageBinding(FieldSetBinding messageBinding) {
		this.messageBinding = messageBinding;
		this.messageBinding.setParent(this);
	}
	
	// BindingGroup-Schnittstelle
	
	/* (non-Javadoc)
	 * @see de.quasavik.core.map.BindingGroup#addBinding(de.quasavik.core.map.Binding)
	 */
	public void addBinding(Binding binding) {
		// This group always has exactly two children, set only through setDocumentBinding and
		// setMessageBinding.
		throw new UnsupportedOperationException("addBinding() wird nicht unterstützt.");
	}
	
	/* (non-Javadoc)
	 * @see de.quasavik.core.map.BindingGroup#getBinding(int)
	 */
	public Binding getBinding(int index) {
		// Index 0 gives the document binding, and every other index gives the message binding (for
		// example 1, -1 or 7).
		return index == 0 ? documentBinding : messageBinding;
	}
	
	/* (non-Javadoc)
	 * @see de.quasavik.core.map.BindingGroup#getBindings()
	 */
	public Iterator getBindings() {
		// Entries are null while the corresponding binding is unset.
		List list = new ArrayList(2);
		list.add(documentBinding);
		list.add(messageBinding);
		return list.iterator();
	}
	
	/* (non-Javadoc)
	 * @see de.quasavik.core.map.BindingGroup#getBindingsCount()
	 */
	public int getBindingsCount() {
		// This is always 2, even before either binding is set.
		return 2;
	}
}
