package com.ximalaya.ting.android.net.client.http.dns;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The other names a host is reached under (e.g. an IP route for a domain); certificate checks
 * accept any of them.
 */
public class HostAliasProvider {
    private static final HostAliasProvider instance = new HostAliasProvider();

    private final Map<String, Set<String>> aliases = new ConcurrentHashMap<>();

    public static HostAliasProvider getInstance() {
        return instance;
    }

    public void setAliases(String host, Set<String> names) {
        if (names == null || names.isEmpty()) {
            aliases.remove(host);
        } else {
            aliases.put(host, Collections.unmodifiableSet(new HashSet<>(names)));
        }
    }

    /**
     * Empty when the host has none.
     */
    public Set<String> getAliases(String host) {
        Set<String> names = host != null ? aliases.get(host) : null;
        return names != null ? names : Collections.<String>emptySet();
    }
}
