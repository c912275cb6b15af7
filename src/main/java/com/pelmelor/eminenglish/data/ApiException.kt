/*
 * An exception that carries only a message string, with no cause or status code.
 */
package com.pelmelor.eminenglish.data

class ApiException(message: String) : Exception(message)
