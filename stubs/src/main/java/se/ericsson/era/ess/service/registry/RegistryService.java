/*
 * Stand-in for the registry service of the box's service platform, which can't be had here.
 * The connections hold a field of this type and never call it.
 */
package se.ericsson.era.ess.service.registry;

public interface RegistryService {
}
