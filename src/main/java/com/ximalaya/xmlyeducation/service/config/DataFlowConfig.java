package com.ximalaya.xmlyeducation.service.config;

import android.os.RemoteException;

/**
 * The "localconfig" service: the stored setting that allows playing and downloading over mobile
 * data. Reads and writes may cross processes, hence RemoteException.
 */
public interface DataFlowConfig {

    boolean isDataFlowEnabled() throws RemoteException;

    void setDataFlowEnabled(boolean enabled) throws RemoteException;
}
