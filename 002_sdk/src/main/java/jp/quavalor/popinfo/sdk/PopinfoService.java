package jp.quavalor.popinfo.sdk;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.quavalor.popinfo.sdk.util.AlarmScheduler;
import jp.quavalor.popinfo.sdk.api.TriggerListApiClient;
import jp.quavalor.popinfo.sdk.api.WhitelistApiClient;
import jp.quavalor.popinfo.sdk.trigger.BluetoothScan;
import jp.quavalor.popinfo.sdk.trigger.LocationChecker;
import jp.quavalor.popinfo.sdk.trigger.TriggerDatabase;
import jp.quavalor.popinfo.sdk.trigger.WifiScan;
import jp.quavalor.popinfo.sdk.setup.SdkInitializer;
import jp.quavalor.popinfo.sdk.setup.UserStatus;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventAction;
import jp.quavalor.popinfo.sdk.event.EventTracking;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Popinfo のマスタサービスクラス.<br>
 */
public final class PopinfoService extends IntentService {
	/** ローカルインテントのアクション: Popinfo ID の取得 */
	public static final String ACTION_GET_POPINFO_ID =
			"jp.quavalor.popinfo.sdk.action.GET_POPINFO_ID";
	/** ローカルインテントのアクション: GCM Token の登録 */
	public static final String ACTION_REGISTER_GCM_TOKEN =
			"jp.quavalor.popinfo.sdk.action.REGISTER_GCM_TOKEN";

	/** ローカルインテントのアクション: 日次アラーム */
	public static final String ACTION_DAILY_ALARM =
			"jp.quavalor.popinfo.sdk.action.DAILY_ALARM";

	/** ローカルインテントのアクション: 端末登録状態を確認 */
	public static final String ACTION_CHECK_USER_STATUS =
			"jp.quavalor.popinfo.sdk.action.CHECK_USER_STATUS";

	/** ローカルインテントのアクション: 端末登録状態を同期 */
	public static final String ACTION_SEND_USER_STATUS =
			"jp.quavalor.popinfo.sdk.action.SEND_USER_STATUS";

	/** ローカルインテントのアクション: トリガーリストの取得 */
	public static final String ACTION_TRIGGER_LIST =
			"jp.quavalor.popinfo.sdk.action.TRIGGER_LIST";

	/** ローカルインテントのアクション: Wi-Fi のスキャン */
	public static final String ACTION_WIFI_SCAN =
			"jp.quavalor.popinfo.sdk.action.WIFI_SCAN";

	/** ローカルインテントのアクション: Wi-Fi の AP 一覧の受信通知 */
	public static final String ACTION_WIFI_SCAN_RESULTS =
			"jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS";

	/** ローカルインテントのアクション: Bluetooth のスキャン */
	public static final String ACTION_BLUETOOTH_SCAN =
			"jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN";

	/** ローカルインテントのアクション: ホワイトリストの取得 */
	public static final String ACTION_WHITELIST =
			"jp.quavalor.popinfo.sdk.action.WHITELIST";

	/** ローカルインテントのアクション: アクティビティトラッキングイベントの送信. */
	public static final String ACTION_EVENT_SEND =
			"jp.quavalor.popinfo.sdk.action.EVENT_SEND";

	/** ローカルインテントのアクション: タイムスタンプの取得. */
	public static final String ACTION_GET_TIME_STAMP =
			"jp.quavalor.popinfo.sdk.action.GET_TIME_STAMP";

	/**
	 * One wake lock is shared by all instances and created lazily under this class lock.
	 */
	private static final Object classLock = PopinfoService.class;
	private static PowerManager.WakeLock wakeLock;

	/**
	 * PopinfoService インスタンスを生成します.<br>
	 */
	public PopinfoService() {
		super("popinfo");
	}

