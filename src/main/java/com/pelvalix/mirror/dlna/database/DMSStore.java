/*
 * Keeps a tree of media containers, items and their resources in a local SQLite database and
 * rebuilds jupnp DIDL objects from it. One shared instance, obtained through getInstance and
 * opened with initialize, uses a static database handle for every query and write, so initialize
 * must run before any other call. close drops that handle until initialize runs again. Inserting a
 * container or an item writes a row and raises the parent container's child_count. The read
 * methods turn cursor rows back into Container, Item and Res objects, optionally descending
 * through children. The delete methods clear a container's subtree first, then remove the node and
 * lower its parent's count.
 */
package com.pelvalix.mirror.dlna.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvalix.mirror.dlna.util.DLNACommonUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.util.MimeType;

/**
 * Instances hold only the context; the database handle lives in a static field, so every caller
 * shares one connection whichever instance it goes through.
 */
public class DMSStore
{
    /**
     * Log tag; the methods below pass the same literal string instead of this constant, so
     * changing only this value does not change their log output.
     */
    public static final String SONG_TAG = "SONG_SkyDMSStore";
    
    /**
     * Static handle shared by all queries and writes; null until initialize opens it and null
     * again after close. The methods dereference it without a check, so calling them before
     * initialize throws NullPointerException.
     */
    public static SQLiteDatabase db;
    
    /**
     * Cached instance returned by getInstance; it stays null until the first call to that method.
     */
    public static DMSStore instance;
    
    /**
     * Context stored by initialize. getRess passes it to DLNACommonUtil.getLocaleAddress for each
     * resource row it reads, so it must be set before resources are read.
     */
    public Context context;
    
    /**
     * 获取数据库操作句柄的单例。
     *@return 数据库操作对象
     */
    public static synchronized DMSStore getInstance()
    {
        // Synchronized, so concurrent first calls create only one instance; the new instance has
        // no open database until initialize is called.
        if (instance == null)
        {
            instance = new DMSStore();
        }
        return instance;
    }
    
    /**
     * 初始化数据库，创建或打开用于操作数据的句柄
     *@param paramContext 运行环境句柄
     * @throws Exception     获取的 Context 为空时抛出的异常
     */
    public synchronized void initialize(Context paramContext)
        throws Exception
    {
        // A null context is rejected before anything changes, so context and db keep their
        // previous values.
        if (paramContext == null)
        {
            throw new Exception("can not find SERVICE_CONTEXT");
        }
        
        Log.i("SONG_SkyDMSStore", "getWritableDatabase&db=" + db);
        // The context is replaced on every call, even when db is already open, so later resource
        // URLs use the newest context.
        context = paramContext;
        SQLiteOpenHelper localDatabaseOpenHelper = new DatabaseOpenHelper(paramContext);
        // An already open handle is kept, so repeated initialize calls do not reopen the database;
        // the helper built on the line above is used only when db is null.
        if (db == null)
        {
            db = localDatabaseOpenHelper.getWritableDatabase();
        }
    }
    
    /**
     * Shares the instance lock with initialize, so a close and an open on the single instance do
     * not interleave.
     */
    public synchronized void close()
    {
        // Guarded, so a second close, or a close before initialize, does nothing. Setting db to
        // null lets a later initialize open a fresh handle.
        if (db != null)
        {
            db.close();
            db = null;
        }
    }
    
    /**
     * 插入容器，插入成功后父容器的子项数加一。
     *@param paramContainer    容器对象
     *@return id 数据表自增 id 符，失败时为 -1
     */
    public long insert(Container paramContainer)
    {
        Log.i("SONG_SkyDMSStore", "insert Container");
        // A null container writes nothing and returns -1, the same value SQLiteDatabase.insert
        // returns on failure, so callers check a single sentinel.
        if (paramContainer == null)
        {
            return -1;
        }
        
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("string_id", paramContainer.getId());
        localContentValues.put("parent_id", paramContainer.getParentID());
        localContentValues.put("title", paramContainer.getTitle());
        localContentValues.put("creator", paramContainer.getCreator());
        // A missing child count is stored as 0. For example, a container built without
        // setChildCount starts at 0, and each later child insert raises it by one from there.
        int localChildCount;
        if (paramContainer.getChildCount() == null)
        {
            localChildCount = 0;
        }
        else
        {
            localChildCount = paramContainer.getChildCount().intValue();
        }
        localContentValues.put("child_count", Integer.valueOf(localChildCount));
        // The class is stored as an empty string when absent, never as SQL null; the read methods
        // later wrap whatever text is stored in a DIDLObject.Class.
        String localClazz = "";
        if (paramContainer.getClazz() != null)
        {
            localClazz = paramContainer.getClazz().getValue();
        }
        localContentValues.put("clazz", localClazz);
        // Row id assigned by SQLite, or -1 when the insert reports failure; this value is both the
        // branch condition below and the return value.
        long localRowId = db.insert("tb_container", null, localContentValues);
        if (localRowId != -1L)
        {
            // Only a successful insert bumps the parent's child_count by one, so a failed insert
            // leaves the counts unchanged. A root container whose parent id is null or empty skips
            // the update inside updateContainerChildCount.
            updateContainerChildCount(paramContainer.getParentID(), true, 1);
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("insert container: \nstring id = ");
            localStringBuilder.append(paramContainer.getId());
            localStringBuilder.append(", pid = ");
            localStringBuilder.append(paramContainer.getParentID());
            localStringBuilder.append(", title = ");
            localStringBuilder.append(paramContainer.getTitle());
            localStringBuilder.append(", creator = ");
            localStringBuilder.append(paramContainer.getCreator());
            localStringBuilder.append(", clazz = ");
            localStringBuilder.append(localClazz);
            Log.v("SONG_SkyDMSStore", localStringBuilder.toString());
        }
        else
        {
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("insert container: \nstring id = ");
            localStringBuilder.append(paramContainer.getId());
            localStringBuilder.append(", pid = ");
            localStringBuilder.append(paramContainer.getParentID());
            localStringBuilder.append(", title = ");
            localStringBuilder.append(paramContainer.getTitle());
            localStringBuilder.append(", creator = ");
            localStringBuilder.append(paramContainer.getCreator());
            localStringBuilder.append(", clazz = ");
            localStringBuilder.append(localClazz);
            localStringBuilder.append(" failed");
            Log.e("SONG_SkyDMSStore", localStringBuilder.toString());
        }
        return localRowId;
    }
    
