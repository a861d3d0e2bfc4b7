/*
 * Deprecated empty tracker; all of its behavior comes from IMetricsTracker's default methods.
 */
package com.dallavio.net.libs.hikari.metrics;

import com.zaxxer.hikari.metrics.IMetricsTracker;

@Deprecated
public class MetricsTracker implements IMetricsTracker {
}