	/**
	 * PopinfoJobService から: このサービスの処理を、ジョブの Context の上で行う.
	 */
	static void handleWork(final Context context, final Intent intent) {
		final PopinfoService service = new PopinfoService();
		service.attachBaseContext(context);
		service.onHandleIntent(intent);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// This service is only started, never bound.
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(final Intent intent) {
		synchronized (PopinfoService.classLock) {
			if (PopinfoService.wakeLock == null) {
				PopinfoService.wakeLock =
						((PowerManager) getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
								"PopinfoService");
			}
		}

		// Each intent acquires the lock once and releases it in the finally block below, so
		// acquires and releases stay paired.
		PopinfoService.wakeLock.acquire();
		try {
			if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK")) {
				final Context context = this; // for anonymous class.

				if (PreferenceStore.readBoolean(this,
						"popinfo_enabled")
						&& PreferenceStore.readString(context,
								"popinfo_registration_id") == null) {
					C2dmHandler.checkC2dmAvailable(context);
				}

				// Messages are synced only when push is available, popinfo is enabled and the
				// device is registered.
				if (PreferenceStore.readBoolean(context,
						"popinfo_c2dm_available")
						&& PreferenceStore.readBoolean(context,
								"popinfo_enabled")
						&& PreferenceStore.isRegistered(context)) {
					PopinfoUtils.syncMessages(context);
				}

				SdkInitializer.initialize(context);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.CHECK_GCM_TOKEN")) {
				{
					PopinfoApi.checkPushStatus(this);
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.START_ACTIVITY")) {
				final Parcelable param =
						intent.getParcelableExtra("activity");
				if (param != null && param instanceof Intent) {
					final Intent activityIntent = (Intent) param;
					final ComponentName component = activityIntent.getComponent();
					// An implicit intent, or one aimed at another package, is not started.
					if (component == null
							|| !getPackageName().equals(
									component.getPackageName())) {
						// only activities of this application are started.
						return;
					}
					// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
					activityIntent.setFlags(activityIntent.getFlags()
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					final Context context = this; // for anonymous class.
					// The app's callback may open its own screen instead (false).
					if (CallbackDispatcher.notifyInfoTapAction(context, activityIntent)) {
						context.startActivity(activityIntent);
					}

					String id = activityIntent.getStringExtra("id");
					String src = activityIntent.getStringExtra("src");
					if (!(id == null || src == null)) {
						// event tracking.
						String mSrc = null;
						// Only "_notification" and "_widget" are mapped; any other src is recorded
						// with a null src value.
						if (src.equals("_notification")) {
							mSrc = "notification";
						} else if (src.equals("_widget")) {
							mSrc = "widget";
						}

						List<PopinfoEventItem> params = new ArrayList<PopinfoEventItem>();
						params.add(new PopinfoEventItem(
								"id", id));
						params.add(new PopinfoEventItem(
								"src", mSrc));

						EventTracking.addEventTracking(context,
								"_S.push.open",
								EventTracking.buildQueryString(params));
					}
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM")) {

				final Context context = this; // for anonymous class.
				if (!LocationChecker.isLocationActive(context)) {
					// location service or all providers are disabled.
					PopinfoUtils.scheduleLocationAlarm(context, -1);
					return;
				}

				final long now = SystemClock.elapsedRealtime();
				final long lastLocationRequestTime = PreferenceStore
						.readLong(context,
								"popinfo_location_request_time");
				// Dead zone. An alarm that arrives within 60,000 ms of the previous request is
				// dropped. Both values come from elapsedRealtime, so they are comparable only
				// within one boot.
				if (now - lastLocationRequestTime < 60 * 1000) {
					// dead zone time: nothing to do anymore.
					return;
				}
				// The request time is stored before the request starts, so alarms arriving while
				// it is still in progress fall into the dead zone.
				PreferenceStore.setLocationRequestTime(context, now);

				final boolean synchronize =
						intent.getBooleanExtra("synchronize", false);

				final LocationRequester locationRequester = LocationRequester
						.create(context,
								new LocationRequester.LocationCallback() {
									@Override
									public void onReceiveLocation(
											final LocationRequester self,
											final Location location,
											final boolean available) {
										if (available) {
											try {
												// location received.
												String locationText =
														location.getLatitude()
														+ ","
														+ location
														.getLongitude();
												// A fix identical to the last one the server
												// accepted, as "lat,long" text, is not sent again.
												// The alarm is only moved later, never earlier than
												// the one already stored.
												if (locationText
														.equals(PreferenceStore
																.readString(
																		context,
																		"popinfo_last_location"))) {
													// duplicate location,
													// don't save and send.
													final long now =
															SystemClock
															.elapsedRealtime();
													long interval = PreferenceStore
															.getLocationIntervalMillis(context);
													if (now + interval > PreferenceStore
															.readLong(
																	context,
																	"popinfo_location_alarm_time")) {
														PopinfoUtils.scheduleLocationAlarm(
																context,
																now + interval);
													}
													return;
												}
												// The server returns its interval in seconds (300
												// becomes 300,000 ms). A negative value means the
												// send failed, so the last location is kept
												// unchanged.
												long interval = PopinfoApi
														.sendLocation2(context,
																location) * 1000L;
												if (interval >= 0) {
													// server returns OK.
													PreferenceStore
															.writeString(
																	context,
																	"popinfo_last_location",
																	locationText);
												}
												final long now =
														SystemClock
														.elapsedRealtime();
												// The alarm never comes sooner than the configured
												// interval. A failed send (negative interval) also
												// falls back to it.
												interval = Math.max(
														interval,
														PreferenceStore
																.getLocationIntervalMillis(context));
												PopinfoUtils
														.scheduleLocationAlarm(
																context,
																now
																		+ interval);
												// Only a regular request broadcasts SYNCHRONIZE. A
												// request started by another app's broadcast has
												// synchronize set, which stops apps from triggering
												// each other endlessly.
												if (!synchronize) {
													Intent intent =
															new Intent(
																	"jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE");
													intent.putExtra(
															"package",
															context
																	.getPackageName());
													intent.putExtra("time", now);
													// Receivers recompute this key from the package and
													// time and drop the broadcast if it differs.
													intent.putExtra(
															"hash",
															PopinfoUtils
																	.buildFileKey(
																			context,
																			context
																					.getPackageName(),
																			now));
													intent.putExtra(
															"location_received",
															true);
													context.sendBroadcast(intent);
												}
											} finally {
												// release private looper
												// (LocationRequester thread).
												Looper.myLooper().quit();
												LocationRequester
														.releaseWakeLock();
											}
										}
									}

									@Override
									public void onTimeout(
											final LocationRequester self) {
										try {
											long alarm = PreferenceStore
													.readLong(
															context,
															"popinfo_location_alarm_time");
											final long now =
													SystemClock
															.elapsedRealtime();

											// The alarm is rescheduled and a timeout is broadcast
											// only if the stored alarm time has already passed, so
											// a pending future alarm is left unchanged.
											if (alarm < now) {
												long interval = PreferenceStore
														.getLocationIntervalMillis(context);
												PopinfoUtils
														.scheduleLocationAlarm(
																context,
																now
																		+ interval);
												Intent intent =
														new Intent(
																"jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE");
												intent.putExtra("package",
														context
																.getPackageName());
												intent.putExtra("time", now);
												intent.putExtra(
														"hash",
														PopinfoUtils
																.buildFileKey(
																		context,
																		context.getPackageName(),
																		now));
												intent.putExtra(
														"location_timeout",
														true);
												context.sendBroadcast(intent);
											}
										} finally {
											// location not received and
											// location listener timed out.
											// release private looper
											// (LocationRequester thread).
											Looper.myLooper().quit();
											LocationRequester
													.releaseWakeLock();
										}
									}
								});

				if (locationRequester == null) {
					// location service or all providers are disabled.
					PopinfoUtils.scheduleLocationAlarm(context, -1);
					return;
				}

				// timeout is 15 seconds shorter than the location interval.
				locationRequester.setTimeoutMillis(PreferenceStore
						.getLocationIntervalMillis(context) - 15 * 1000);
				locationRequester
						.setUseGps(LocationChecker.isProviderAllowed(context,
								LocationManager.GPS_PROVIDER));
				locationRequester
						.setUseNetwork(LocationChecker.isProviderAllowed(
								context, LocationManager.NETWORK_PROVIDER));
				// When started by a synchronize broadcast, only one fix is requested.
				locationRequester.setOneShot(synchronize);

				// acquire wake lock to handle location request.
				locationRequester.acquireWakeLock();

				// request location on private thread.
				final HandlerThread thread = new HandlerThread("popinfo");
				thread.start();
				new Handler(thread.getLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!locationRequester.requestLocation()) {
							// one or more error occurred.
							final long now = SystemClock.elapsedRealtime();
							final long interval = PreferenceStore
									.getLocationIntervalMillis(context);
							PopinfoUtils.scheduleLocationAlarm(context, now
									+ interval);
							LocationRequester.releaseWakeLock();
						}
					}
				});
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.GET_INFO")) {
				final Context context = this; // for anonymous class.
				if (PreferenceStore.readBoolean(this,
						"popinfo_enabled")
						&& PreferenceStore.isRegistered(context)
						&& !PreferenceStore
								.readBoolean(context,
										"popinfo_messages_received")) {
					JSONArray infos = PopinfoUtils.syncMessages(context);
					CallbackDispatcher.notifyInfoResponseReceived(context,
							infos);
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.GET_INFO_ALARM")) {
				// get latest info and notify to app or show notification.
				// reschedule alarm.
				showLatestStoredInfo();
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.UPDATE_WIDGET")) {
				// update home widget.
				String id = intent.getStringExtra("id");
				String icon;
				String message;
				if (id == null) {
					String widget = PreferenceStore
							.readString(this, "popinfo_widget");
					if (widget == null) {
						return;
					}
					// The stored format is "id\ticon\tmessage", written below. A null icon is
					// written by StringBuilder as the text "null" and turned back into null here.
					String[] s = widget.split("\t");
					id = s[0];
					icon = s[1].equals("null") ? null : s[1];
					message = s[2];
				} else {
					icon = intent.getStringExtra("icon");
					message = PopinfoUtils.decodeText(intent
							.getStringExtra("message"));
					PreferenceStore.writeString(
							this,
							"popinfo_widget",
							new StringBuilder(String.valueOf(id)).append("\t")
									.append(icon).append("\t").append(message)
									.toString());
				}
				ComponentName provider = new ComponentName(this,
						PopinfoWidget.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				int[] appWidgetIds = manager.getAppWidgetIds(provider);
				if (appWidgetIds.length == 0) {
					return;
				}
				RemoteViews views = new RemoteViews(this.getPackageName(),
						PopinfoUtils.getResourceId(this, "popinfo_widget",
								"layout"));
				int resourceId =
						PopinfoUtils.getResourceId(this, "icon", "id");
				// An empty or missing icon shows the placeholder icon; a successful download is
				// decoded from its stored file; a failed download shows the error icon.
				if (TextUtils.isEmpty(icon)) {
					views.setImageViewResource(
							resourceId,
							PopinfoUtils.getResourceId(this,
									"popinfo_no_icon", "drawable"));
				} else if (PopinfoUtils.downloadIcon(this, icon)) {
					views.setImageViewBitmap(resourceId,
							BitmapFactory.decodeFile(this.getFileStreamPath(
									PopinfoUtils.toFileName(icon)).getPath()));
				} else {
					views.setImageViewResource(
							resourceId,
							PopinfoUtils.getResourceId(this,
									"popinfo_error_icon", "drawable"));
				}
				resourceId =
						PopinfoUtils.getResourceId(this, "message", "id");
				views.setTextViewText(resourceId, message);
				Class<?> activity = CallbackDispatcher
						.getUpdateMessageActivity(this);
				Intent activityIntent = new Intent(this, activity);
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activityIntent.putExtra("id", id);
				activityIntent.putExtra("src", "_widget");
				// Clicks go through START_ACTIVITY so the open is recorded with src "_widget".
				Intent serviceIntent = new Intent(this, PopinfoService.class);
				serviceIntent.setAction("jp.quavalor.popinfo.sdk.intent.START_ACTIVITY");
				// Categories count in Intent.filterEquals, so this PendingIntent does not match
				// one for the same action without the category. FLAG_UPDATE_CURRENT then replaces
				// only the widget's extras.
				serviceIntent.addCategory("_widget");
				serviceIntent.putExtra("activity", activityIntent);
				PendingIntent pendingIntent = PendingIntent.getService(this, 0,
						serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				resourceId =
						PopinfoUtils.getResourceId(this, "background", "id");
				views.setOnClickPendingIntent(resourceId, pendingIntent);
				manager.updateAppWidget(provider, views);
			} else if (intent.getAction().equals(
					ACTION_REGISTER_GCM_TOKEN)) {
				final Context context = this; // for anonymous class.

				if (PreferenceStore.isRegistered(this)) {
					// after registered.
					return;
				}
				if (ManifestConfig.getSenderId(context) == null) {
					// GCM sender id is not defined.
					return;
				}

				// When GCM is usable but no token exists yet, registration is requested and this
				// method returns. The REGISTRATION result starts this action again. A token given
				// by Popinfo.setToken (FCM) has already marked push as available.
				if (PreferenceStore.readBoolean(context, "popinfo_c2dm_available")
						|| C2dmHandler.checkC2dmAvailable(context)) {
					if (PreferenceStore.readString(context,
							"popinfo_registration_id") == null) {
						// issue GCM registration request.
						PreferenceStore.writeInt(context,
								"popinfo_c2dm_retry_interval",
								60 * 1000);
						C2dmHandler.registerC2dm(context);
						return;
					}
				} else {
					// GCM が使えない場合は、ここで registration_id を作る
					PreferenceStore.setRegistrationId(context, UUID
							.randomUUID().toString());
				}

				if (PreferenceStore.readString(context,
						"popinfo_id") != null) {
					// If syncing with the server fails, this action is retried after 300,000 ms.
					if (!UserStatus.syncRegistration(context)) {
						// start timer to retry server access.
						AlarmScheduler.setOneShotAlarm(context, SystemClock
								.elapsedRealtime() + 5 * 60 * 1000,
								ACTION_REGISTER_GCM_TOKEN);
					} else {
						// after registered.
						CallbackDispatcher.notifyUserRegistered(context,
								PreferenceStore.readString(context,
										"popinfo_id"));
						CallbackDispatcher.notifyTokenRegistered(context,
								PreferenceStore.readString(context,
										"popinfo_id"));
						SdkInitializer.initialize(context);
					}
				}
			} else if (intent.getAction().equals(ACTION_GET_POPINFO_ID)) {
				final Context context = this; // for anonymous class.

				if (ManifestConfig.getSenderId(context) == null) {
					// GCM sender id is not defined.
					return;
				}

				// fetch Popinfo ID.
				String popinfoId = PreferenceStore.readString(context,
						"popinfo_id");

				if (popinfoId != null) {
					// already have popinfo ID.
					return;
				}

				// A stored server-registered ID is migrated instead of requesting a new ID.
				// initialize runs whether or not migration succeeds.
				if (PreferenceStore.readString(context,
						"popinfo_server_registered_id") != null) {
					String registrationId = PreferenceStore.readString(
							context,
							"popinfo_server_registered_id");
					popinfoId = PopinfoApi.migrate(context, registrationId,
							"");
					if (popinfoId != null) {
						PreferenceStore.setPopinfoId(context, popinfoId);
						PreferenceStore.setRegistrationId(context,
								registrationId);
						SdkInitializer.markActive(context);
						CallbackDispatcher.notifyUserRegistered(context,
								PreferenceStore.readString(context,
										"popinfo_id"));
						CallbackDispatcher.notifyTokenRegistered(context,
								PreferenceStore.readString(context,
										"popinfo_id"));
					}
					SdkInitializer.initialize(context);
					return;
				}

				String tempPopinfoId = PreferenceStore.readString(context,
						"temp_popinfo_id");
				long tempPopinfoIdExpire = PreferenceStore.readLong(context,
						"temp_popinfo_id_expire");
				long now = System.currentTimeMillis();
				long newTempPopinfoIdExpire = now + 60 * 60 * 1000;

				// A temporary ID is reused while activation keeps failing, until its expiry passes
				// on the wall clock. After that a fresh ID is requested and the expiry is reset to
				// 0 at the next step.
				if (tempPopinfoId == null || tempPopinfoIdExpire <= now) {
					// request popinfo ID.
					popinfoId = PopinfoApi.requestId(context);
					if (popinfoId == null) {
						// retry alarm.
						AlarmScheduler.setOneShotAlarm(context, SystemClock
								.elapsedRealtime() + 5 * 60 * 1000,
								ACTION_GET_POPINFO_ID);
						return;
					}
					// clear expiration date.
					PreferenceStore.setTempPopinfoIdExpire(context, 0);
				} else {
					popinfoId = tempPopinfoId;
				}

				if (!PopinfoApi.activate(context, popinfoId)) {
					// failed: save temporary popinfo ID.
					PreferenceStore.setTempPopinfoId(context, popinfoId);
					// The expiry is set only on the first failure for an ID, so later failures
					// don't extend it. A failure at time T gives T + 3,600,000, and retries every
					// 5 minutes keep that value until a new ID is requested.
					if (tempPopinfoIdExpire == 0) {
						PreferenceStore.setTempPopinfoIdExpire(context,
								newTempPopinfoIdExpire);
					}
					// schedule alarm for retry activation.
					AlarmScheduler.setOneShotAlarm(context, SystemClock
							.elapsedRealtime() + 5 * 60 * 1000,
							ACTION_GET_POPINFO_ID);
				} else {
					// success: save popinfo ID.
					PreferenceStore.setPopinfoId(context, popinfoId);
					// On success the temporary ID is cleared, so a later run cannot reuse it.
					PreferenceStore.setTempPopinfoId(context, null);

					// notify registered popinfo ID to callback receivers.
					CallbackDispatcher.notifyPopinfoIdReceived(context,
							popinfoId);

					// fetch whitelist.
					PopinfoUtils.startPopinfoService(context,
							PopinfoService.ACTION_WHITELIST);

					// mark active.
					PreferenceStore.writeBoolean(context,
							"popinfo_active", true);

					SdkInitializer.initialize(context);
				}
			} else if (intent.getAction().equals("jp.quavalor.popinfo.sdk.intent.TOAST")) {
				final Context context = this; // for anonymous class.
				Handler handler = new Handler(Looper.getMainLooper());
				// A Toast needs a looper, so it is shown from the main thread.
				handler.post(new Runnable() {
			        @Override
			        public void run() {
						String text = intent.getStringExtra("msg");
						Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			        }
				});
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.SYNCHRONIZE")) {
				// synchronize location alarm with other apps.
				final Context context = this; // for anonymous class.
				if (!LocationChecker.isLocationActive(context)) {
					// location service or all providers are disabled.
					return;
				}
				// Broadcasts this app sent itself are ignored.
				if (TextUtils.equals(intent.getStringExtra("package"),
						context.getPackageName())) {
					// self.
					return;
				}
				final long time = intent.getLongExtra("time", -1);
				if (time < 0) {
					// invalid.
					return;
				}
				final long now = SystemClock.elapsedRealtime();
				// The sender's time is elapsedRealtime on the same device; requests more than
				// 5,000 ms old are ignored.
				if (now - time > 5 * 1000) {
					// stale request.
					return;
				}
				String hash = PopinfoUtils.buildFileKey(context, 
						intent.getStringExtra("package"), time);
				if (!hash.equals(intent.getStringExtra("hash"))) {
					// invalid hash.
					return;
				}
				// The follow-up request is marked synchronize, so it will not broadcast again.
				if (intent.getBooleanExtra("location_received", false)) {
					// request new one-shot location.
					Intent locationIntent = new Intent(context,
							PopinfoService.class);
					locationIntent.setAction("jp.quavalor.popinfo.sdk.intent.LOCATION_ALARM");
					locationIntent.putExtra("synchronize", true);
					context.startService(locationIntent);
				}
				if (intent.getBooleanExtra("location_timeout", false)) {
					// The random 1,000–4,999 ms offset keeps apps that receive the same timeout
					// broadcast from all scheduling the same alarm time.
					int random = (int)(4 * 1000 * Math.random()) + 1000; // 1000-4999 msec
					final long interval = PreferenceStore
							.getLocationIntervalMillis(context);
					PopinfoUtils.scheduleLocationAlarm(context, now + interval + (long)random);
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.WIFI_SCAN")) {
				final Context context = this; // for anonymous class.
				WifiScan.scan(context);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS")) {
				final Context context = this; // for anonymous class.
				WifiScan.scheduleScan(context);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.DAILY_ALARM")) {
				// delete old sent records and expired do_not_retry entries.
				final Context context = this; // for anonymous class.
				try {
					SQLiteDatabase database = TriggerDatabase
							.openWritable(context);
					// Keeps only the newest 10,000 rows of sent by info_id: every row at or below
					// the 10,001st largest info_id is deleted. With 10,000 rows or fewer the
					// subquery returns no row, the comparison against NULL is never true, and
					// nothing is deleted.
					database.delete("sent",
							"info_id <= " + "(SELECT info_id FROM sent ORDER BY "
									+ "info_id DESC LIMIT 1 OFFSET 10000)", null);
					long now = System.currentTimeMillis();
					// Deletes every do_not_retry row whose start..end window (inclusive) does not
					// contain the current wall-clock time. That includes windows that have not
					// started yet, not just expired ones.
					database.delete("do_not_retry",
							"" + now + " NOT BETWEEN start AND end", null);
				} catch (SQLException e) {
				}

			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.TRIGGER_LIST")) {
				final Context context = this;
				try {
					new TriggerListApiClient(context).execute();
				} catch (IOException e) {
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.BLUETOOTH_SCAN")) {
				final Context context = this;
				BluetoothScan.scan(context);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.WHITELIST")) {
				final Context context = this;
				try {
					new WhitelistApiClient(context).execute();
				} catch (IOException e) {
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.EVENT_SEND")) {
				// activity tracking イベントの送信 (送れるのは登録の後、古いものは消す).
				final Context context = this;
				EventTracking.onEventSendAlarm(context, intent);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.CHECK_CONDITION")) {
				// 記録したイベントが、インアプメッセージの配信条件に合うか確認する.
				EventAction.onCheckCondition(this, intent);
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.action.UPDATE_CONDITION")) {
				// インアプメッセージの配信条件を最新にする.
				EventAction.updateConditions(this);
			} else if (intent.getAction().equals(ACTION_CHECK_USER_STATUS)) {
				// ユーザー状態をチェックして、必要ならサーバーへ通知.
				final Context context = this;

				// check if app is activated.
				if (PreferenceStore.readString(context,
						"popinfo_id") == null) {
					// not activated yet.
					return;
				}

				// Re-registers with GCM when push is enabled and available; otherwise only the
				// registration status is synced.
				if (PreferenceStore.readBoolean(context,
						"popinfo_enabled")
						&& PreferenceStore.readBoolean(context,
								"popinfo_c2dm_available")) {
					// 再登録.
					C2dmHandler.registerC2dm(context);
				} else {
					// 登録ステータスの同期.
					UserStatus.syncRegistration(context);
				}
			} else if (intent.getAction().equals(ACTION_SEND_USER_STATUS)) {
				// 登録ステータスの同期.
				final Context context = this;
				UserStatus.syncRegistration(context);
			} else if (intent.getAction().equals(ACTION_GET_TIME_STAMP)) {
				// タイムスタンプを取得する.
				final Context context = this;
				SdkInitializer.fetchTimestamp(context);
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				{
					final Context context = this; // for anonymous class.
					String registrationId = intent.getStringExtra("registration_id");
					String unregistered = intent.getStringExtra("unregistered");
					String error = intent.getStringExtra("error");
					if (registrationId != null) {
						if (Popinfo.isDebugEnabled(context)) {
							Log.i("popinfo", "C2DM registered: "
									+ registrationId);
						}
						PreferenceStore.setRegistrationId(context,
								registrationId);
						// An existing server-registered ID means a token migration, so only the
						// status is synced. Otherwise full registration runs only while popinfo is
						// enabled.
						if (PreferenceStore.readString(context,
								"popinfo_server_registered_id")
								!= null) {
							// GCM token migration.
							PopinfoUtils.startPopinfoService(context,
									PopinfoService.ACTION_SEND_USER_STATUS);
						} else if (PreferenceStore.readBoolean(context,
								"popinfo_enabled")) {							
							// normal registration.
							PopinfoUtils.startPopinfoService(context,
									PopinfoService.ACTION_REGISTER_GCM_TOKEN);
						}
					} else if (unregistered != null) {
						if (Popinfo.isDebugEnabled(context)) {
							Log.i("popinfo", "C2DM unregistered");
						}
						// After being unregistered, registration is requested again right away.
						C2dmHandler.registerC2dm(context);
					} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
						if (Popinfo.isDebugEnabled(context)) {
							Log.e("popinfo", "C2DM recoverable error: "
									+ error);
						}
						// start retry timer.
						int interval = PreferenceStore.readInt(context,
								"popinfo_c2dm_retry_interval");
						// Randomized backoff. The wait is between half and one and a half times
						// the stored interval, and the next stored value is double that wait,
						// capped at 86,400,000 ms. For example, 60,000 gives a wait of
						// 30,000–89,999 ms and stores 60,000–179,998.
						interval = interval / 2 + (int) (interval * Math.random());
						PopinfoUtils.scheduleAlarm(context,
								"jp.quavalor.popinfo.sdk.intent.C2DM_RETRY",
								SystemClock.elapsedRealtime() + interval);
						PreferenceStore.writeInt(
								context,
								"popinfo_c2dm_retry_interval",
								Math.min(interval * 2, 24 * 60 * 60 * 1000));
					} else {
						if (Popinfo.isDebugEnabled(context)) {
							Log.e("popinfo", "GCM error: " + error);
						}
					}
				}
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				{
					C2dmHandler.handleC2dmMessage(this, intent);
				}
			} else if (intent.getAction().equals(
					"jp.quavalor.popinfo.sdk.intent.C2DM_RETRY")) {
				// retry GCM registration.
				C2dmHandler.registerC2dm(this);
			}
		} finally {
			synchronized (PopinfoService.classLock) {
				if (PopinfoService.wakeLock != null) {
					PopinfoService.wakeLock.release();
				}
			}
		}
	}

	/**
	 * Polling fallback, used only when push is unavailable. It shows the latest stored message and
	 * reschedules itself; otherwise the alarm is cancelled with -1.
	 */
	private void showLatestStoredInfo() {
		final Context context = this; // for anonymous class.

		// check the message type of latest stored message.
		if (PreferenceStore.readBoolean(context,
				"popinfo_enabled")
				&& PreferenceStore.isRegistered(context)
				&& !PreferenceStore.readBoolean(context,
						"popinfo_c2dm_available")) {
			try {
				JSONArray infos = PopinfoUtils.syncMessages(context);
				// show alert or notification dialog.
				if (infos != null && infos.length() > 0) {
					// find the latest message.
					String time = null;
					JSONObject info = null;
					for (int i = 0; i < infos.length(); i++) {
						JSONObject t = infos.getJSONObject(i);
						// The first "gps" message wins outright. Otherwise the latest "time" wins
						// by string comparison, which orders correctly only if the time text sorts
						// lexically.
						if (t.getString("type").equals("gps")) {
							// gps message takes priority.
							info = t;
							break;
						} else {
							String updated = t.getString("time");
							// The info == null check keeps the first comparison from using a null
							// time.
							if (info == null || updated.compareTo(time) > 0) {
								info = t;
								time = updated;
							}
						}
					}

					Intent i = new Intent();
					i.putExtra("id", info.getString("id"));
					i.putExtra("icon", info.getString("icon"));
					// The message is Base64-encoded so it matches the payload shape
					// handleC2dmMessage receives from push.
					i.putExtra("message", Base64Codec.encode(
							info.getString("message").getBytes()));
					C2dmHandler.handleC2dmMessage(context, i);
				}
			} catch (Exception e) {
				if (Popinfo.isDebugEnabled(context)) {
					Log.e("popinfo", "", e);
				}
			}

			// schedule alarm.
			final long interval = PreferenceStore.getInfoIntervalMillis(context);
			PopinfoUtils.scheduleGetInfoAlarm(context,
					SystemClock.elapsedRealtime() + interval);
			return;
		}

		// cancel alarm.
		PopinfoUtils.scheduleGetInfoAlarm(context, -1L);
	}

}
