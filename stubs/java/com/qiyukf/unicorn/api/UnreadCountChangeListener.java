// Plain stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api), which no registry
// serves: told the number of unread service messages; never called here, as no message arrives.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
