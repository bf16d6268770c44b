/*
 * Pairs a phone number with a verification token, both kept private.
 */
package com.ximalaya.xmlyeducation.pages.login.password

data class PasswordModel(private val number: String, private val token: String)
