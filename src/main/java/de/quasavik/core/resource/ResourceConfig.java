/*
 * Holds settings for resource management: directories, auto-update flags, a client and the two
 * storages for survey and SDF meta resources. Each storage is created from its directory on first
 * request and then cached. Changing the directory discards the cached storage, so the next request
 * builds one for the new path. An injected storage is returned as it is until the directory
 * changes.
 */
package de.quasavik.core.resource;

import de.quasavik.core.connect.Client;
import de.quasavik.core.resource.util.SDFFileSystemResourceStorage;
import de.quasavik.core.resource.util.SDFMetaFileSystemResourceStorage;

import java.io.File;

/**
 * Klasse zur Konfiguration des Ressourcen-Managements.
 * 
 *
 */
public class ResourceConfig {
	
	/**
	 * Property keys for these settings; this class only defines them and does not read them.
	 */
	public static final String PROP_SURVEY_AUTO_UPDATE = "resourceconfig.survey.autoupdate";
	public static final String PROP_SURVEY_DIR = "resourceconfig.survey.dir";
	public static final String PROP_SDFMETA_AUTO_UPDATE = "resourceconfig.sdfmeta.autoupdate";
	public static final String PROP_SDFMETA_DIR = "resourceconfig.sdfmeta.dir";

    /**
     * Used when the configured directory is null or blank.
     */
    private static final String DEFAULT_SURVEY_DIR = "res/sdf/";
	private static final String DEFAULT_SDFMETA_DIR = "res/sdfmeta/";

	// Flag, ob Ressourcen nur auf Existenz (false) oder aktuelle Version (true) überpfüft werden sollen
	private boolean surveyAutoUpdate;
	// gleichnamiges Flag für die SDF-Meta-Ressourcen
	private boolean sdfMetaAutoUpdate;
	
    // das Surv/SDFMetaRessourcen-Verzeichnis
    private String surveyDir;
	private String sdfMetaDir;
    //	der Speicher für die Erhebungsbschreibungsressourcen, welcher gekapselt wird
    private ResourceStorage surveyResourceStorage;
	// der Speicher für die Meta-Sdf-Ressourcen
	private ResourceStorage sdfMetaResourceStorage;
	
	private Client client;
	
	public String getSurveyDir() {
		return surveyDir;
	}
	
	public String getSdfMetaDir() {
		return sdfMetaDir;
	}
	
	/**
	 * Clearing the cache here means that even a storage set through setSurveyResourceStorage is
	 * dropped.
	 */
	public void setSurveyDir(String surveyDir) {
		this.surveyDir = surveyDir;
		// Setzt man surveyDir auf einen anderen Wert, dann resetten
		this.surveyResourceStorage = null;
	}
	
	public void setSdfMetaDir(String sdfMetaDir) {
		this.sdfMetaDir = sdfMetaDir;
		this.sdfMetaResourceStorage = null;
	}
	
	public ResourceStorage getSurveyResourceStorage() throws ResourceStorageException {
		ResourceStorage storage = null;
		if (this.surveyResourceStorage != null) {
			storage = this.surveyResourceStorage;
		}
		if (storage == null) {
            String surveyDir = getSurveyDir();
            // Whitespace-only values count as unset, so "  " resolves to res/sdf/.
            if (surveyDir == null || surveyDir.trim().length() == 0) {
                surveyDir = DEFAULT_SURVEY_DIR;
            }
			// If construction fails, nothing is cached and the next call tries again.
			storage = new SDFFileSystemResourceStorage(new File(surveyDir));
            this.surveyResourceStorage = storage;
		}
		return storage;		
	}
	
	public ResourceStorage getSdfMetaResourceStorage() throws ResourceStorageException {
		ResourceStorage storage = null;
		if (this.sdfMetaResourceStorage != null) {
			storage = this.sdfMetaResourceStorage;
		}
		if (storage == null) {
			String sdfMetaDir = getSdfMetaDir();
			// Same fallback as for surveys, here to res/sdfmeta/.
			if (sdfMetaDir == null || sdfMetaDir.trim().length() == 0) {
				sdfMetaDir = DEFAULT_SDFMETA_DIR;
			}
			storage = new SDFMetaFileSystemResourceStorage(new File(sdfMetaDir));
			this.sdfMetaResourceStorage = storage;
		}
		return storage;		
	}

	public void setSurveyResourceStorage(ResourceStorage storage) {
		this.surveyResourceStorage = storage;
	}

	public void setSdfMetaResourceStorage(ResourceStorage storage) {
		this.sdfMetaResourceStorage = storage;
	}
	
	/**
	 * Only stored here; acting on them is up to callers.
	 */
	public boolean isSurveyAutoUpdate() {
		return this.surveyAutoUpdate;
	}

	public boolean isSdfMetaAutoUpdate() {
		return this.sdfMetaAutoUpdate;
	}
	
	public void setSurveyAutoUpdate(boolean surveyAutoUpdate) {
		this.surveyAutoUpdate = surveyAutoUpdate;
	}

	public void setSdfMetaAutoUpdate(boolean sdfMetaAutoUpdate) {
		this.sdfMetaAutoUpdate = sdfMetaAutoUpdate;
	}

	/**
	 * The client is held for callers and is not used by the storages built here.
	 */
	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}
	
}
