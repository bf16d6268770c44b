// Stand-in for the maker's unserved storage library interface storage.IStorage: the app's
// "storage" service, handing out the DAO of an entity class.
package com.ximalaya.ting.android.storage;

public interface IStorage {
    <T> T get(Class<?> aClass);
}
