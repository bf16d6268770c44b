package com.ximalaya.ting.android.clean.listener;

/**
 * The cache cleaner's listener; the same contract as RepositoryListener.
 */
public interface CleanListener extends RepositoryListener {
}
