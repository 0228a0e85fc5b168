package jp.quavalor.popinfo.sdk.event;

import android.database.Cursor;

/**
 * 配信条件の一行（condition_period に condition と condition_count を結合したもの）です. 上限の -1 は無制限です.
 */
final class ConditionRow {
    final long conditionId;
    final String eventName;
    final int totalCount;
    final int maxTotalCount;
    final int totalCountPerDay;
    final int maxTotalCountPerDay;

    ConditionRow(Cursor cursor) {
        this.conditionId = cursor.getLong(cursor.getColumnIndexOrThrow("condition_id"));
        this.eventName = cursor.getString(cursor.getColumnIndexOrThrow("event_name"));
        this.totalCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_count"));
        this.maxTotalCount = cursor.getInt(cursor.getColumnIndexOrThrow("max_total_count"));
        this.totalCountPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("total_count_per_day"));
        this.maxTotalCountPerDay = cursor.getInt(cursor.getColumnIndexOrThrow("max_total_count_per_day"));
    }
}
