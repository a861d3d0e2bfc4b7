package com.dallavio.net.libs.hikari.metrics;

/**
 * Empty tracker that inherits only the interface's own behavior.
 */
@Deprecated
public class MetricsTracker implements IMetricsTracker {
}
