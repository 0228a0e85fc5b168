/*
 * Exception with a message, used as the fallback failure by APIAccess and ImageDownloader.
 */
package jp.co.lantera.API

class APIAccessException(msg: String) : Exception(msg) {
}
