// Stands in for the storage module's IStorage interface (not served by any registry): the
// storage service hands out the DAO kept for an entity class.
package com.ximalaya.ting.android.storage;

public interface IStorage {
    <T> T getDao(Class<?> aClass);
}
