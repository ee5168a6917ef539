/*
 * Supplies SDF meta resources by id, signalling absence with NoResourceFoundException.
 */
package de.quasavik.core.resource;

public interface SDFMetaResourceProvider {
	
	SDFMetaResource getSDFMetaResource(String resourceId) throws NoResourceFoundException;
}
