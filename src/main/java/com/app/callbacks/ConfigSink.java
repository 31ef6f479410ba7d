/*
 * Declares setters through which ids, item entries, a limit, a flag and a name arrive.
 */
package com.app.callbacks;

import com.app.sdk.core.ConfigItem;

public interface ConfigSink extends BaseConfigSink {

    void setIds(long[] ids);

    void setEntries(ConfigItem[] list);

    void setLimit(int limit);

    void setEnabled(boolean enabled);

    void setName(String name);
}
