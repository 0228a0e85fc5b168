package app.mainthread

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

abstract class AsyncMainHandler {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null

        // Looks up Handler.createAsync reflectively so no vsync barrier delays the messages
        @JvmStatic
        fun createAsyncHandler(looper: Looper): Handler {
            // createAsync is static, so invoke gets a null receiver; if the method is absent,
            // getDeclaredMethod throws NoSuchMethodException to the caller.
            val handler = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper)
            return handler as Handler
        }

        init {
            // A failure while building the main-thread context is swallowed
            runCatching { createAsyncHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
        }
    }
}
