package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.lantera.API.Response.HomeAPIResponse;
import jp.co.lantera.AppHost;
import jp.co.lantera.AppTestRunner;
import jp.co.lantera.MainActivity;
import jp.co.lantera.Notification.NotificationDetail;
import jp.co.lantera.Notification.NotificationDetailActivity;
import jp.co.lantera.Notification.NotificationInfomation;
import jp.co.lantera.StubServer;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** ジョブ 4: info/list → メッセージ履歴 (追加、古いものの削除)。アプリの一覧・未読数・既読はここから読む。 */
@RunWith(AppTestRunner.class)
public class MessageStoreTest {

    private final Context context = SdkHost.INSTANCE.getContext();

    @Before
    public void setUp() {
        AppHost.INSTANCE.reset();
        SdkHost.INSTANCE.reset();
        StubServer.INSTANCE.start();
    }

    private static List<Long> ids(List<PopinfoMessage> messages) {
        List<Long> ids = new ArrayList<Long>();
        for (PopinfoMessage message : messages) {
            ids.add(message.id);
        }
        return ids;
    }

    @Test
    public void theAppListsCountsAndReadsTheSyncedMessages() {
        SdkHost.INSTANCE.registerThroughFirstStart();

        // メイン画面 (スプラッシュが開くもの) が未読バッジを更新するとき、info/list が履歴に入る
        AppHost.INSTANCE.start(new Intent(context, MainActivity.class));
        AppHost.INSTANCE.runUntil(20_000L, () -> PopinfoUtils.getPopinfoAllMessages(context).size() == 3);
        // 新しい順。ほかのセグメント向け (5003) とトリガー配信 (6001) は届かない
        List<PopinfoMessage> messages = PopinfoUtils.getPopinfoAllMessages(context);
        assertEquals(Arrays.asList(5002L, 5001L, 5000L), ids(messages));
        assertEquals(3, PopinfoUtils.getUnreadMessagesCount(context));

        // アプリの一覧と同じく、履歴のメッセージを詳細画面で開くと既読になる
        PopinfoMessage message = messages.get(1);
        NotificationInfomation item = new NotificationInfomation(String.valueOf(message.id), message.title, message.shop,
                new Date(message.sentTime), message.read, true, message.content, HomeAPIResponse.Myss.Companion.getOTHER(),
                message.category, message.url, "text/html".equals(message.contentType), false, "", null);
        Intent intent = new Intent(context, NotificationDetailActivity.class)
                .putExtra("id", String.valueOf(message.id))
                .putExtra("notification", new NotificationDetail().getData(item))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppHost.INSTANCE.start(intent);
        assertTrue(AppHost.INSTANCE.texts(AppHost.INSTANCE.getCurrent()).contains("アプリをご利用いただきありがとうございます"));
        assertTrue(PopinfoUtils.getPopinfoMessage(context, 5001L).read);
        assertEquals(2, PopinfoUtils.getUnreadMessagesCount(context));
    }

    @Test
    public void aSyncKeepsOnlyTheNewestMessagesOfEachCategory() {
        SdkHost.INSTANCE.registerThroughFirstStart();
        // 設定「一覧に表示する件数」が 1
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("popinfo_messages_num", "1").commit();

        AtomicReference<Boolean> synced = new AtomicReference<Boolean>();
        PopinfoUtilsAsync.updateMessages(context, new PopinfoAsyncCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                synced.set(result);
            }
        });
        AppHost.INSTANCE.runUntil(20_000L, () -> synced.get() != null);
        assertTrue(synced.get());
        // info は 5001 と 5000、campaign は 5002: 各カテゴリの最新 1 件が残る
        assertEquals(Arrays.asList(5002L, 5001L), ids(PopinfoUtils.getPopinfoAllMessages(context)));
    }
}
