/*
 * An Exception subclass that adds nothing beyond its message.
 */
package com.evlelio.aaaai.data

class ApiException(message: String) : Exception(message)
