/*
 * Loads, reads and marks notifications for the list screen. Each method sets loading and then
 * hands the work to a request or the Popinfo SDK, with callbacks bound to this view model that
 * take the result on. updateAllMessages and loadMessageByType build on loadMessages to report a
 * count. loadDetail chooses where a single notification comes from by type: 1 from the local
 * Popinfo store, 3 and 4 from the repository's push messages, 2 from an HTTP list request, and any
 * other type gives null.
 */
package jp.co.lantera.ui.viewmodel

import app.api.HttpMethod
import app.core.DataHolder
import app.engagement.AppPreferences
import callbacks.NotificationErrorCallback
import app.engagement.MessageRepository
import app.engagement.SsRepository
import app.home3.NotificationResultCallback
import app.util.AppUtils
import app.mainthread.ActionLambda as ResultCallback
import handlers.ResponseCallback
import jp.quavalor.popinfo.sdk.PopinfoUtils
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import listeners.SuccessCallback
import app.api.model.NotificationSource as MessageSource
import jp.co.lantera.Notification.NotificationInfomation as NotificationInfo
import notifications.NotificationListAction
import notifications.NotificationListCallback
import repository.MessageLoadCallback
import repository.NotificationCallback
import app.api.NotificationAllReadApiConfig as ReadMessageRequest
import java.util.Date
import unnamed.ENVIRONMENT

class NotificationListViewModel(
    val notificationRepository: MessageRepository,
    apiAccessRepository: SsRepository,
) : BaseViewModel(apiAccessRepository) {
    /**
     * Sends ReadMessageRequest for messageId; onSuccess is handed to both the success and the
     * error callback, and ResponseCallback decides which of them runs.
     */
    fun updateMessageState(
        messageId: String?, onSuccess: NotificationListAction, onError: NotificationListAction,
    ) {
        loading.value = true
        val successCallback = SuccessCallback(this, 14, onSuccess)
        val errorCallback = NotificationCallback(this, onError, messageId, onSuccess, 3)
        val repository = notificationRepository
        AppUtils.execute(
            ReadMessageRequest(messageId),
            ResponseCallback(repository, successCallback, errorCallback, 1)
        )
    }

    fun loadMessages(onSuccess: NotificationListCallback) {
        loading.value = true
        val successCallback = NotificationResultCallback(this, onSuccess, 0)
        val errorCallback = NotificationResultCallback(this, onSuccess, 1)
        val repository = notificationRepository
        val loadCallback = MessageLoadCallback(repository, successCallback, errorCallback, 0)
        // Popinfo reports through loadCallback, which holds the success and error callbacks built
        // from the same onSuccess.
        PopinfoUtilsAsync.updateMessages(repository.context, loadCallback)
    }

    /**
     * お知らせを読み直し、読み込んだお知らせの数を onUpdated に渡す.
     */
    fun updateAllMessages(onUpdated: (Int) -> Unit) {
        // The cast throws ClassCastException if the loaded result is not a List; an empty list
        // reports 0.
        loadMessages { messages -> onUpdated((messages as List<*>).size) }
    }

    /**
     * 種類 type のお知らせ id（店舗 sscd）を読み込んでから、お知らせを読み直してその数を onLoaded に渡す.
     */
    fun loadMessageByType(type: Int, id: String, sscd: String?, onLoaded: (Int) -> Unit) {
        // The list is reloaded only inside loadDetail's callback, so onLoaded gets the count after
        // the detail load has finished, whatever its result.
        loadDetail(type, id, sscd) { updateAllMessages(onLoaded) }
    }

    fun loadDetail(type: Int, id: String, title: String?, onResult: NotificationListCallback) {
        loading.value = true
        val resultCallback = ResultCallback(this, 14, onResult)
        val errorCallback = NotificationErrorCallback(this, type, id, title, onResult)
        val repository = notificationRepository
        val source = MessageSource.FANSHIP
        // Reads the message synchronously from the local store; id.toLong throws
        // NumberFormatException for a non-numeric id.
        if (type == 1) {
            val message = PopinfoUtils.getPopinfoMessage(repository.context, id.toLong())
            if (message != null) {
                // The HTML flag is true only when contentType is exactly "text/html", so
                // "text/html; charset=utf-8" counts as not HTML.
                resultCallback.invoke(
                    NotificationInfo(
                        message.id.toString(),
                        message.title,
                        message.shop,
                        Date(message.sentTime),
                        message.read,
                        true,
                        message.content,
                        "-999",
                        message.category,
                        message.url,
                        message.contentType == "text/html",
                    )
                )
            } else {
                resultCallback.invoke(null)
            }
        } else if (type == 3 || type == 4) {
            // type == 4 is passed as a boolean, so types 3 and 4 share this call and differ only
            // in that flag.
            repository.loadPushMessage(id, type == 4, ResultCallback(resultCallback, 3, repository)::invoke)
        } else if (type == 2) {
            // INTEC のお知らせの一覧（app.core.DataHolder が応答を読む）
            val request = DataHolder(
                HttpMethod.GET, 4,
                ENVIRONMENT.getFuncAPIDomein() + "/api/v1/notification/" + AppPreferences.tsid + "/" + AppPreferences.otoken,
            )
            // Passes the requested id and title along with errorCallback, so a failed request can
            // still reach onResult.
            AppUtils.execute(request, NotificationCallback(resultCallback, id, title, errorCallback, 2))
        } else {
            // Any other type answers null at once without a request.
            resultCallback.invoke(null)
        }
    }
}
