/*
 * Support email and privacy-policy values, filled from string resources by SelvolioApplication.
 */
package com.selvolio.android.data.resources

data class GetHelpLinks(val supportEmail: String, val privacyPolicy: String)
