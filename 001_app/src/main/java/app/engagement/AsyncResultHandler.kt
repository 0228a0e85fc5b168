/*
 * Acts as a single callback whose kind number decides how four untyped slots are read. Kind 1
 * turns an API result into NotificationInfo items and asks the repository to refresh content cards
 * with a new kind 0 handler. That handler merges the earlier items, the API items and the Braze
 * cards, then reports them. Kind 2 looks up one notification for a detail view, kind 3 reports a
 * load error to the view model, and any other kind forwards an entry after setting a flag. Each
 * branch casts its slots, so a slot of the wrong type for its kind throws ClassCastException.
 */
package app.engagement

import android.os.Bundle
import api.NotificationListResponse
import com.braze.models.cards.Card
import detail.DetailOpener
import java.util.ArrayList
import jp.co.lantera.ui.viewmodel.NotificationListViewModel
import kotlin.jvm.internal.Ref
import m0.s_2
import mapper.buildCardModel
import notifications.NotificationInfo
import model.UiAction
import notificationlist.ErrorCallback
import notificationlist.ErrorEvent
import notificationlist.ResultCallback
import notificationlist.RetryAction
import util.DateUtils

/**
 * The slot names do not match their use in every kind. Kind 0 reads onError as the API items, and
 * kind 2 reads onError as the notification id, state as the group id and onSuccess as the error
 * callback.
 */
class AsyncResultHandler(
    val items: Any,
    val onError: Any,
    val state: Any,
    val onSuccess: Any,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Places the repository, the earlier items and both callbacks into the primary slots in a
     * different argument order, and fixes kind to 1.
     */
    constructor(
        state: MessageRepository,
        items: ArrayList<NotificationInfo>,
        onSuccess: ResultCallback,
        onError: ResultCallback,
    ) : this(items, onError, state, onSuccess, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any {
        when (kind) {
            0 -> {
                val brazeCards = result as List<Card>
                val repository = state as MessageRepository
                val cardItems = brazeCards.map { card -> buildCardModel(repository.context, card) }
                // The merged list keeps the incoming items first, then the API items carried in
                // onError, then the card models. For example, 2 stored items, 3 API items and 1
                // card give 6 entries.
                val combined = (items as ArrayList<NotificationInfo>) + (onError as Iterable<NotificationInfo>) + cardItems
                // The unread count covers all three sources and is passed before onSuccess gets
                // the list. With 1 of 2 stored items, 2 of 3 API items and the single card unread,
                // 4 is passed.
                repository.unreadCount.k(combined.count { !it.isRead })
                (onSuccess as ResultCallback).invoke(combined)
                return Unit
            }
            1 -> {
                val apiResult = result as Result<NotificationListResponse>
                if (apiResult.isSuccess) {
                    // getOrNull is non-null here because isSuccess was checked.
                    val payload = (apiResult.getOrNull() as NotificationListResponse).notifications
                    // A null notifications list yields an empty list instead of failing. On
                    // success the converted list rides in the onError slot of a new kind 0
                    // handler, so it reaches onSuccess only through that handler.
                    val colibriItems = if (payload != null) {
                        ArrayList<NotificationInfo>(payload.size).apply {
                            // Each publishedAt must parse with the yyyy/MM/dd HH:mm:ss pattern,
                            // since the !! throws NullPointerException when toDate returns null.
                            payload.forEach { item ->
                                add(
                                    NotificationInfo(
                                        item.id,
                                        item.title,
                                        item.body,
                                        DateUtils.toDate(item.publishedAt, "yyyy/MM/dd HH:mm:ss")!!,
                                        item.isImportant,
                                        false,
                                        item.linkUrl,
                                        item.groupId,
                                        null,
                                        null,
                                        false,
                                        isSpecial = item.categoryCode == "10",
                                        isFlagged = item.displayFlag == "1",
                                    ),
                                )
                            }
                        }
                    } else emptyList()
                    (state as MessageRepository).refreshContentCards(
                        AsyncResultHandler(items, colibriItems, state, onSuccess, 0)
                    )
                }
                // On failure nothing is refreshed and the throwable goes to onError. On success
                // exceptionOrNull is null, so only one of the two paths runs.
                apiResult.exceptionOrNull()?.let { (onError as ResultCallback).invoke(it) }
                return Unit
            }
            2 -> {
                val apiResult = result as Result<NotificationListResponse>
                if (apiResult.isSuccess) {
                    // A match needs both the id held in onError and the group id held in state.
                    // When none matches, or notifications is null, the opener receives null.
                    val target = (apiResult.getOrNull() as NotificationListResponse).notifications?.firstOrNull {
                        it.id == onError as String && it.groupId == state as String
                    }?.let { item ->
                        NotificationInfo(
                            item.id,
                            item.title,
                            item.body,
                            DateUtils.toDate(item.publishedAt, "yyyy/MM/dd HH:mm:ss")!!,
                            item.isImportant,
                            false,
                            item.linkUrl,
                            item.groupId,
                            null,
                            null,
                            false,
                        )
                    }
                    (items as DetailOpener).invoke(target)
                }
                // Failures go to onSuccess here, which this kind holds as an ErrorCallback.
                apiResult.exceptionOrNull()?.let { (onSuccess as ErrorCallback).invoke(it) }
                return Unit
            }
            3 -> {
                val throwable = result as Throwable
                val tracker = items as NotificationListViewModel
                // Loading is cleared and the refresh action runs before the error event is posted.
                // The same refresh action is also handed to RetryAction, along with the dismiss
                // action and the dialog tag.
                tracker.isLoading.k(false)
                val refresh = onError as UiAction
                refresh.invoke()
                val dismiss = onSuccess as UiAction
                val dialogTag = state as String
                tracker.errorEvent.o(
                    ErrorEvent(
                        throwable,
                        RetryAction(tracker, dialogTag, dismiss, refresh),
                    ),
                )
                return Unit
            }
            else -> {
                // The flag in items is set to true before the call on onError, so code sharing
                // that Ref sees it set even if the call throws.
                val entry = result as m0.l_2
                (items as Ref.BooleanRef).element = true
                (onError as s_2).a(
                    state as m0.C_2,
                    onSuccess as Bundle,
                    entry,
                    emptyList(),
                )
                return Unit
            }
        }
    }
}
