/*
 * Central interface that routes commands to features by feature id. It also stores and looks up
 * scenes keyed by a scene set name and an interceptor id, and exposes shared executors and events.
 * It reports each feature's enabled state, status and permissions, and takes activation either
 * from a JSON string or from an API key.
 */
package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.hub.executors.InhanceExecutors;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

public interface IHub
{
	IHub initialise();

	boolean exec(String featureId, String command, Object data);

	IHub setScene(String sceneSetName, String interceptorId, IPlay operation);

	Play getScene(String sceneSetName, String interceptorId);

	InhanceExecutors executors();

	IEvents events();

	boolean launch(String... args);

	void goHome();

	boolean isFeatureEnabled(String featureId);

	String getFeatureStatus(String featureId);

	UserPermission[] getFeaturePermissions(String feature);
	
	boolean isActivated();

	void activate(String json);
	
	void activateApiKey(String apiKey);
}
