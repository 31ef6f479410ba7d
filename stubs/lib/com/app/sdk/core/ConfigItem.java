// Stands in for the app SDK's configuration entry type (com.app.sdk.core.ConfigItem), the element type of
// ConfigSink.setEntries; no member of it is used.
package com.app.sdk.core;

public class ConfigItem {
}
