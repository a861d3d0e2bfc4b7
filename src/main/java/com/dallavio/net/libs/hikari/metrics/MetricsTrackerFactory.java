package com.dallavio.net.libs.hikari.metrics;

import com.zaxxer.hikari.metrics.IMetricsTracker;
import com.zaxxer.hikari.metrics.PoolStats;

/**
 * A factory class used to create {@link IMetricsTracker} instances.
 */
public interface MetricsTrackerFactory {
    /**
     * Create an IMetricsTracker instance.
     *
     * @param poolName the name of the pool
     * @param poolStats a PoolStats instance to use for instrumentation
     * @return an IMetricsTracker instance
     */
    IMetricsTracker create(String poolName, PoolStats poolStats);
}
