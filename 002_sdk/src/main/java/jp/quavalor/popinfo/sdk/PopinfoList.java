/*
 * Shows a list of stored messages read through the message content provider. With no
 * EXTRA_CATEGORY extra it shows the newest messages across all categories; with one it shows only
 * that category's messages. onCreate uses that extra to choose the layout, the header text and the
 * query, binds the cursor through MessageCursorAdapter, and opens PopinfoMessageView with the row
 * id when a row is tapped. While the screen is resumed, a receiver for the update-list broadcast
 * calls Popinfo.updateListData; it is registered in onResume and removed in onPause. The cursor
 * opened in onCreate is closed in onDestroy.
 */
package jp.quavalor.popinfo.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.quavalor.popinfo.sdk.event.EventTracking;

public class PopinfoList extends PopinfoActivity {

	/**
	 * Intent extra key. Its value selects the query filter, the layout name
	 * popinfo_list_<category> and the header string popinfo_category_<category>.
	 */
	public static final String EXTRA_CATEGORY = "category";
	public static final String CATEGORY_ALL = "category_all";

	private String category = null;
	/**
	 * Set to true only when no category extra is given and left null otherwise. It is passed
	 * unchanged to the message screen as "category_all".
	 */
	private Boolean categoryAll = null;
	/**
	 * Non-null only between onResume and onPause, so onPause unregisters it at most once.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Stays null if onCreate finishes early; subclasses reach it through getCursor.
	 */
	private Cursor cursor;
	private ListView listView;

