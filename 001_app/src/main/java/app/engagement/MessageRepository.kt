package app.engagement

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.api.model.CategoryNotification
import com.braze.Braze
import com.braze.models.cards.Card
import jp.quavalor.popinfo.sdk.PopinfoUtils
import kotlin.jvm.internal.Ref

/**
 * お知らせのリポジトリ（未読数、ホームに出すお知らせ、コンテンツカード、Popinfo の既読）.
 */
class MessageRepository(val context: Context) {
    // 未読のお知らせの数
    val unreadCountLive = MutableLiveData(0)

    // ホームに表示するお知らせ（ないときは null）
    val notification = MutableLiveData<CategoryNotification?>()

    /**
     * コンテンツカードを更新し、最初の更新で cardId のカード（useApiId なら extras の api_id で探す）を
     * completion に渡す。見つからなければ null.
     */
    fun loadPushMessage(cardId: String, useApiId: Boolean, completion: (Card?) -> Unit) {
        val braze = Braze.getInstance(context)
        braze.subscribeToContentCardsUpdates(CardMatchSubscriber(Ref.BooleanRef(), completion, useApiId, cardId))
        braze.requestContentCardsRefresh()
    }

    // Popinfo のメッセージを既読にする
    fun updateReadFlag(id: Long) {
        PopinfoUtils.updateReadFlag(context, id)
    }

    /**
     * カテゴリーの表示優先順位（値が小さいほど優先）。車検はまとめて "shaken" で渡される.
     */
    fun categoryPriority(category: String): Int {
        return when (category) {
            "shaken" -> 0
            "" -> 2
            else -> 1
        }
    }

    companion object {
        // 車検のお知らせのカテゴリー
        val shakenCategories: Set<String> = setOf("shaken_remind", "shaken_complete", "shaken_schedule", "shaken_thanks")
    }
}
