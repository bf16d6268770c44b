// Stand-in for the maker's unserved database library interface db.DaoProvider: hands out the DAO
// of an entity class.
package com.ximalaya.ting.android.db;

public interface DaoProvider {
    <T> T getDao(Class<?> clz);
}
