package com.pelletix.net.api;

import com.pelletix.net.model.RecallResult;

/**
 * Interface for data sources
 */
public interface DataSource {
    /**
     * Returns the fetched result, or null when there is none, as JsonApiClient does on failure.
     */
    public RecallResult fetch();

}
