// Stand-in for the maker's unserved config library interface config.service.ConfigService: the
// app's "config" service, which fetches the remote configuration on refresh.
package com.ximalaya.ting.android.config.service;

public interface ConfigService {
    void refresh();
}