    /**
     * 插入媒体项，插入成功后父容器的子项数加一。
     *@param paramItem 媒体项
     *@return id 数据表自增 id 符，失败时为 -1
     */
    public long insert(Item paramItem)
    {
        Log.i("SONG_SkyDMSStore", "insert Item");
        // Same null contract as the container insert: nothing is written and -1 is returned.
        if (paramItem == null)
        {
            return -1;
        }
        
        // Unlike containers, an item writes no child_count; only container rows track children.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("string_id", paramItem.getId());
        localContentValues.put("parent_id", paramItem.getParentID());
        localContentValues.put("title", paramItem.getTitle());
        localContentValues.put("creator", paramItem.getCreator());
        // An absent class is stored as an empty string, so such an item never matches a non-empty
        // class prefix in getItems.
        String localClazz = "";
        if (paramItem.getClazz() != null)
        {
            localClazz = paramItem.getClazz().getValue();
        }
        localContentValues.put("clazz", localClazz);
        
        long localRowId = db.insert("tb_item", null, localContentValues);
        if (localRowId != -1L)
        {
            // A successful item insert also adds one to its parent's child_count, so that counter
            // covers child containers and items together. deleteItemsByPid and deleteItemById
            // later subtract from the same counter.
            updateContainerChildCount(paramItem.getParentID(), true, 1);
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("insert item: \nstring id = ");
            localStringBuilder.append(paramItem.getId());
            localStringBuilder.append(", pid = ");
            localStringBuilder.append(paramItem.getParentID());
            localStringBuilder.append(", title = ");
            localStringBuilder.append(paramItem.getTitle());
            localStringBuilder.append(",creator = ");
            localStringBuilder.append(paramItem.getCreator());
            localStringBuilder.append(", clazz = ");
            localStringBuilder.append(localClazz);
            Log.v("SONG_SkyDMSStore", localStringBuilder.toString());
        }
        else
        {
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("insert item id = ");
            localStringBuilder.append(paramItem.getId());
            localStringBuilder.append(", title = ");
            localStringBuilder.append(paramItem.getTitle());
            localStringBuilder.append(" failed");
            Log.e("SONG_SkyDMSStore", localStringBuilder.toString());
        }
        return localRowId;
    }
    
    /**
     * 插入资源及其本地路径。
     *@param paramRes                    资源
     *@param paramString_Resource    资源 id
     *@param paramString_OwerID    资源所有者 id
     *@param paramString_LocalFile    资源的本地路径
     *@return 数据表自增 id，失败时为 -1
     */
    public long insert(Res paramRes, String paramString_Resource, String paramString_OwerID, String paramString_LocalFile)
    {
        Log.i("SONG_SkyDMSStore", "insert Res");
        // A null Res writes nothing. The id, owner id and local file arguments are not checked and
        // are stored as given, null included.
        if (paramRes == null)
        {
            return -1;
        }
        
        // The owner id links the resource to an item or a container through ower_id, which getRess
        // and deleteRessByOwerId query. No child_count changes here, because resources are not
        // counted as children.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("string_id", paramString_Resource);
        localContentValues.put("local_file", paramString_LocalFile);
        // Each Res field is copied as is, nulls included; the protocol info of the Res is not
        // written by this method.
        localContentValues.put("size", paramRes.getSize());
        localContentValues.put("duration", paramRes.getDuration());
        localContentValues.put("bitrate", paramRes.getBitrate());
        localContentValues.put("sample_frequency", paramRes.getSampleFrequency());
        localContentValues.put("bit_per_sample", paramRes.getBitsPerSample());
        localContentValues.put("nr_audio_channels", paramRes.getNrAudioChannels());
        localContentValues.put("color_depth", paramRes.getColorDepth());
        localContentValues.put("protection", paramRes.getProtection());
        localContentValues.put("resolution", paramRes.getResolution());
        // The value is stored exactly as given; getRess later appends it to an http prefix built
        // from the device's local address.
        localContentValues.put("value", paramRes.getValue());
        localContentValues.put("ower_id", paramString_OwerID);

        
        long localRowId;
        localRowId = db.insert("tb_resource", null, localContentValues);
        if (localRowId != -1L)
        {
            // Success and failure log the same identifiers and differ only in log level and the
            // trailing "failed"; either way the row id or -1 is returned.
            Log.v("SONG_SkyDMSStore", "insert res: \nstring id = " + paramString_Resource + ", pid = " + paramString_OwerID + ", local file = " + paramString_LocalFile);
            return localRowId;
        }
        Log.e("SONG_SkyDMSStore", "insert res: \nstring id = " + paramString_Resource + ", pid = " + paramString_OwerID + ", local file = " + paramString_LocalFile + " failed");
        return localRowId;
    }
    
