package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.quavalor.popinfo.sdk.data.PopinfoMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import jp.co.lantera.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MessageStoreTest {

    private static ContentValues message(long id, String title, long sent) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("category", "info");
        values.put("sent", sent);
        values.put("read", 0);
        return values;
    }

    @Test
    public void keepsMessagesNewestFirstAndUpdatesTheReadFlag() {
        Context context = RuntimeEnvironment.getApplication();
        context.getContentResolver().insert(Popinfo.MessageColumns.getContentUri(context), message(1, "older", 1000L));
        context.getContentResolver().insert(Popinfo.MessageColumns.getContentUri(context), message(2, "newer", 2000L));

        List<PopinfoMessage> messages = jp.quavalor.popinfo.sdk.push.PopinfoMessageProvider.queryMessages(context, null);
        assertEquals(2, messages.size());
        assertEquals("newer", messages.get(0).title);
        assertEquals("older", messages.get(1).title);
        assertFalse(messages.get(1).read);

        PopinfoMessageProvider.updateReadFlag(context, "1", 1);
        messages = jp.quavalor.popinfo.sdk.push.PopinfoMessageProvider.queryMessages(context, "info");
        assertTrue(messages.get(1).read);
        assertFalse(messages.get(0).read);
    }
}
