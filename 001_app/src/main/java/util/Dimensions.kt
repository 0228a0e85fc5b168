package util

import android.content.res.Resources

// dp の値を画面の密度でピクセルにする（密度 3.0 なら 8 は 24）
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
