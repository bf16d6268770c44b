/*
 * Empty open base for the model a BaseDiscoverPresenter holds.
 */
package com.ximalaya.xmlyeducation.pages.discover.basekt

open class BaseDiscoverModel