	/**
	 * Fills each row from the current cursor row, finding views by resource name. A row layout may
	 * leave out any of icon, name, title or time, and that field is then skipped.
	 */
	public class MessageCursorAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		public MessageCursorAdapter(final Context context, final Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {

			// icon
			final ImageView image = (ImageView)view.findViewById(PopinfoUtils.getResourceId(context, "icon", "id"));
			if (image != null) {
				PopinfoUtils.loadIcon(context, image, cursor.getString(cursor.getColumnIndex("icon")));
			}

			// name
			final TextView name = (TextView)view.findViewById(PopinfoUtils.getResourceId(context, "name", "id"));
			if (name != null) {
				name.setText(cursor.getString(cursor.getColumnIndex("shop")));
			}

			// title
			final TextView title = (TextView)view.findViewById(PopinfoUtils.getResourceId(context, "title", "id"));
			if (title != null) {
				title.setText(cursor.getString(cursor.getColumnIndex("title")));
			}

			// time
			final TextView time = (TextView)view.findViewById(PopinfoUtils.getResourceId(context, "time", "id"));
			if (time != null) {
				final long sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
				// Passes the outer activity rather than the context argument, because getTimeText
				// takes a PopinfoList for its string lookups.
				time.setText(getTimeText(PopinfoList.this, sentTime));
			}

			// read flag
			final long readTime = cursor.getLong(cursor.getColumnIndex("read"));
			// The read column is not displayed; it is stored as a Long tag on the row view, where
			// code holding the view can read it with getTag.
			view.setTag(Long.valueOf(readTime));
		}

		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			// attachToRoot is false because the ListView attaches rows itself.
			final View view = inflater.inflate(PopinfoUtils.getResourceId(context, "popinfo_list_row", "layout"), parent, false);
			bindView(view, context, cursor);
			return view;
		}
	}

	protected ListView getListView() {
		return listView;
	}

	protected Cursor getCursor() {
		return cursor;
	}

	/**
	 * Chooses the label by age: whole minutes under one hour, whole hours under twelve hours, then
	 * "today" for the same calendar date, "yesterday" for the previous date, and otherwise a date
	 * in the popinfo_date pattern. Example: 90 minutes gives a diff of 5,400,000 ms, past the
	 * 3,600,000 limit, so 5,400,000 / 3,600,000 = 1 hour after truncation.
	 */
	private static String getTimeText(final PopinfoList activity, final long sentTime) {
		String text;
		long nTime = System.currentTimeMillis();
		long diff = nTime - sentTime;
		// A sent time in the future makes diff negative, so it lands in this branch with a zero or
		// negative minute count.
		if (diff < 1000 * 60 * 60) {
			long nVal = diff / (1000 * 60);
			text = String.format(PopinfoUtils.getStringResource(activity, "popinfo_mins_ago"), nVal);
		} else if (diff < 1000 * 60 * 60 * 12) {
			long nVal = diff / (1000 * 60 * 60);
			text = String.format(PopinfoUtils.getStringResource(activity, "popinfo_hrs_ago"), nVal);
		} else {
            // Today's year, month and date are read first so that the same Calendar can then be
            // reused for the sent time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(nTime));
            int nYear = calendar.get(Calendar.YEAR);
            int nMonth = calendar.get(Calendar.MONTH);
            int nDay = calendar.get(Calendar.DATE);
            calendar.setTime(new Date(sentTime));
            if (calendar.get(Calendar.YEAR) == nYear &&
                calendar.get(Calendar.MONTH) == nMonth &&
                calendar.get(Calendar.DATE) == nDay) {
            	text = PopinfoUtils.getStringResource(activity, "popinfo_today");
            } else {
                // Adding one day to the sent date and comparing it with today detects yesterday
                // across month and year ends; for example, Dec 31 plus one day becomes Jan 1 of
                // the next year.
                calendar.add(Calendar.DATE, 1);
                if (calendar.get(Calendar.YEAR) == nYear &&
                    calendar.get(Calendar.MONTH) == nMonth &&
                    calendar.get(Calendar.DATE) == nDay) {
                	text = PopinfoUtils.getStringResource(activity, "popinfo_yesterday");
                } else {
                    SimpleDateFormat df = new SimpleDateFormat(PopinfoUtils.getStringResource(activity, "popinfo_date"));
                    text = df.format(Long.valueOf(sentTime));
                }
            }
		}

		return text;
	}

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The start callback is consulted only when this exact class is launched, not a subclass.
        // If it returns false, the activity finishes before any layout or cursor is set up.
        if (getClass() == PopinfoList.class &&
        	CallbackDispatcher.notifyStartPopinfoList(this, getIntent()) == false) {
        	finish();
        	return;
        }

        // setup content view
        int nLayoutId = 0;
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        if (category != null) {
        	nLayoutId = PopinfoUtils.getResourceId(this, "popinfo_list_" + category, "layout");
        }
        // getResourceId yielding 0 means no category-specific layout exists, so the generic
        // popinfo_list layout is used.
        if (nLayoutId == 0) {
        	nLayoutId = PopinfoUtils.getResourceId(this, "popinfo_list", "layout");
        }
        setContentView(nLayoutId);
        // The layout must contain android:id/list. The android:id/empty view is shown whenever the
        // adapter has no rows.
        listView = (ListView)findViewById(getResources().getIdentifier("list", "id", "android"));
        listView.setEmptyView(findViewById(getResources().getIdentifier("empty", "id", "android")));

        // add header view for landscape mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	int nHeaderId = PopinfoUtils.getResourceId(this, "popinfo_list_header", "layout");
        	if (nHeaderId > 0) {
        		final View view = getLayoutInflater().inflate(nHeaderId, null);
        		// Added as non-selectable. Row ids passed to the click listener still come from
        		// the cursor, not from list positions.
        		listView.addHeaderView(view, null, false);
        	}
        }

        // Set list header text.
        categoryAll = null;
        if (category != null) {
            try {
                // The category header string is optional. A missing resource or any exception
                // leaves the header text as the layout defines it.
                String strText = PopinfoUtils.getFormattedString(this, "popinfo_category_" + category, new Object[]{null});
                if (strText != null) {
                    TextView header = (TextView)findViewById(PopinfoUtils.getResourceId(this, "list_header", "id"));
                    if (header != null) {
                        header.setText(strText);
                    }
                }
            } catch (Exception e) {
            }

        } else {
            categoryAll = true;
        }

        // Query.
        if (category == null) {
            // With no category, the row limit rides inside the sort-order string. With a stored
            // count of 50 this yields "sent DESC LIMIT 50", so only the 50 newest messages are
            // read.
            String orderBy = String.format("%s DESC LIMIT %d", "sent", PreferenceStore.getMessagesNum(this));
            cursor = getContentResolver().query(Popinfo.MessageColumns.getContentUri(this), null, null, null, orderBy);
        } else {
            String selection = "category=?";
            // A null sort order here lets the provider's default "sent DESC" apply, with no row
            // limit.
            cursor = getContentResolver().query(Popinfo.MessageColumns.getContentUri(this), null, selection, new String[]{ category }, null);
        }

        final MessageCursorAdapter adapter = new MessageCursorAdapter(this, cursor);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final Intent intent = new Intent(PopinfoList.this, PopinfoMessageView.class);
				// id is the row's _id from the cursor adapter, passed as a string for the message
				// screen to load.
				intent.putExtra("id", String.valueOf(id));
				intent.putExtra("src", "_list");
				intent.putExtra("category", category);
				intent.putExtra("category_all", categoryAll);
				startActivity(intent);
			}
		});

        final ImageView image = (ImageView)findViewById(PopinfoUtils.getResourceId(this, "icon", "id"));
        if (image != null) {
        	PopinfoUtils.loadIcon(this, image, null);
        }

        final TextView title = (TextView)findViewById(PopinfoUtils.getResourceId(this, "title", "id"));
        if (title != null) {
        	title.setText(PopinfoUtils.getFormattedString(this, "popinfo_list_title", new Object[]{ PopinfoUtils.getAppLabel(this)}));
        }

        final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the list clears every notification posted by this app.
        notificationManager.cancelAll();

        Popinfo.updateListData(this);
    }

	@Override
	protected void onResume() {
		super.onResume();

		EventTracking.addEventTracking(this, "_S.list.appear", null);
		CallbackDispatcher.notifyViewAppeared(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				Popinfo.updateListData(PopinfoList.this);
			}
		};
		// Only senders holding this package's C2D_MESSAGE permission are accepted, and
		// RECEIVER_NOT_EXPORTED limits delivery to this app.
		final String permission = getPackageName() + ".permission.C2D_MESSAGE";
		ContextCompat.registerReceiver(this, receiver, new IntentFilter("jp.quavalor.popinfo.sdk.intent.UPDATE_LIST"), permission, null,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onPause() {
		super.onPause();

		CallbackDispatcher.notifyViewDisappeared(this);
		EventTracking.addEventTracking(this, "_S.list.disappear", null);
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers the early finish in onCreate, which returns before any query is
		// made.
		if (cursor != null) {
			cursor.close();
		}
	}
}
