package com.app.callbacks;

/**
 * Common base type of the configuration sinks; the setters are declared by ConfigSink.
 */
public interface BaseConfigSink {
}
