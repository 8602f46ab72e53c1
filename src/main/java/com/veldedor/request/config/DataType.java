package com.veldedor.request.config;

/**
 * Where the data handed to onDone came from. Nothing is cached, so it is always NETWORK_DATA.
 */
public enum DataType {
    CACHE_DATA, NETWORK_DATA
}
