/*
 * Exception signalling a request to a host missing from the plugin's declared network list.
 */
package com.garmetix.plugin.api

class NetworkNotAllowedException(url: String) :
    SecurityException("Not declared in plugin.json network: $url")
