package app.image

import app.util.AppUtils
import jp.co.lantera.common.EnvironmentSetting
import unnamed.ENVIRONMENT

/**
 * ビルドの種類：本番環境（ENVIRONMENT が RELEASE）なら PROD、ほかは DEV。
 */
enum class BuildType { DEV, PROD }

val AppUtils.buildType: BuildType
    get() = if (ENVIRONMENT == EnvironmentSetting.RELEASE) BuildType.PROD else BuildType.DEV
