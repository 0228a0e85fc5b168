/*
 * Writes debug log lines only when ENVIRONMENT is DEBUG or STG; in every other build the message
 * is silently dropped.
 */
package jp.co.lantera.common

import android.util.Log
import unnamed.ENVIRONMENT

class TestLog {

    companion object {
        fun d(tag: String = "TestLog", message: String) {
            // デバッグ用
            if (ENVIRONMENT == EnvironmentSetting.DEBUG || ENVIRONMENT == EnvironmentSetting.STG) {
                Log.d(tag, message)
            }
        }
    }
}
