/*
 * Keeps the app's local SQLite data: an area hierarchy of provinces and cities, four option tables
 * keyed by parent id, and two message tables. Each public method first gets a handle from the
 * shared DBHelper, stores it in the db field, and then runs one query or one write. The update
 * methods replace a whole table: they drop it, create it again, and bulk-insert rows through a
 * private helper that puts every insert in one transaction and returns false on failure. Read
 * methods turn cursor rows into Region arrays (null when there are no rows) or into PropertyInfo
 * and MessageInfo lists (empty when there are no rows). updateUnread closes the handle, and later
 * calls still work because each one fetches the database again before use.
 */
package com.dranoria.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.entity.MessageInfo;
import com.dranoria.app.entity.PropertyInfo;
import com.dranoria.app.entity.Region;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private Context context;

	/**
	 * Supplies every database handle used below, through getReadableDatabase or
	 * getWritableDatabase at the start of each public method.
	 */
	private DBHelper dbHelper;

	/**
	 * Holds the last handle fetched by any public method. No method depends on a value left here
	 * by an earlier call, because each one reassigns it before use. The private doAdd helpers take
	 * a parameter with the same name, which shadows this field.
	 */
	private SQLiteDatabase db;

	private final static String FILE_NAME = "area.json";

	public DBManager(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context, 3);
	}

	/***
	 * 获取省份数据
	 * 
	 * @return
	 */
	public Region[] getProviceDatas() {
		// Stays null unless the query returns at least one row, so callers must check for null
		// rather than for an empty array.
		Region[] datas = null;
		db = dbHelper.getReadableDatabase();
		// Top-level areas are the rows whose parentid is 0, and 1==1 is always true. parentid was
		// declared varchar, so the integers inserted into it are stored as text. Comparing it with
		// the literal 0 applies text affinity to the literal, so the literal matches a stored '0'.
		Cursor c = db
				.rawQuery(
						"select areaid,areaname,parentid from lz_xd_area_copy where 1==1 and parentid = 0",
						null);

		List<Region> list = new ArrayList<Region>();
		while (c.moveToNext()) {
			// areaid is read with getString even though its column is INTEGER; SQLite converts the
			// value, so a stored 12 comes back as "12".
			Region info = new Region(c.getString(c.getColumnIndex("areaid")),
					c.getString(c.getColumnIndex("areaname")));
			list.add(info);
		}
		// toArray fills the presized array in cursor order. An empty list skips this step and
		// leaves datas null.
		if (list.size() > 0) {
			datas = new Region[list.size()];
			list.toArray(datas);
		}
		return datas;
	}

	/***
	 * 根据城市获取所属省份
	 * 
	 * @param cid
	 * @return
	 */
	public Region getProviceByCity(String cid) {
		Region prov = null;
		db = dbHelper.getReadableDatabase();
		// The inner select finds the city's parentid, and the outer select loads the row whose
		// areaid equals it. If cid has no row, or its parent matches no areaid, the cursor is
		// empty and the method returns null.
		Cursor c = db
				.rawQuery(
						"select areaid,areaname,parentid from lz_xd_area_copy where areaid=(select parentid from lz_xd_area_copy where areaid=?)",
						new String[] { cid });

		// Reads only the first row. areaid has no unique constraint, so any further rows sharing
		// that id are ignored.
		if (c.moveToNext()) {
			prov = new Region(c.getString(c.getColumnIndex("areaid")),
					c.getString(c.getColumnIndex("areaname")));
		}
		return prov;
	}

	/***
	 * 获取市城区域
	 * 
	 * @param pid
	 * @return
	 */
	public Region[] getCityDatas(String pid) {
		Region[] datas = null;

		db = dbHelper.getReadableDatabase();
		// Returns the direct children of one area. pid is bound as a string and compared with the
		// text parentid, so passing "0" returns the same rows as getProviceDatas and passing a
		// province id returns its cities.
		Cursor c = db
				.rawQuery(
						"select areaid,areaname,parentid from lz_xd_area_copy where 1==1 and parentid = ?",
						new String[] { pid });

		List<Region> list = new ArrayList<Region>();
		while (c.moveToNext()) {
			Region info = new Region(c.getString(c.getColumnIndex("areaid")),
					c.getString(c.getColumnIndex("areaname")));
			list.add(info);
		}
		if (list.size() > 0) {
			datas = new Region[list.size()];
			list.toArray(datas);
		}
		return datas;
	}
	
	/***
	 * 获市城区域
	 * 
	 * @param cid
	 * @return
	 */
	public Region[] getCityData(String cid) {
		Region[] datas = null;
		db = dbHelper.getReadableDatabase();
		// Selects rows by their own areaid, not by parent, so the array normally holds one
		// element; every row sharing the id is returned. The string cid is compared numerically
		// because areaid has INTEGER affinity, so "12" matches a stored 12.
		Cursor c = db
				.rawQuery(
						"select areaid,areaname,parentid from lz_xd_area_copy where 1==1 and areaid = ?",
						new String[] { cid });

		List<Region> list = new ArrayList<Region>();
		while (c.moveToNext()) {
			Region info = new Region(c.getString(c.getColumnIndex("areaid")),
					c.getString(c.getColumnIndex("areaname")));
			list.add(info);
		}
		if (list.size() > 0) {
			datas = new Region[list.size()];
			list.toArray(datas);
		}
		return datas;
	}
	
	/***
	 * 获取直辖区域
	 * 
	 * @param cid
	 * @return
	 */
	public Region[] getDirectDatas(String cid) {
		Region[] datas = null;
		db = dbHelper.getReadableDatabase();
		// Runs the same children-of-parent query as getCityDatas and returns the areas directly
		// under cid, or null if there are none.
		Cursor c = db
				.rawQuery(
						"select areaid,areaname,parentid from lz_xd_area_copy where 1==1 and parentid = ?",
						new String[] { cid });

		List<Region> list = new ArrayList<Region>();
		while (c.moveToNext()) {
			Region info = new Region(c.getString(c.getColumnIndex("areaid")),
					c.getString(c.getColumnIndex("areaname")));
			list.add(info);
		}
		if (list.size() > 0) {
			datas = new Region[list.size()];
			list.toArray(datas);
		}
		return datas;
	}

	/***
	 * 更新地市数据
	 * 
	 * @param list
	 */
	public void updataAreaData(List<AreaInfo> list) {
		// Unlike the property updates below, the drop and create here run outside any transaction
		// and only the inserts are grouped. A failed import therefore leaves lz_xd_area_copy
		// recreated with no rows.
		db = dbHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS lz_xd_area_copy"); // 删除老表
		// These column types govern later comparisons: areaid has INTEGER affinity, while
		// parentid, declared varchar, keeps the inserted integers as text.
		db.execSQL("CREATE TABLE IF NOT EXISTS  lz_xd_area_copy (_id integer primary key autoincrement  ,areaid INTEGER,areaname varchar(50),parentid varchar(4))"); // 创建表-地址
		this.importAreaData(db, list); // 导入数据
	}

	/**
	 * Passes the same database and list straight to doAddAreaInfo and returns its result
	 * unchanged.
	 */
	private boolean importAreaData(SQLiteDatabase db, List<AreaInfo> list) {
		return this.doAddAreaInfo(db, list);
	}

	private boolean doAddAreaInfo(SQLiteDatabase db, List<AreaInfo> list) {

		boolean result = true;
		// An empty list returns true without opening a transaction. A null list throws at
		// list.size() before any transaction begins.
		if (list.size() > 0) {
			db.beginTransaction(); // 开始事务
			try {

				int areaId;
				String areaName;
				int parentId;
				// Every insert shares the one transaction, so the whole list is committed or
				// discarded together, and each row avoids a separate commit.
				for (AreaInfo info : list) {
					areaId = info.getAreaid();
					areaName = info.getAreaName();
					parentId = info.getParentid();
					// Values go in as bound arguments, so quotes or other SQL characters in an
					// area name are stored as they are.
					db.execSQL(
							"INSERT INTO lz_xd_area_copy (areaid, areaname, parentid) VALUES (?, ?, ?)",
							new Object[] { new Integer(areaId), areaName,
									new Integer(parentId) });
				}
				// Reached only if every insert succeeded; endTransaction in the finally block then
				// commits.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failing insert lands here. The transaction was never marked successful, so
				// endTransaction rolls back every row inserted so far, and the caller sees false.
				result = false;
			} finally {
				// Runs on both paths; it ends the transaction begun above whether the inserts
				// committed or failed.
				db.endTransaction();
			}

		}

		return result;

	}

	/***
	 * 
	 * 添加汽车属性值
	 * 
	 * @param list
	 * @return
	 */
	private boolean doAddAutoInfo(SQLiteDatabase db, List<PropertyInfo> list) {
		boolean result = true;
		// An empty list returns true and inserts nothing, so the table its caller has just
		// recreated stays empty.
		if (list.size() > 0) {
			db.beginTransaction(); // 开始事务
			try {

				String propId;
				String propName;
				String parentId;
				for (PropertyInfo info : list) {
					propId = info.getProp_id();
					propName = info.getProp_name();
					parentId = info.getParent_id();
					// Ids arrive as strings and new Integer parses them, so "12" is stored as 12.
					// A null, empty or non-numeric id such as "a1" throws NumberFormatException,
					// which rolls back the whole batch and returns false.
					db.execSQL(
							"INSERT INTO xd_auto_property (prop_id, prop_name, parent_id) VALUES (?, ?, ?)",
							new Object[] { new Integer(propId), propName,
									new Integer(parentId) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}

		}

		return result;

	}

	/***
	 * 
	 * 添加改装内容属性
	 * 
	 * @param list
	 * @return
	 */
	private boolean doAddAccessoryInfo(SQLiteDatabase db,
			List<PropertyInfo> list) {
		boolean result = true;
		if (list.size() > 0) {
			db.beginTransaction(); // 开始事务
			try {

				String propId;
				String propName;
				String parentId;
				for (PropertyInfo info : list) {
					propId = info.getProp_id();
					propName = info.getProp_name();
					parentId = info.getParent_id();
					// Uses the same string-to-integer parsing and all-or-nothing batch as
					// doAddAutoInfo; only the target table, xd_accessory_property, differs.
					db.execSQL(
							"INSERT INTO xd_accessory_property (prop_id, prop_name, parent_id) VALUES (?, ?, ?)",
							new Object[] { new Integer(propId), propName,
									new Integer(parentId) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}

		}

		return result;

	}

	/***
	 * 
	 * 添加物品派送属性
	 * 
	 * @param list
	 * @return
	 */
	private boolean doAddThingsInfo(SQLiteDatabase db, List<PropertyInfo> list) {
		boolean result = true;
		if (list.size() > 0) {
			db.beginTransaction(); // 开始事务
			try {
				String propId;
				String propName;
				String parentId;
				for (PropertyInfo info : list) {
					propId = info.getProp_id();
					propName = info.getProp_name();
					parentId = info.getParent_id();
					// Writes to xd_things_property with the same parsing; one unparsable id
					// discards the whole list.
					db.execSQL(
							"INSERT INTO xd_things_property (prop_id, prop_name, parent_id) VALUES (?, ?, ?)",
							new Object[] { new Integer(propId), propName,
									new Integer(parentId) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}

		}

		return result;

	}

	/***
	 * 
	 * 添加设备租赁类型
	 * 
	 * @param list
	 * @return
	 */
	private boolean doAddEquipmentInfo(SQLiteDatabase db,
			List<PropertyInfo> list) {
		boolean result = true;
		if (list.size() > 0) {
			db.beginTransaction(); // 开始事务
			try {
				String propId;
				String propName;
				String parentId;
				for (PropertyInfo info : list) {
					propId = info.getProp_id();
					propName = info.getProp_name();
					parentId = info.getParent_id();
					// Writes to xd_equipment_property; one unparsable prop_id or parent_id
					// discards every row in the list.
					db.execSQL(
							"INSERT INTO xd_equipment_property (prop_id, prop_name, parent_id) VALUES (?, ?, ?)",
							new Object[] { new Integer(propId), propName,
									new Integer(parentId) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}

		}

		return result;

	}

	/***
	 * 更新汽车类型
	 * 
	 * @param list
	 */
	public void updateAutoData(List<PropertyInfo> list) {
		// The outer transaction below opens on this same connection, so the transaction begun in
		// doAddAutoInfo nests inside it rather than standing alone.
		db = dbHelper.getWritableDatabase();
		// Drop, create and import are one transaction: a failed import (its own transaction ends
		// unsuccessful) rolls the drop back, so xd_auto_property keeps its old rows.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS xd_auto_property"); // 删除老表
			// prop_id and parent_id have INTEGER affinity, so the string pid that getAutoList
			// binds is compared numerically against them.
			db.execSQL("CREATE TABLE IF NOT EXISTS  xd_auto_property (_id integer primary key autoincrement  ,prop_id integer,prop_name varchar(50),parent_id integer)"); // 创建表
			// An empty list commits an empty table. A null list throws from list.size() inside
			// this try; the finally block then ends the outer transaction unmarked, the old table
			// is kept, and the exception reaches the caller.
			this.doAddAutoInfo(db, list); // 导入数据
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/***
	 * 
	 * 更新改装内容类型
	 * 
	 * @param list
	 */
	public void updateAccessoryData(List<PropertyInfo> list) {
		db = dbHelper.getWritableDatabase();
		// As with the auto table, a failed import keeps the old xd_accessory_property rows.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS xd_accessory_property"); // 删除老表
			db.execSQL("CREATE TABLE IF NOT EXISTS  xd_accessory_property (_id integer primary key autoincrement  ,prop_id integer,prop_name varchar(50),parent_id integer)"); // 创建表
			// The helper's boolean is not checked here; the outer transaction alone decides
			// whether the replaced rows are kept.
			this.doAddAccessoryInfo(db, list); // 导入数据
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/***
	 * 更新物品派送类型
	 * 
	 * @param list
	 */
	public void updateThingsData(List<PropertyInfo> list) {
		db = dbHelper.getWritableDatabase();
		// As above, a failed import keeps the old xd_things_property rows.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS xd_things_property"); // 删除老表
			db.execSQL("CREATE TABLE IF NOT EXISTS  xd_things_property (_id integer primary key autoincrement  ,prop_id integer,prop_name varchar(50),parent_id integer)"); // 创建表
			// Replaces xd_things_property with the same drop, create and nested import.
			this.doAddThingsInfo(db, list); // 导入数据
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/***
	 * 更新设别租赁类型
	 * 
	 * @param list
	 */
	public void updateEquipmentData(List<PropertyInfo> list) {
		db = dbHelper.getWritableDatabase();
		// As above, a failed import keeps the old xd_equipment_property rows.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS xd_equipment_property"); // 删除老表
			db.execSQL("CREATE TABLE IF NOT EXISTS  xd_equipment_property (_id integer primary key autoincrement  ,prop_id integer,prop_name varchar(50),parent_id integer)"); // 创建表
			// Replaces xd_equipment_property with the same drop, create and nested import.
			this.doAddEquipmentInfo(db, list); // 导入数据
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/***
	 * 
	 * 获取汽车属性集合
	 * 
	 * @param pid
	 * @return
	 */
	public List<PropertyInfo> getAutoList(String pid) {

		db = dbHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select prop_id,prop_name,parent_id from xd_auto_property where 1==1 and parent_id = ?",
						new String[] { pid });

		List<PropertyInfo> list = new ArrayList<PropertyInfo>();
		while (c.moveToNext()) {
			PropertyInfo info = new PropertyInfo();
			// Integer columns are read back as strings, so a stored 12 returns as "12", the same
			// string form that PropertyInfo supplies on import.
			info.setParent_id(c.getString(c.getColumnIndex("parent_id")));
			info.setProp_id(c.getString(c.getColumnIndex("prop_id")));
			info.setProp_name(c.getString(c.getColumnIndex("prop_name")));
			list.add(info);
		}
		return list;
	}

	/***
	 * 
	 * 获取改装内容属性集合
	 * 
	 * @param pid
	 * @return
	 */
	public List<PropertyInfo> getAccessoryList(String pid) {

		db = dbHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select prop_id,prop_name,parent_id from xd_accessory_property where 1==1 and parent_id = ?",
						new String[] { pid });

		List<PropertyInfo> list = new ArrayList<PropertyInfo>();
		while (c.moveToNext()) {
			PropertyInfo info = new PropertyInfo();
			info.setParent_id(c.getString(c.getColumnIndex("parent_id")));
			info.setProp_id(c.getString(c.getColumnIndex("prop_id")));
			info.setProp_name(c.getString(c.getColumnIndex("prop_name")));
			list.add(info);
		}
		return list;
	}

	/***
	 * 
	 * 获取物品派送属性集合
	 * 
	 * @param pid
	 * @return
	 */
	public List<PropertyInfo> getThingsList(String pid) {

		db = dbHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select prop_id,prop_name,parent_id from xd_things_property where 1==1 and parent_id = ?",
						new String[] { pid });

		List<PropertyInfo> list = new ArrayList<PropertyInfo>();
		while (c.moveToNext()) {
			PropertyInfo info = new PropertyInfo();
			info.setParent_id(c.getString(c.getColumnIndex("parent_id")));
			info.setProp_id(c.getString(c.getColumnIndex("prop_id")));
			info.setProp_name(c.getString(c.getColumnIndex("prop_name")));
			list.add(info);
		}
		return list;
	}

	/***
	 * 
	 * 获取设备租赁属性集合
	 * 
	 * @param pid
	 * @return
	 */
	public List<PropertyInfo> getEquipmentList(String pid) {

		db = dbHelper.getReadableDatabase();
		Cursor c = db
				.rawQuery(
						"select prop_id,prop_name,parent_id from xd_equipment_property where 1==1 and parent_id = ?",
						new String[] { pid });

		List<PropertyInfo> list = new ArrayList<PropertyInfo>();
		while (c.moveToNext()) {
			PropertyInfo info = new PropertyInfo();
			info.setParent_id(c.getString(c.getColumnIndex("parent_id")));
			info.setProp_id(c.getString(c.getColumnIndex("prop_id")));
			info.setProp_name(c.getString(c.getColumnIndex("prop_name")));
			list.add(info);
		}
		return list;
	}

	/***
	 * 
	 * 清空并重建消息表
	 */
	public void updataMessageData() {
		db = dbHelper.getWritableDatabase();
		// Empties the message table by dropping and recreating it; no rows are copied across, so
		// every stored message is lost.
		db.execSQL("DROP TABLE IF EXISTS xd_message"); // 删除老表
		// SQLite ignores the size in integer(100) and does not enforce the varchar lengths, so
		// type is a plain integer column and longer text still fits.
		db.execSQL("CREATE TABLE IF NOT EXISTS  xd_message (_id integer primary key autoincrement  ,ticker varchar(100),title varchar(100),userid varchar(100),text varchar(100),extra varchar(150),type integer(100))"); // 创建表
	}

	/***
	 * 
	 * 插入消息
	 * 
	 * @param info
	 * @return
	 */
	public boolean addMessage(MessageInfo info) {

		// Returns true after a committed insert; the catch block returns false directly.
		boolean result = true;
		db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {

			String mTicker;
			String mTitle;
			String mContent;
			String extra;
			int type;
			String userId;

			mTicker = info.getmTicker();
			mTitle = info.getmTitle();
			mContent = info.getmText();
			extra = info.getExtra();
			type = info.getType();
			userId = info.getUserId();
			// The bound order differs from the getter order above: userid goes third, before text,
			// to match the column list.
			db.execSQL(
					"INSERT INTO xd_message (ticker,title,userid,text,extra,type) VALUES (?,?,?,?,?,?)",
					new Object[] { mTicker, mTitle, userId, mContent, extra,
							type });

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning from inside catch still runs the finally block, so the transaction ends
			// unmarked and the insert is rolled back.
			return false;
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 查询所有消息
	 * 
	 * @return
	 */
	public List<MessageInfo> getAllMessageList() {
		db = dbHelper.getReadableDatabase();
		// No where or order clause: returns every stored message in no guaranteed order, or an
		// empty list for an empty table.
		Cursor cursor = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type from xd_message ",
						null);
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			item.setMid(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setmText(cursor.getString(cursor.getColumnIndex("text")));
			item.setmTicker(cursor.getString(cursor.getColumnIndex("ticker")));
			item.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			list.add(item);
		}

		return list;
	}

	/**
	 * 按类型和用户查询消息，最新的在前
	 * 
	 * @param type
	 * @param id
	 * @return
	 */
	public List<MessageInfo> getMessageList(int type, String id) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type from xd_message where 1=1 and type=? and userid=? order by _id desc",
						new String[] { String.valueOf(type), id });
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			item.setMid(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			item.setmText(cursor.getString(cursor.getColumnIndex("text")));
			item.setmTicker(cursor.getString(cursor.getColumnIndex("ticker")));
			item.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			list.add(item);
		}

		return list;
	}
	
	/**
	 * 按两种类型和用户查询消息，最新的在前
	 * 
	 * @param option
	 * @param option1
	 * @param id
	 * @return
	 */
	public List<MessageInfo> getMessageList(int option, int option1,String id) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type from xd_message where 1=1 and type in (?,?) and userid=? order by _id desc",
						new String[] { String.valueOf(option), String.valueOf(option1), id });
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			item.setMid(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			item.setmText(cursor.getString(cursor.getColumnIndex("text")));
			item.setmTicker(cursor.getString(cursor.getColumnIndex("ticker")));
			item.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			list.add(item);
		}

		return list;
	}

	/***
	 * 获取第一条消息
	 */
	public MessageInfo getFirstMessage(int type, String id) {
		db = dbHelper.getReadableDatabase();
		MessageInfo info = null;
		Cursor c = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type,null as unread from xd_message where 1=1 and type=? and userid=? order by _id desc limit 0,1",
						new String[] { String.valueOf(type), id });
		// Runs at most once because of the limit.
		while (c.moveToNext()) {
			info = new MessageInfo();

			info.setMid(c.getInt(c.getColumnIndex("_id")));
			info.setmTitle(c.getString(c.getColumnIndex("title")));
			info.setUserId(c.getString(c.getColumnIndex("userid")));
			info.setmText(c.getString(c.getColumnIndex("text")));
			info.setmTicker(c.getString(c.getColumnIndex("ticker")));
			info.setUnread(c.getString(c.getColumnIndex("unread")));
			info.setExtra(c.getString(c.getColumnIndex("extra")));
			info.setType(c.getInt(c.getColumnIndex("type")));

		}
		return info;
	}

	/***
	 * 
	 * 清空并重建新消息表
	 */
	public void updataMessageData_new() {
		db = dbHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS xd_message_new"); // 删除老表
		// Clears the second message table the same way as updataMessageData; this table adds an
		// unread text column.
		db.execSQL("CREATE TABLE IF NOT EXISTS  xd_message_new (_id integer primary key autoincrement  ,ticker varchar(100),title varchar(100),userid varchar(100),text varchar(100),extra varchar(150),unread varchar(150),type integer(100))"); // 创建表
	}

	/***
	 * 
	 * 插入消息
	 * 
	 * @param info
	 * @return
	 */
	public boolean addMessage_new(MessageInfo info) {

		boolean result = true;
		db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {

			String mTicker;
			String mTitle;
			String mContent;
			String extra;
			int type;
			String userId;
			String mUnread;

			mTicker = info.getmTicker();
			mTitle = info.getmTitle();
			mContent = info.getmText();
			extra = info.getExtra();
			type = info.getType();
			userId = info.getUserId();
			mUnread = info.getUnread();
			// unread is stored as given, as text; updateUnread later overwrites it with "N" for
			// every row.
			db.execSQL(
					"INSERT INTO xd_message_new (ticker,title,userid,text,extra,type,unread) VALUES (?,?,?,?,?,?,?)",
					new Object[] { mTicker, mTitle, userId, mContent, extra,
							type, mUnread });

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// As in addMessage, returning inside catch still lets the finally block roll back the
			// insert.
			return false;
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 获取未读状态（最后一行）
	 * 
	 * @return
	 */
	public String getUnread() {
		db = dbHelper.getReadableDatabase();
		String unread = null;
		String tableName = "xd_message_new";
		String[] columns = { "unread" };
		// Reads the unread column of every row, overwriting unread each time, so the result comes
		// from whichever row the cursor returns last; an empty table gives null.
		Cursor cursor = db.query(tableName, columns, null, null, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				unread = cursor.getString(cursor.getColumnIndex("unread"));
			}
		}

		return unread;
	}

	/**
	 * 获取附加信息（最后一行）
	 * 
	 * @return
	 */
	public String getExtra() {
		db = dbHelper.getReadableDatabase();
		String extra = null;
		String tableName = "xd_message_new";
		String[] columns = { "extra" };
		// Works like getUnread but for the extra column: it returns the value of the last row
		// read, or null if the table is empty.
		Cursor cursor = db.query(tableName, columns, null, null, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				extra = cursor.getString(cursor.getColumnIndex("extra"));
			}
		}

		return extra;
	}

	/***
	 * 将所有消息标记为已读
	 */
	public void updateUnread() {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("unread", "N");
		// A null where clause sets unread to "N" on every row of xd_message_new, whatever its user
		// or type.
		db.update("xd_message_new", values, null, null);
		// Closes the handle taken from the helper; later calls still work because each one fetches
		// a database from dbHelper again before use.
		db.close();
	}

	/**
	 * 按类型和用户查询新消息，最新的在前
	 * 
	 * @param type
	 * @param id
	 * @return
	 */
	public List<MessageInfo> getMessageList_new(int type, String id) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type,unread from xd_message_new where 1=1 and type=? and userid=? order by _id desc",
						new String[] { String.valueOf(type), id });
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			item.setMid(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			item.setmText(cursor.getString(cursor.getColumnIndex("text")));
			item.setmTicker(cursor.getString(cursor.getColumnIndex("ticker")));
			item.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
			item.setUnread(cursor.getString(cursor.getColumnIndex("unread")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			list.add(item);
		}

		return list;
	}

	/**
	 * 按两种类型和用户查询新消息，最新的在前
	 * 
	 * @param option
	 * @param option1
	 * @param id
	 * @return
	 */
	public List<MessageInfo> getMessageList_new(int option, int option1,
			String id) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type,unread from xd_message_new where 1=1 and type in (?,?) and userid=? order by _id desc",
						new String[] { String.valueOf(option),
								String.valueOf(option1), id });
		List<MessageInfo> list = new ArrayList<MessageInfo>();
		while (cursor.moveToNext()) {
			MessageInfo item = new MessageInfo();
			item.setMid(cursor.getInt(cursor.getColumnIndex("_id")));
			item.setmTitle(cursor.getString(cursor.getColumnIndex("title")));
			item.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
			item.setmText(cursor.getString(cursor.getColumnIndex("text")));
			item.setmTicker(cursor.getString(cursor.getColumnIndex("ticker")));
			item.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
			item.setUnread(cursor.getString(cursor.getColumnIndex("unread")));
			item.setType(cursor.getInt(cursor.getColumnIndex("type")));
			list.add(item);
		}

		return list;
	}

	/***
	 * 获取第一条消息
	 */
	public MessageInfo getFirstMessage_new(int type, String id) {
		db = dbHelper.getReadableDatabase();
		MessageInfo info = null;
		Cursor c = db
				.rawQuery(
						"select _id,ticker,title,userid,text,extra,type,unread from xd_message_new where 1=1 and type=? and userid=? order by _id desc limit 0,1",
						new String[] { String.valueOf(type), id });
		while (c.moveToNext()) {
			info = new MessageInfo();

			info.setMid(c.getInt(c.getColumnIndex("_id")));
			info.setmTitle(c.getString(c.getColumnIndex("title")));
			info.setUserId(c.getString(c.getColumnIndex("userid")));
			info.setmText(c.getString(c.getColumnIndex("text")));
			info.setmTicker(c.getString(c.getColumnIndex("ticker")));
			info.setExtra(c.getString(c.getColumnIndex("extra")));
			info.setUnread(c.getString(c.getColumnIndex("unread")));
			info.setType(c.getInt(c.getColumnIndex("type")));

		}
		return info;
	}

}
