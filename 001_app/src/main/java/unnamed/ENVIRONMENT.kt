package unnamed

import jp.co.lantera.common.EnvironmentSetting

/**
 * ビルドの環境（BuildConfig.BUILD_TYPE = "release" → 本番環境）
 */
val ENVIRONMENT = EnvironmentSetting.RELEASE