    /**
     * 通过资源（本地路径 ID）获取对应的资源的 id
     *@param paramString_LocalFile 资源的本地路径 ID 
     *@return 对应的资源的 ID
     */
    public String getResId(String paramString_LocalFile)
    {
        // A null or empty path returns null without querying.
        if ((paramString_LocalFile != null) && (!"".equals(paramString_LocalFile)))
        {
            String[] localColumns = { "string_id" };
            String[] localSelectionArgs = { paramString_LocalFile };
            // Looks up by exact local_file match. If several rows share the path, only the first
            // row the cursor yields is used.
            Cursor localCursor = db.query("tb_resource", localColumns, "local_file = ?", localSelectionArgs, null, null, null);
            Log.i("SONG_SkyDMSStore", "Open cursor getResId " + paramString_LocalFile);
            // With at least one row, the first row's string_id is copied, the cursor is closed and
            // the id returned; with none, the cursor is closed and null returned.
            if ((localCursor != null) && (localCursor.getCount() >= 1))
            {
                localCursor.moveToNext();
                String localResId = new String(localCursor.getString(0));
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getResId " + paramString_LocalFile);
                return localResId;
            }
            if (localCursor != null)
            {
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getResId " + paramString_LocalFile);
            }
        }
        
        return null;
    }
    
    /**
     * 获取资源的所有者的 id
     *@param paramString_ResourceId 资源的 id
     *@return 资源所有者的 id
     */
    public String getResOweId(String paramString_ResourceId)
    {
        // Unlike getResId, the id is not checked for null or empty before the query. It returns
        // the owner id of the first row whose string_id matches exactly, or null when none does;
        // deleteItemByChildRes relies on that null to skip deletion.
        String[] localColumns = { "ower_id" };
        String[] localSelectionArgs = { paramString_ResourceId };
        Cursor localCursor = db.query("tb_resource", localColumns, "string_id = ?", localSelectionArgs, null, null, null);
        Log.i("SONG_SkyDMSStore", "Open cursor getResOweId " + paramString_ResourceId);
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            localCursor.moveToNext();
            String localOwerId = new String(localCursor.getString(0));
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getResOweId " + paramString_ResourceId);
            return localOwerId;
        }
        if (localCursor != null)
        {
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getResOweId " + paramString_ResourceId);
        }
        
