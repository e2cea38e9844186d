/*
 * Exposes a set of SQLite cache tables through one content provider, with each table reached by
 * its own content URI. A static list pairs every URI with a table name, and a UriMatcher built
 * from that list turns an incoming URI into a code. Half of that code is the list position, which
 * getType, getTableName and getUri read back. Reads and writes are limited to the current login
 * account from LocalPreferences. Writes stamp login_account and table_version on each row, and
 * every selection is wrapped by appendUser. Write paths run inside a database transaction and
 * notify content observers when something changed; call with "function_cache" runs a delete and a
 * bulk insert in one transaction.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

public class CacheProvider extends ContentProvider {

	/**
	 * Position i in this list becomes matcher codes 2i and 2i+1, so every lookup depends on this
	 * order. This block must run before the matcher block further down, which holds because Java
	 * runs static initializers in text order. A CacheUri constant that has no entry here, such as
	 * CONTENT_USER_URI, matches nothing, and getTableName rejects it.
	 */
	static final ArrayList<ProviderItem> sItems = new ArrayList<>();

	static {
		sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));
		sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
		sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
		sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
		sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
		sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_STANDARD_LAUNCHPAD_LAYOUT, "table_standard_launchpad_layout"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_STANDARD_BANNER, "table_standard_banners"));
		sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));
		sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));
		sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));
		sItems.add(new ProviderItem(CacheUri.ACTIVITY, "table_activity"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "table_wifi_setting_list_cache"));
		sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE, "table_news_cache"));
		sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE, "table_aclink_log"));
		sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE, "table_activity_category"));
		sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE, "table_service_alliance"));
		sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE, "table_apartment"));
		sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE, "table_approval"));
		sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE, "table_group_members"));
		sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE, "table_promotion_entities"));
		sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE, "table_map"));
		sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE, "table_punch_month_status"));
		sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE, "table_punch_day_status"));
		sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE, "table_organization"));
		sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE, "table_scene_contact_v2"));
		sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH, "table_workflow_search"));
		sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));
		sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_OPPUSH_CACHE, "table_launchpad_oppush"));
		sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_APPS_CACHE, "table_launchpad_apps"));
		sItems.add(new ProviderItem(CacheUri.COMMUNITY, "table_communities"));
		sItems.add(new ProviderItem(CacheUri.ADDRESS, "table_address"));
		sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_MORE_ACTION, "table_launchpad_more_action"));
		sItems.add(new ProviderItem(CacheUri.COMMUNITY_BIZ, "table_community_biz"));
		sItems.add(new ProviderItem(CacheUri.LAUNCHPAD_APP_CATEGORY_CACHE, "table_launchpad_app_category"));
		sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE, "table_auth_community"));
		sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE, "table_auth_building"));
		sItems.add(new ProviderItem(CacheUri.STANDARD_BULLETINS_CACHE, "table_standard_bulletins"));
		sItems.add(new ProviderItem(CacheUri.BULLETIN_CACHE, "table_bulletin_cache"));
		sItems.add(new ProviderItem(CacheUri.ACCOUNT_ORGANIZATION_CACHE, "table_account_organization"));
		sItems.add(new ProviderItem(CacheUri.RESOURCE_RESERVE_CARD_EXT_CACHE, "table_resource_reserve_card_ext_cache"));
		sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_EXT_CACHE, "table_service_alliance_ext_cache"));
		sItems.add(new ProviderItem(CacheUri.FLOWCASE_CACHE, "table_flow_cases_cache"));
		sItems.add(new ProviderItem(CacheUri.OA_ASSOCIATES_DYNAMIC_CACHE, "table_oa_associates_dynamic"));
		sItems.add(new ProviderItem(CacheUri.CONVERSATION_EDIT_TEXT_CACHE, "table_conversation_edit_cache"));
		sItems.add(new ProviderItem(CacheUri.OA_PUNCH_DAY_STATUS_CACHE, "table_oa_punch_day_status"));
	}

	/**
	 * Every constant shares the authority taken from URI_HEAD. Only the last path segment tells
	 * the tables apart in the matcher, and the same segment also becomes the suffix of the MIME
	 * type.
	 */
	public interface CacheUri {
		Uri CONTENT_USER_URI = Uri.parse(URI_HEAD + "user");
		Uri CONTENT_NGROUP = Uri.parse(URI_HEAD + "neighbor_group");
		Uri CONTENT_DRAFT = Uri.parse(URI_HEAD + "draft");
		Uri BASE_MESSAGE = Uri.parse(URI_HEAD + "base_message");
		Uri CONVERSATION_MESSAGE = Uri.parse(URI_HEAD + "conversation_message");
		Uri SESSION_STORE = Uri.parse(URI_HEAD + "session_store");
		Uri MESSAGE_SNAPSHOT = Uri.parse(URI_HEAD + "message_snapshot");
		Uri ASSIST_INFO = Uri.parse(URI_HEAD + "assist_info");
		Uri CONTENT_POST = Uri.parse(URI_HEAD + "post");
		Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
		Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");
		Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");
		Uri CONTENT_STANDARD_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "standard_launchpad_layout");
		Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");
		Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");
		Uri CONTENT_STANDARD_BANNER = Uri.parse(URI_HEAD + "standard_banner");
		Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");
		Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");
		Uri CONTACT = Uri.parse(URI_HEAD + "contact");
		Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");
		Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");
		Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD + "bulletin_filter_cache");
		Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
		Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse(URI_HEAD + "wifi_setting_list_cache");
		Uri CONTENT_NEWS_CACHE = Uri.parse(URI_HEAD + "news_cache");
		Uri ACLINK_LOG_CACHE = Uri.parse(URI_HEAD + "aclink_log_cache");
		Uri ACTIVITY_CATEGORY_CACHE = Uri.parse(URI_HEAD + "activity_category_cache");
		Uri SERVICE_ALLIANCE_CACHE = Uri.parse(URI_HEAD + "service_alliance_cache");
		Uri APARTMENT_CACHE = Uri.parse(URI_HEAD + "apartment_cache");
		Uri APPROVAL_CACHE = Uri.parse(URI_HEAD + "approval_cache");
		Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD + "group_members");
		Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD + "promotion_entities_cache");
		Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD + "community_map_cache");
		Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_month_status_cache");
		Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_day_status_cache");
		Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD + "workflow_search");
		Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");
		Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
		Uri ENTERPRISE_DETAIL_CACHE = Uri.parse(URI_HEAD + "enterprise_detail_cache");
		Uri LAUNCHPAD_OPPUSH_CACHE = Uri.parse(URI_HEAD + "launchpad_oppush");
		Uri LAUNCHPAD_APPS_CACHE = Uri.parse(URI_HEAD + "launchpad_apps");
		Uri LAUNCHPAD_APP_CATEGORY_CACHE = Uri.parse(URI_HEAD + "launchpad_app_category_cache");
		Uri COMMUNITY = Uri.parse(URI_HEAD + "community");
		Uri ADDRESS = Uri.parse(URI_HEAD + "address");
		Uri LAUNCHPAD_MORE_ACTION = Uri.parse(URI_HEAD + "launchpad_more_action");
		Uri COMMUNITY_BIZ = Uri.parse(URI_HEAD + "community_biz");
		Uri AUTH_COMMUNITY_CACHE = Uri.parse(URI_HEAD + "auth_community_cache");
		Uri AUTH_BUILDING_CACHE = Uri.parse(URI_HEAD + "auth_building_cache");
		Uri STANDARD_BULLETINS_CACHE = Uri.parse(URI_HEAD + "standard_bulletins_cache");
		Uri BULLETIN_CACHE = Uri.parse(URI_HEAD + "bulletin_cache");
		Uri ACCOUNT_ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "account_organization");
		Uri RESOURCE_RESERVE_CARD_EXT_CACHE = Uri.parse(URI_HEAD + "resource_reserve_card_ext_cache");
		Uri SERVICE_ALLIANCE_EXT_CACHE = Uri.parse(URI_HEAD + "service_alliance_ext_cache");
		Uri FLOWCASE_CACHE = Uri.parse(URI_HEAD + "flow_case_cache");
		Uri OA_ASSOCIATES_DYNAMIC_CACHE = Uri.parse(URI_HEAD + "oa_associates_dynamic_cache");
		Uri CONVERSATION_EDIT_TEXT_CACHE = Uri.parse(URI_HEAD + "conversation_edit_text_cache");
		Uri OA_PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "oa_punch_day_status_cache");
	}

	/**
	 * Set in onCreate; every operation below asks it for a writable database, reads included.
	 */
	private CacheDBHelper cacheDBHelper;

	@Override
	public boolean onCreate() {
		cacheDBHelper = CacheDBHelper.getInstance(getContext());
		return true;
	}

	private static final UriMatcher sUriMatcher ;

	private static final String URI_HEAD = "content://com.taltevo.android.chuangxinyungu.phoenix.cacheprovider/";
	static {

		// Even codes match a whole table, odd codes match a single row by id.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// For example, the draft entry sits at position 1, so "draft" is registered as code 2 and
		// "draft/#" as code 3; 2/2 and 3/2 both give back position 1. The "#" wildcard matches
		// only a numeric segment.
		for (int i = 0, size = sItems.size(); i < size; i++) {
			ProviderItem item = sItems.get(i);
			sUriMatcher.addURI(item.uri.getAuthority(), item.uri
					.getLastPathSegment(), i * 2);
			sUriMatcher.addURI(item.uri.getAuthority(), item.uri
					.getLastPathSegment() + "/#", i * 2 + 1);
		}
	}

	/**
	 * Passing null as the observer leaves no registered observer out of the notification.
	 */
	private void notifyUriChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		int index = sUriMatcher.match(uri);
		if (index < 0) {
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		// Integer division gives codes 2i and 2i+1 the same entry, so a single-row URI gets the
		// same directory MIME type as its table.
		return sItems.get(index / 2).getMimeType();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// An odd code means the path is "<table>/<id>", so path segment 1 is the numeric id that
		// the matcher accepted.
		if (sUriMatcher.match(uri) % 2 != 0) {
			qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
		}
		qb.setTables(getTableName(uri));
		// An optional "limit" query parameter is passed straight into the LIMIT clause; for
		// example "…/draft?limit=20" returns at most 20 rows, and with no parameter the value is
		// null and there is no limit.
		String limit = uri.getQueryParameter("limit");
		// appendUser adds the login_account filter, so a query only sees rows of the current uid.
		Cursor c = qb.query(db, projection, appendUser(selection), selectionArgs, null, null, sortOrder, limit);
		return c;
	}

	/**
	 * The method name that call() recognises; it routes to deleteTHENbulkInsert.
	 */
	public static final String FUNCTION_CACHE = "function_cache";

	/**
	 * Being synchronized on the provider, this excludes insert, update and the locked block in
	 * deleteTHENbulkInsert while it runs.
	 */
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

		int count = 0;

		SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			String table = getTableName(uri);
			// With uid 42, deleting draft/5 with selection "type=?" ends up as "login_account=42
			// AND (_id=5 AND (type=?))".
			if (sUriMatcher.match(uri) % 2 != 0) {
				String id = uri.getPathSegments().get(1);
				selection = BaseColumns._ID + "=" + id
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			}

			// A null selection becomes "1", so after appendUser it reads "login_account=42 AND
			// (1)" and deletes all rows of the current account. An empty string is not null and is
			// simply dropped by appendUser.
			if (selection == null) {
				selection = "1";
			}

			selection = appendUser(selection);
			count = db.delete(table, selection, selectionArgs);

			db.setTransactionSuccessful();

			// Observers are told only when at least one row was deleted.
			if (count > 0) {
				notifyUriChange(uri);
			}
		} finally {
			db.endTransaction();
		}

		return count;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
		if (db == null) {
			throw new IllegalStateException("Couldn't open database for " + uri);
		}

		String table = getTableName(uri);
		db.beginTransaction();
		int count;
		// The uid is read once, so every row in the batch is stamped with the same account. The
		// caller's ContentValues objects are changed in place.
		long userId = LocalPreferences.getUid(getContext());
		try {
			// The returned count is the array length, which includes null entries skipped below.
			// SQLiteDatabase.insert returns -1 instead of throwing on a failed row, so a failed
			// row does not abort the transaction.
			count = values.length;
			for (int i = 0; i < count; i++) {
				if (values[i] == null) {
					continue;
				}
				values[i].put("login_account", userId);
				values[i].put("table_version", 109);
				db.insert(table, null, values[i]);
			}
			db.setTransactionSuccessful();

			if (count > 0) {
				notifyUriChange(uri);
			}
		} finally {
			db.endTransaction();
		}


		return count;
	}

	/**
	 * 调用deleteTHENbulkInsert，保证无论发生什么原因，删除旧数据的代码与插入新数据的代码 加锁执行。
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {

		// extras must hold "uri", "selection", "selectionArgs" and "contentValues". This branch
		// always returns null, and any other method name goes to the default ContentProvider.call.
		if (FUNCTION_CACHE.equals(method)) {
			deleteTHENbulkInsert(extras.getParcelable("uri"),
					extras.getString("selection"),
					extras.getStringArray("selectionArgs"),
					(ContentValues[]) extras.getParcelableArray("contentValues"));
			return null;
		}

		return super.call(method, arg, extras);
	}

	/**
	 * 实现 delete THEN bulkInsert,加锁保证 原子操作。
	 * @param uri
	 * @param selection
	 * @param selectionArgs
	 * @param value
	 */
	public void deleteTHENbulkInsert(Uri uri, String selection, String[] selectionArgs, ContentValues[] value) {
		// This locks the same monitor as the synchronized delete, insert and update methods, so
		// none of them can run between the delete and the inserts. Because the delete and the
		// inserts share one transaction, an exception during the inserts also rolls back the
		// delete.
		synchronized (this) {
			SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
			if (db == null) {
				throw new IllegalStateException("Couldn't open db for " + uri);
			}

			String table = getTableName(uri);
			int count = 0;
			long userId = LocalPreferences.getUid(getContext());
			try {
				db.beginTransaction();

				// delete begin.
				if (sUriMatcher.match(uri) % 2 != 0) {
					String id = uri.getPathSegments().get(1);
					selection = BaseColumns._ID + "=" + id
							+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
				}

				// Same rules as in delete: a null selection removes all rows of the current
				// account before the new rows go in.
				if (selection == null)
					selection = "1";

				selection = appendUser(selection);
				count = db.delete(table, selection, selectionArgs);
				// delete end.

				// bulkInsert begin.
				int length = value.length;
				for (int i = 0; i < length; i++) {
					if (value[i] == null) {
						continue;
					}
					value[i].put("login_account", userId);
					value[i].put("table_version", 109);
					db.insert(table, null, value[i]);
				}
				// The count adds the deleted rows to the array length, so 3 deleted rows and 4
				// values give 7. Observers are notified if either part was non-zero.
				count += length;
				// bulkInsert end.

				db.setTransactionSuccessful();

				if (count > 0) {
					notifyUriChange(uri);
				}

			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
		// values must not be null, since login_account and table_version are put into it before
		// the insert.
		long rowId = -1;
		try {
			db.beginTransaction();

			String table = getTableName(uri);

			values.put("login_account", LocalPreferences.getUid(getContext()));
			values.put("table_version", 109);

			rowId = db.insert(table, null, values);
			db.setTransactionSuccessful();

			// db.insert returns -1 on failure; in that case nothing is notified and the method
			// returns null.
			if (rowId > -1) {
				// The id is appended to the table's base URI from getUri, so inserting through
				// "draft/5" still yields "…/draft/<newRowId>". Observers are notified on that row
				// URI, not on the table URI.
				Uri insertUri = ContentUris.withAppendedId(getUri(uri), rowId);
				notifyUriChange(insertUri);
				return insertUri;
			}

		} finally {
			db.endTransaction();
		}

		return null;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		int count;

		SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
		try {
			db.beginTransaction();

			String table = getTableName(uri);

			if (sUriMatcher.match(uri) % 2 != 0) {
				String id = uri.getPathSegments().get(1);
				selection = BaseColumns._ID + "=" + id
						+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			}

			// Unlike delete, a null selection stays null here, so appendUser yields only the
			// account filter and the update reaches every row of the current account.
			selection = appendUser(selection);

			// login_account and table_version are overwritten in every updated row along with the
			// caller's columns.
			values.put("login_account", LocalPreferences.getUid(getContext()));
			values.put("table_version", 109);
			count = db.update(table, values, selection, selectionArgs);

			if (count > 0) {
				notifyUriChange(uri);
			}
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
		return count;
	}


	/**
	 * With uid 42 and selection "a=1 OR b=2" this returns "login_account=42 AND (a=1 OR b=2)". The
	 * parentheses keep an OR in the caller's selection inside the account filter. The uid is read
	 * again on each call.
	 */
	private String appendUser(String selection) {
		StringBuilder sb = new StringBuilder();
		sb.append("login_account");
		sb.append('=');
		sb.append(LocalPreferences.getUid(getContext()));

		if (selection != null && selection.length() > 0) {
			sb.append(" AND ");
			sb.append('(');
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * Throws for any URI the matcher does not know; otherwise index/2 turns either the table code
	 * or the row code into the list position.
	 */
	private String getTableName(Uri uri) {
		int index = sUriMatcher.match(uri);
		if (index < 0) {
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		return sItems.get(index/2).tableName;
	}

	/**
	 * Returns the table-level URI of the entry, even when the given URI addresses a single row.
	 */
	private Uri getUri(Uri uri) {
		int index = sUriMatcher.match(uri);
		if (index < 0) {
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		return sItems.get(index/2).uri;
	}
	
	/**
	 * Pairs one content URI with the SQLite table that backs it. Its position in sItems sets its
	 * matcher codes, and its URI's last segment sets its MIME type.
	 */
	static class ProviderItem {
		String tableName;

		Uri uri;

		public ProviderItem(Uri uri, String tableName) {
			this.tableName = tableName;
			this.uri = uri;
		}

		/**
		 * For the draft URI this gives "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
		 */
		public String getMimeType() {
			return "vnd.android.cursor.dir/vnd.taltevo.phenix."
					+ uri.getLastPathSegment();
		}
	}
}
