package com.fenvilix.framework.hub.events.event;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

/**
 * ConfigEvent - carries the device configuration, keyed by component
 */
public interface IConfigEvent extends ITypeEvent<Map<String, ComponentDTO>>, Events.IBackgroundEvent
{}
