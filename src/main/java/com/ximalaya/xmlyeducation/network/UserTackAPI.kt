/*
 * Retrofit service interface that NetworkConfig turns into a proxy; it declares no endpoints.
 */
package com.ximalaya.xmlyeducation.network

interface UserTackAPI {
}
