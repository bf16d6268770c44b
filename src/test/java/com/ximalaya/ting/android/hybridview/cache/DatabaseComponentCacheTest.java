/*
 * Checks that DatabaseComponentCache writes a component to its database and also keeps it in
 * memory. A component parsed with config JSON is saved and read back two ways. From the same cache
 * it comes back as the same object; from a new cache instance it comes back as an equal copy with
 * the same config and page path. A component parsed with null config is refused with
 * ComponentSaveException and is not stored.
 */
package com.ximalaya.ting.android.hybridview.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.registry.parser.ComponentParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** component-cache: the database store with its memory map in front. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseComponentCacheTest {

    private Component component(String config) throws Exception {
        // Every component here has id demo and version 1.2.0; only the config text differs.
        return ComponentParser.parseComponent(new JSONObject("{\"id\":\"demo\",\"version\":\"1.2.0\"}"), config);
    }

    @Test
    public void savedComponentIsReadBackFromMemoryAndDatabase() throws Exception {
        String config = "{\"dir\":\"/tmp/demo\",\"pages\":[{\"id\":\"home\",\"path\":\"index.html\"}]}";
        Component comp = component(config);
        DatabaseComponentCache cache = new DatabaseComponentCache(RuntimeEnvironment.getApplication());

        assertTrue(cache.saveComponent(comp));
        // The first cache returns the very instance it saved.
        assertSame(comp, cache.getComponent("demo"));

        // A separate cache instance is used so the read is expected to come from the database
        // rather than the first cache's memory.
        Component read = new DatabaseComponentCache(RuntimeEnvironment.getApplication()).getComponent("demo");
        assertEquals(comp, read);
        assertEquals(config, read.getConfigJson());
        assertEquals("/tmp/demo/index.html", read.getPage("home").getPath().substring("file://".length()));
    }

    @Test
    public void componentNotYetInstalledIsNotStored() throws Exception {
        DatabaseComponentCache cache = new DatabaseComponentCache(RuntimeEnvironment.getApplication());
        try {
            // A null config means the component was not installed, so the save must throw instead
            // of returning.
            cache.saveComponent(component(null));
            throw new AssertionError("saved without config");
        } catch (ComponentSaveException expected) {
        }
        assertNull(cache.getComponent("demo"));
    }
}