        return null;
    }
    
    /**
     * 获取资源的本地路径
     *@param paramString_ResourceId 资源的 id
     *@return 资源的本地路径
     */
    public String getResFileById(String paramString_ResourceId)
    {
        // Reverse of getResId: maps a resource id back to its local file path. A null or empty id
        // returns null without querying.
        if ((paramString_ResourceId != null) && (!"".equals(paramString_ResourceId)))
        {
            String[] localColumns = { "local_file" };
            String[] localSelectionArgs = { paramString_ResourceId };
            Cursor localCursor = db.query("tb_resource", localColumns, "string_id = ?", localSelectionArgs, null, null, null);
            Log.i("SONG_SkyDMSStore", "Open cursor getResFileById " + paramString_ResourceId);
            if ((localCursor != null) && (localCursor.getCount() >= 1))
            {
                localCursor.moveToNext();
                String localFile = new String(localCursor.getString(0));
                Log.i("SONG_SkyDMSStore", localFile);
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getResFileById " + paramString_ResourceId);
                return localFile;
            }
            if (localCursor != null)
            {
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getResFileById " + paramString_ResourceId);
            }
        }
        
        return null;
    }
    
    /**
     * 获取所有资源路径
     */
    public ArrayList<String> getAllResFile()
    {
        // Returns every stored local_file value in cursor order, including null entries. An empty
        // table yields null rather than an empty list, so callers must check for null.
        String[] localColumns = { "local_file" };
        Cursor localCursor = db.query("tb_resource", localColumns, null, null, null, null, null);
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            ArrayList<String> localArrayList = new ArrayList<String>();
            while (localCursor.moveToNext()) {
                localArrayList.add(localCursor.getString(0));
            }
            localCursor.close();
            return localArrayList;
        }
        else
        {
            if (localCursor != null)
            {
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getAllResFile ");
            }
            return null;
        }
    }
    
    /**
     * 获取给定 id 的容器。
     *@param paramString_ContainerId 容器的 id
     *@param paramBoolean_IsGetChildContainer 是否获取子容器
     *@param paramBoolean_IsGetItem 是否获取容器下的项
     *@param paramBoolean_IsGetResource 是否获取项的资源或容器自身的资源
     *@param paramBoolean_IsGetChildResource 是否递归获取所有子孙容器
     *@return 获取到的容器。若没有找到，则返回 null
     */
    public Container getContainer(String paramString_ContainerId, boolean paramBoolean_IsGetChildContainer, boolean paramBoolean_IsGetItem, boolean paramBoolean_IsGetResource, boolean paramBoolean_IsGetChildResource)
    {
        // A null or empty id returns null before any query.
        if ((paramString_ContainerId == null) || ("".equals(paramString_ContainerId))) {
            return null;
        }
        String[] arrayOfString = { paramString_ContainerId };
        // Null columns select every column, so the getColumnIndex lookups below find each name in
        // the full row.
        Cursor localCursor = db.query("tb_container", null, "string_id = ?", arrayOfString, null, null, null);
        Log.i("SONG_SkyDMSStore", "Open cursor getContainer " + paramString_ContainerId);
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            Container localContainer = new Container();
            if (!localCursor.moveToNext())
            {
                return null;
            }
            // Only the first matching row becomes a Container. The creator column is stored by
            // insert but not read back here, unlike in getItems.
            String localId = localCursor.getString(localCursor.getColumnIndex("string_id"));
            String localParentId = localCursor.getString(localCursor.getColumnIndex("parent_id"));
            String localTitle = localCursor.getString(localCursor.getColumnIndex("title"));
            int localChildCount = localCursor.getInt(localCursor.getColumnIndex("child_count"));
            String localClazz = localCursor.getString(localCursor.getColumnIndex("clazz"));
            localContainer.setId(localId);
            localContainer.setParentID(localParentId);
            localContainer.setTitle(localTitle);
            localContainer.setChildCount(Integer.valueOf(localChildCount));
            // An empty stored class still produces a Class object, one that wraps the empty
            // string.
            localContainer.setClazz(new DIDLObject.Class(localClazz));
            // With both child flags set, getContainers recurses through every level below this
            // container. With only the first flag, it returns direct children, and because it
            // receives false for its recursion flags it goes no deeper. For a tree a>b>c, flags
            // (true, _, _, true) give a holding b and b holding c; (true, _, _, false) give a
            // holding b with nothing under b. The last flag alone does nothing.
            if (paramBoolean_IsGetChildContainer && paramBoolean_IsGetChildResource)
            {
            	//获取所有子容器
                ArrayList<Container> localContainers = getContainers(localContainer.getId(), true, paramBoolean_IsGetItem, paramBoolean_IsGetResource, true);
                if ((localContainers != null) && (localContainers.size() > 0)) {
                    localContainer.setContainers(localContainers);
                }
            }
            else if (paramBoolean_IsGetChildContainer)
            {
            	//获取直接子容器
                ArrayList<Container> localContainers = getContainers(localContainer.getId(), false, paramBoolean_IsGetItem, paramBoolean_IsGetResource, false);
                if ((localContainers != null) && (localContainers.size() > 0)) {
                    localContainer.setContainers(localContainers);
                }
            }
            // Items are fetched without a class filter; each item's own resources are attached
            // only when the resource flag is set.
            if (paramBoolean_IsGetItem)
            {
                ArrayList<Item> localItems = new ArrayList<Item>();
                localItems = getItems(localContainer.getId(), paramBoolean_IsGetResource, null);
                // An empty or null result leaves the container's item list unset instead of
                // setting an empty list; the same holds for child containers and resources.
                if ((localItems != null) && (localItems.size() > 0)) {
                    localContainer.setItems(localItems);
                }
            }
            // The same resource flag also loads resources owned by the container itself, matched
            // by its id in ower_id.
            if (paramBoolean_IsGetResource)
            {
                ArrayList<Res> localRess = new ArrayList<Res>();
                localRess = getRess(localContainer.getId());
                if ((localRess != null) && (localRess.size() > 0)) {
                    localContainer.setResources(localRess);
                }
            }
            // The cursor stays open across all nested queries and closes only here; each nested
            // call opens and closes its own cursor.
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getContainer " + paramString_ContainerId);
            return localContainer;
        }
        else
        {
            if (localCursor != null)
            {
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getContainer " + paramString_ContainerId);
            }
        }
        return null;
    }
    
    /**
     * 获取给定 id 的容器的父容器的 id。
     *@param paramString_ContainerId 容器 id
     *@return 容器的父容器的 id
     */
    public String getContainerPid(String paramString_ContainerId)
    {
        // No null check on the id. Returns the parent_id of the first matching container, which
        // can itself be null for a root, or null when no row matches; deleteContainerById uses it
        // to find the count to lower.
        String[] localColumns = { "parent_id" };
        String[] localSelectionArgs = { paramString_ContainerId };
        Cursor localCursor = db.query("tb_container", localColumns, "string_id = ?", localSelectionArgs, null, null, null);
        Log.i("SONG_SkyDMSStore", "Open cursor getContainerPid " + paramString_ContainerId);
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            localCursor.moveToNext();
            String localParentId = localCursor.getString(0);
            if (localParentId != null)
            {
                localParentId = new String(localParentId);
            }
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getContainerPid " + paramString_ContainerId);
            return localParentId;
        }
        if (localCursor != null)
        {
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getContainerPid " + paramString_ContainerId);
        }
        
        return null;
    }
    
    /**
     * 获取父容器为给定 id 的所有容器的集合；id 为空时获取全部容器。
     *@param paramString_fatherContainerId 容器的 father id
     *@param paramBoolean_IsGetGrandSon 是否获取孙子容器
     *@param paramBoolean_IsGetItem 是否获取容器下的项
     *@param paramBoolean_IsGetResource 是否获取项的资源或容器自身的资源
     *@param paramBoolean_IsGetChildResource 是否递归获取所有子孙容器
     *@return 容器的集合
     */
    public ArrayList<Container> getContainers(String paramString_fatherContainerId, boolean paramBoolean_IsGetGrandSon, boolean paramBoolean_IsGetItem, boolean paramBoolean_IsGetResource, boolean paramBoolean_IsGetChildResource)
    {
        Cursor localCursor;
        // A null or empty parent id drops the filter, and every container in the table is
        // returned, not only the roots.
        if ((paramString_fatherContainerId != null) && (!"".equals(paramString_fatherContainerId)))
        {
            String[] arrayOfString = { paramString_fatherContainerId };
            localCursor = db.query("tb_container", null, "parent_id = ?", arrayOfString, null, null, null);
        }
        else
        {
            localCursor = db.query("tb_container", null, null, null, null, null, null);
        }
        Log.i("SONG_SkyDMSStore", "Open cursor getContainers " + paramString_fatherContainerId);
        // An empty result returns null, not an empty list; each caller in this class checks for
        // null before using the list.
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            ArrayList<Container> localArrayList = new ArrayList<Container>();
            while (localCursor.moveToNext())
            {
                String localId = localCursor.getString(localCursor.getColumnIndex("string_id"));
                String localParentId = localCursor.getString(localCursor.getColumnIndex("parent_id"));
                String localTitle = localCursor.getString(localCursor.getColumnIndex("title"));
                int localChildCount = localCursor.getInt(localCursor.getColumnIndex("child_count"));
                String localClazz = localCursor.getString(localCursor.getColumnIndex("clazz"));
                Container localContainer = new Container();
                localContainer.setId(localId);
                localContainer.setParentID(localParentId);
                localContainer.setTitle(localTitle);
                localContainer.setChildCount(Integer.valueOf(localChildCount));
                localContainer.setClazz(new DIDLObject.Class(localClazz));
                // Recursion follows the same rules as getContainer. Both flags true descend every
                // level. The first flag alone adds one more level, so each listed container gets
                // its own children. Recursion stops where getContainers finds no rows and returns
                // null.
                if (paramBoolean_IsGetGrandSon && paramBoolean_IsGetChildResource)
                {
                    ArrayList<Container> localContainers = getContainers(localContainer.getId(), true, paramBoolean_IsGetItem, paramBoolean_IsGetResource, true);
                    if ((localContainers != null) && (localContainers.size() > 0)) {
                        localContainer.setContainers(localContainers);
                    }
                }
                else if (paramBoolean_IsGetGrandSon)
                {
                    ArrayList<Container> localContainers = getContainers(localContainer.getId(), false, paramBoolean_IsGetItem, paramBoolean_IsGetResource, false);
                    if ((localContainers != null) && (localContainers.size() > 0)) {
                        localContainer.setContainers(localContainers);
                    }
                }
                // Item and resource loading apply to every container reached. Deep recursion with
                // these flags therefore issues one item query and one resource query per
                // container, plus one resource query per item.
                if (paramBoolean_IsGetItem)
                {
                    ArrayList<Item> localItems = new ArrayList<Item>();
                    localItems = getItems(localContainer.getId(), paramBoolean_IsGetResource, null);
                    if ((localItems != null) && (localItems.size() > 0)) {
                        localContainer.setItems(localItems);
                    }
                }
                if (paramBoolean_IsGetResource)
                {
                    ArrayList<Res> localRess = new ArrayList<Res>();
                    localRess = getRess(localContainer.getId());
                    if ((localRess != null) && (localRess.size() > 0)) {
                        localContainer.setResources(localRess);
                    }
                }
                localArrayList.add(localContainer);
            }
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getContainers " + paramString_fatherContainerId);
            return localArrayList;
        }
        if (localCursor != null)
        {
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getContainers " + paramString_fatherContainerId);
        }
        
        return null;
    }
    
    /**
     * Reads one container's stored child_count, returning -1 for a null or empty id or when no row
     * matches. updateContainerChildCount uses -1 to tell a missing container from one with zero
     * children.
     */
    private int getContainerChildCount(String paramString_ContainerId)
    {
        int localChildCount = -1;
        if ((paramString_ContainerId != null) && (!"".equals(paramString_ContainerId)))
        {
            String[] localColumns = { "child_count" };
            String[] localSelectionArgs = { paramString_ContainerId };
            Cursor localCursor = db.query("tb_container", localColumns, "string_id = ?", localSelectionArgs, null, null, null);
            Log.i("SONG_SkyDMSStore", "Open cursor getContainerChildCount " + paramString_ContainerId);
            if ((localCursor != null) && (localCursor.getCount() >= 1))
            {
                if (localCursor.moveToNext())
                {
                    localChildCount = localCursor.getInt(0);
                    localCursor.close();
                    Log.i("SONG_SkyDMSStore", "Close cursor getContainerChildCount " + paramString_ContainerId);
                }
            }
            else
            {
                if (localCursor != null)
                {
                    localCursor.close();
                    Log.i("SONG_SkyDMSStore", "Close cursor getContainerChildCount " + paramString_ContainerId);
                }
                localChildCount = -1;
            }
        }
        
        return localChildCount;
    }
    
    /**
     * Changes a container's child_count by reading the stored value, computing the new one in Java
     * and writing it back with a separate update statement.
     */
    private void updateContainerChildCount(String paramString_ContainerId, boolean paramBoolean_IsIncrease, int paramInt_Count)
    {
        // A null or empty id, such as a root container's parent, makes the whole method a no-op.
        if ((paramString_ContainerId != null) && (!"".equals(paramString_ContainerId)))
        {
        	String[] arrayOfString = { paramString_ContainerId };
        	ContentValues localContentValues = new ContentValues();
        	
            // The step is at least 1: a count of zero or below is treated as 1, so a call with 0
            // still moves the counter by one.
            int localStep = paramInt_Count;
            if (paramInt_Count < 1) {
                localStep = 1;
            }
            if (paramBoolean_IsIncrease)
            {
            	// When increasing, a missing container (-1) leads to writing 0, which the update
            	// below applies to no row. Otherwise the new value is the stored count plus the
            	// step; for example, 3 + 1 = 4 after a child insert.
            	if(getContainerChildCount(paramString_ContainerId) > -1){
            		paramInt_Count = getContainerChildCount(paramString_ContainerId) + localStep;
            	}
            	else
            	{
            		paramInt_Count = 0;
            	}
            	
            }
            else 
            {
            	// When decreasing, a stored count of 0 is written back as 0 rather than going
            	// below zero. Otherwise the step is subtracted; for example, 4 - 1 = 3 after an
            	// item is deleted.
            	if(getContainerChildCount(paramString_ContainerId) > 0){
            		paramInt_Count = getContainerChildCount(paramString_ContainerId) - localStep;
            	}
            	else
            	{
            		paramInt_Count = 0;
            	}
            }
            localContentValues.put("child_count", Integer.valueOf(paramInt_Count));
            // The container is matched by string_id; if no row has that id, nothing changes.
            db.update("tb_container", localContentValues, "string_id = ?", arrayOfString);
            
        }
    }
    
    /**
     * 获取包含给定 id 的容器的所有项的集合。
     *@param paramString_ContainerId 容器的 id
     *@param paramBoolean_IsGetResource 是否获取项的资源
     *@param paramString_SearchClazz 删选标记
     *@return 项的集合
     */
    public ArrayList<Item> getItems(String paramString_ContainerId, boolean paramBoolean_IsGetResource, String paramString_SearchClazz)
    {
        Log.i("SONG_SkyDMSStore", "getItems pid = " + paramString_ContainerId + ", searchClazz = " + paramString_SearchClazz);
        Cursor localCursor;
        // Four query shapes are chosen here: parent and class prefix, parent only, class prefix
        // only, or every item when both arguments are null or empty.
        if ((paramString_ContainerId != null) && (!"".equals(paramString_ContainerId)))
        {
            if ((paramString_SearchClazz != null) && (!"".equals(paramString_SearchClazz)))
            {
                String[] arrayOfString = new String[2];
                arrayOfString[0] = paramString_ContainerId;
                // The class filter is a prefix match. A search for object.item.audioItem gets %
                // appended and also matches longer classes such as
                // object.item.audioItem.musicTrack.
                arrayOfString[1] = paramString_SearchClazz + "%";
                localCursor = db.query("tb_item", null, "parent_id = ? AND clazz like ?", arrayOfString, null, null, null);
            }
            else
            {
                String[] arrayOfString = new String[1];
                arrayOfString[0] = paramString_ContainerId;
                localCursor = db.query("tb_item", null, "parent_id = ?", arrayOfString, null, null, null);
            }
        }
        else if ((paramString_SearchClazz != null) && (!"".equals(paramString_SearchClazz)))
        {
            String[] arrayOfString = new String[1];
            arrayOfString[0] = paramString_SearchClazz + "%";
            localCursor = db.query("tb_item", null, "clazz like ?", arrayOfString, null, null, null);
        }
        else
        {
            localCursor = db.query("tb_item", null, null, null, null, null, null);
        }
        Log.i("SONG_SkyDMSStore", "Open cursor getItems " + paramString_ContainerId);
        // An empty result returns null rather than an empty list, and getContainer and
        // getContainers then leave the container's items unset.
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            ArrayList<Item> localArrayList = new ArrayList<Item>();
            while (localCursor.moveToNext())
            {
                String localId = localCursor.getString(localCursor.getColumnIndex("string_id"));
                String localParentId = localCursor.getString(localCursor.getColumnIndex("parent_id"));
                String localTitle = localCursor.getString(localCursor.getColumnIndex("title"));
                String localCreator = localCursor.getString(localCursor.getColumnIndex("creator"));
                String localClazz = localCursor.getString(localCursor.getColumnIndex("clazz"));
                // Each row becomes an Item with its creator restored, unlike containers. Resources
                // are attached only when requested and at least one is found.
                Item localItem = new Item();
                localItem.setId(localId);
                localItem.setParentID(localParentId);
                localItem.setTitle(localTitle);
                localItem.setCreator(localCreator);
                localItem.setClazz(new DIDLObject.Class(localClazz));
                if (paramBoolean_IsGetResource)
                {
                    ArrayList<Res> localRess = getRess(localItem.getId());
                    if ((localRess != null) && (localRess.size() > 0))
                    {
                        localItem.setResources(localRess);
                    }
                }
                localArrayList.add(localItem);
            }
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getItems " + paramString_ContainerId);
            return localArrayList;
        }
        if (localCursor != null)
        {
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getItems " + paramString_ContainerId);
        }
        return null;
    }
    
    /**
     * 获取给定 id 的项的父容器的 id。
     *@param paramString_ItemId 项的 id
     *@return 项的父容器的 id
     */
    public String getItemPid(String paramString_ItemId)
    {
        // Same pattern as getContainerPid but against tb_item. There is no null check on the id,
        // and a missing item yields null, which makes deleteItemById skip the count update.
        String[] localColumns = { "parent_id" };
        String[] localSelectionArgs = { paramString_ItemId };
        Cursor localCursor = db.query("tb_item", localColumns, "string_id = ?", localSelectionArgs, null, null, null);
        Log.i("SONG_SkyDMSStore", "Open cursor getItemPid " + paramString_ItemId);
        if ((localCursor != null) && (localCursor.getCount() >= 1))
        {
            localCursor.moveToNext();
            String localParentId = localCursor.getString(0);
            if (localParentId != null)
            {
                localParentId = new String(localParentId);
            }
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getItemPid " + paramString_ItemId);
            return localParentId;
        }
        if (localCursor != null)
        {
            localCursor.close();
            Log.i("SONG_SkyDMSStore", "Close cursor getItemPid " + paramString_ItemId);
        }
        
        return null;
    }
    
    /**
     * 获取属于给定所有者 id 的资源的集合。
     *@param paramString_ItemFatherID 资源所有者的 id
     *@return 资源的集合。若没有找到，则返回 null
     */
    public ArrayList<Res> getRess(String paramString_ItemFatherID)
    {
    	String[] arrayOfString = null;
        // A null or empty owner id returns null without querying.
        if ((paramString_ItemFatherID != null) && (!"".equals(paramString_ItemFatherID)))
        {
        	arrayOfString = new String[1];
        	arrayOfString[0] = paramString_ItemFatherID;
            // Matches every resource whose ower_id equals the id, whether the owner is an item or
            // a container.
            Cursor localCursor = db.query("tb_resource", null, "ower_id = ?", arrayOfString, null, null, null);
            Log.i("SONG_SkyDMSStore", "Open cursor getRess " + paramString_ItemFatherID);
            if ((localCursor != null) && (localCursor.getCount() >= 1))
            {
                ArrayList<Res> localArrayList = new ArrayList<Res>();
                while (localCursor.moveToNext())
                {
                    Res localRes = new Res();
                    // Each numeric column is boxed with Long.valueOf, so the rebuilt Res carries a
                    // non-null Long for these fields.
                    Long localBitrate = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("bitrate")));
                    Long localBitsPerSample = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("bit_per_sample")));
                    Long localColorDepth = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("color_depth")));
                    String localDuration = localCursor.getString(localCursor.getColumnIndex("duration"));
                    Long localNrAudioChannels = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("nr_audio_channels")));
                    String localProtection = localCursor.getString(localCursor.getColumnIndex("protection"));
                    int localMimeIndex = localCursor.getColumnIndex("mime");
                    String localMime = localMimeIndex >= 0 ? localCursor.getString(localMimeIndex) : null;
                    // The mime column must hold "type/subtype". It is split at the first '/', so
                    // "audio/mpeg" gives type "audio" and subtype "mpeg". A value with no '/'
                    // makes indexOf return -1, and substring(0, -1) throws
                    // StringIndexOutOfBoundsException. A null or missing column leaves no protocol info.
                    ProtocolInfo localProtocolInfo = null;
                    if (localMime != null)
                    {
                        localProtocolInfo = new ProtocolInfo(new MimeType(localMime.substring(0, localMime.indexOf('/')), localMime.substring(localMime.indexOf('/') + 1), Collections.EMPTY_MAP));
                    }
                    String localResolution = localCursor.getString(localCursor.getColumnIndex("resolution"));
                    Long localSampleFrequency = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("sample_frequency")));
                    Long localSize = Long.valueOf(localCursor.getLong(localCursor.getColumnIndex("size")));
                    int localValueIndex = localCursor.getColumnIndex("value");
                    // The local address is looked up once per row, not once per call, using the
                    // context stored by initialize.
                    InetAddress inetAddr = DLNACommonUtil.getLocaleAddress(context);
                    // Without an address the prefix stays empty, and the value is just the stored
                    // text.
                    String localValue = "";
                    if(inetAddr != null)
                    {
                    	localValue = "http://" + inetAddr.getHostAddress() + ":19999/s";
                    }
                    // A SQL null in the value column is read as a null string, and string
                    // concatenation appends it as the text "null".
                    localValue = localValue + localCursor.getString(localValueIndex);
                    localRes.setBitrate(localBitrate);
                    localRes.setBitsPerSample(localBitsPerSample);
                    localRes.setColorDepth(localColorDepth);
                    localRes.setDuration(localDuration);
                    localRes.setNrAudioChannels(localNrAudioChannels);
                    localRes.setProtection(localProtection);
                    localRes.setProtocolInfo(localProtocolInfo);
                    localRes.setResolution(localResolution);
                    localRes.setSampleFrequency(localSampleFrequency);
                    localRes.setSize(localSize);
                    localRes.setValue(localValue);
                    localArrayList.add(localRes);
                }
                localCursor.close();
                Log.i("SONG_SkyDMSStore", "Close cursor getRess " + paramString_ItemFatherID);
                return localArrayList;
            }
            else
            {
                // No matching rows returns null rather than an empty list.
                if (localCursor != null)
                {
                    localCursor.close();
                    Log.i("SONG_SkyDMSStore", "Close cursor getRess " + paramString_ItemFatherID);
                }
                return null;
            }
        }
        return null;
    }
    
    /**
     * 删除给定 id 的容器。
     *@param paramString_ContainerId 容器 id
     */
    public void deleteContainerById(String paramString_ContainerId)
    {
        // A null or empty id returns without touching the database.
        if ((paramString_ContainerId == null) || ("".equals(paramString_ContainerId))) {
            return;
        }
        
        // Children go first. deleteContainerChild removes nested containers, direct items and this
        // container's own resources, so no rows are left pointing at the id deleted below.
        deleteContainerChild(paramString_ContainerId);
        // 删除前先取得父容器 id，删除后将无法再查到
        String localParentId = getContainerPid(paramString_ContainerId);
        String[] arrayOfString = { paramString_ContainerId };
        // Every row matching the id is removed, and the number removed becomes the step for
        // lowering the parent's child_count. When nothing was deleted, the parent is left
        // untouched.
        int localDeleteCount = db.delete("tb_container", "string_id = ?", arrayOfString);
        if ((localParentId != null) && (!"".equals(localParentId)) && (localDeleteCount > 0)) {
            updateContainerChildCount(localParentId, false, localDeleteCount);
        }
    }
    
    /**
     * 删除指定了父容器 id 的容器
     *@param paramString_FatherContainerId 父容器 id
     */
    public void deleteContainersByPid(String paramString_FatherContainerId)
    {
        // A null or empty parent id returns at once, so the whole table is never cleared through
        // this path.
        if ((paramString_FatherContainerId == null) || ("".equals(paramString_FatherContainerId))) {
            return;
        }
        
        // Direct children are listed without recursion, items or resources. Each one is then
        // deleted through deleteContainerById, which descends into that child's own subtree. This
        // mutual recursion ends at containers with no children, where getContainers returns null.
        ArrayList<Container> localArrayList = getContainers(paramString_FatherContainerId, false, false, false, false);
        if ((localArrayList != null) && (localArrayList.size() > 0))
        {
            Iterator<Container> localIterator = localArrayList.iterator();
            while (localIterator.hasNext())
            {
                Container localContainer = localIterator.next();
                // Each child deletion also lowers this parent's child_count by the rows it
                // removed, one child at a time.
                deleteContainerById(localContainer.getId());
            }
        }
    }
    
    /**
     * 
     * 删除指定了父容器 id 的项
     *@param paramString_FatherContainerID    起始容器 id
     */
    public void deleteItemsByPid(String paramString_FatherContainerID)
    {
        if ((paramString_FatherContainerID == null) || ("".equals(paramString_FatherContainerID))) {
            return;
        }
        // Resources are removed item by item before the items themselves, because once the item
        // rows are gone their ids can no longer be listed here.
        ArrayList<Item> localList = getItems(paramString_FatherContainerID, false, null);
        if (localList != null)
        {
            Iterator<Item> localIterator = localList.iterator();
            while (localIterator.hasNext())
            {
            	deleteRessByOwerId(localIterator.next().getId());
            }
        }
        String[] arrayOfString = { paramString_FatherContainerID };
        // All the parent's items are deleted in one statement, and the parent's count is lowered
        // by the number removed; for example, deleting 3 items takes a count of 5 down to 2.
        int localDeleteCount = db.delete("tb_item", "parent_id = ?", arrayOfString);
        if (localDeleteCount > 0) {
            updateContainerChildCount(paramString_FatherContainerID, false, localDeleteCount);
        }
    }
    
    /**
     * 删除指定了所属节点 id 的资源
     *@param paramString_OwerNodeId 所属节点 id，可能是项也可能是容器
     */
    public void deleteRessByOwerId(String paramString_OwerNodeId)
    {
        // Removes every resource row whose ower_id matches. No child_count changes, since
        // resources were never counted as children.
        if ((paramString_OwerNodeId == null) || ("".equals(paramString_OwerNodeId))) {
            return;
        }
        String[] arrayOfString = { paramString_OwerNodeId };
        db.delete("tb_resource", "ower_id = ?", arrayOfString);
    }
    
    /**
     * 删除指定的容器儿子
     *@param paramString_ParentContainerID    父容器 id
     */
    public void deleteContainerChild(String paramString_ParentContainerID)
    {
        // The order is: child containers, each with its own subtree, then direct items with their
        // resources, then resources owned by the container itself. The container row is left for
        // the caller. Each callee returns early on a null or empty id.
        deleteContainersByPid(paramString_ParentContainerID);
        deleteItemsByPid(paramString_ParentContainerID);
        deleteRessByOwerId(paramString_ParentContainerID);
    }
    
    /**
     * 删除指定 id 的资源
     *@param paramString_ResourceId 资源 id
     */
    public void deleteResById(String paramString_ResourceId)
    {
        // Removes only the resource row; the owning item stays even if this was its last resource.
        if ((paramString_ResourceId == null) || ("".equals(paramString_ResourceId))) {
            return;
        }
        String[] arrayOfString = { paramString_ResourceId };
        db.delete("tb_resource", "string_id = ?", arrayOfString);
    }
    
    /**
     * 删除指定本地路径 id 的资源
     *@param paramString_LocalFile 资源
     */
    public void deleteResByLocalFile(String paramString_LocalFile)
    {
        // Removes every row with this exact path, so several resources that share one file are all
        // deleted.
        if ((paramString_LocalFile == null) || ("".equals(paramString_LocalFile))) {
            return;
        }
        String[] arrayOfString = { paramString_LocalFile };
        db.delete("tb_resource", "local_file = ?", arrayOfString);
    }
    
    /**
     * 删除与给定 id 为有依赖关系的项
     *@param paramString_ChildResId    资源 id
     */
    public void deleteItemByChildRes(String paramString_ChildResId)
    {
        // Resolves the resource to its owner, then deletes that whole item with all its resources.
        // If the owner is a container, deleteItemById finds no item row, so only the resources
        // owned by that container id are removed and no count changes.
        String localOwerId = getResOweId(paramString_ChildResId);
        if ((localOwerId != null) && (!"".equals(localOwerId))) {
            deleteItemById(localOwerId);
        }
    }
    
    /**
     * 删除指定 id 的项
     *@param paramString_ItemId 项 id
     */
    public void deleteItemById(String paramString_ItemId)
    {
        if ((paramString_ItemId == null) || ("".equals(paramString_ItemId))) {
            return;
        }
        // Resources are removed first, keyed by the item id.
        deleteRessByOwerId(paramString_ItemId);
        // 删除前先取得父容器 id，删除后将无法再查到
        String localParentId = getItemPid(paramString_ItemId);
        String[] arrayOfString = { paramString_ItemId };
        int localDeleteCount = db.delete("tb_item", "string_id = ?", arrayOfString);
        if ((localParentId != null) && (!"".equals(localParentId)) && (localDeleteCount > 0)) {
            // Lowers the parent's count by exactly one, whatever number of rows the delete
            // removed, and only when at least one row went.
            updateContainerChildCount(localParentId, false, 1);
        }
    }
}
