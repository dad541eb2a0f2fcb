/*
 * Combines IPage, IScene and IRequirement with a lifecycle, an id, an enabled flag, and
 * string-driven command and launch entry points.
 */
package com.fenvilix.framework.hub.interfaces;

public interface IFeature extends IPage, IScene, IRequirement
{
	void initialise();

	void shutDown();

	String getFeatureId();

	boolean enabled();

	boolean exec(String command, Object data);

	boolean launch(String... args);
}
