package jp.co.lantera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import unnamed.ENVIRONMENT

/**
 * メンテナンス中画面
 */
class MaintenanceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)

        // 詳細はユーザーサポートサイトで確認する
        findViewById<Button>(R.id.detailButton).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ENVIRONMENT.getSupportUrl())))
        }
    }
}
