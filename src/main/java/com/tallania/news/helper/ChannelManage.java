/*
 * Keeps the news channel list in a database table of ChannelItem rows, where selected "1" marks
 * the user's channels, "0" the others, and orderId gives their position. getManage creates the
 * single instance and takes the database from App, so it must be called first. loadChannel sends
 * the "getnav" request with this object as listener. onHttpFinished stores the parsed lists as the
 * server defaults and then either rewrites the table when it differs from them or, when parsing
 * fails or a list is empty, refills it from the built-in local lists if it is empty.
 * getUserChannel and getOtherChannel read the two groups and fall back to the defaults.
 */
package com.tallania.news.helper;

import android.database.Cursor;
import android.database.SQLException;

import com.tallania.news.App;
import com.tallania.news.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;

public class ChannelManage implements HttpHelper.HttpListener {

    private static final String TAG = "ChannelManage";
    /**
     * Static and set only in getManage, so every database call below needs getManage to have run
     * first.
     */
    private static DBHelper mDB;
    public static ChannelManage channelManage;
    protected int mPage = 1;
    protected int mTotal = 0;

    /**
     * Built-in fallback channels, filled by the static block and written to the table only by
     * initlocalChannel.
     */
    public static ArrayList<ChannelItem> localUserChannels = new ArrayList<ChannelItem>();

    public static ArrayList<ChannelItem> localOtherChannels = new ArrayList<ChannelItem>();
    //默认频道
    public ArrayList<ChannelItem> defaultUserChannels = new ArrayList<ChannelItem>();
    public ArrayList<ChannelItem> defaultOtherChannels = new ArrayList<ChannelItem>();
    //用户频道
    public final static int USER_CHANNEL = 100;
    //频道
    public final static int OTHER_CHANNEL = 101;

    /**
     * Set to true by getUserChannel when the table has selected rows and never set back to false
     * in this class; getOtherChannel uses it to decide whether to fall back to
     * defaultOtherChannels.
     */
    private boolean userExist = false;

    static {
        // Replaces the lists made at the field declarations and then adds six user and
        // twenty-three other entries; initlocalChannel rewrites their orderId and selected flag
        // when saving them.
        localUserChannels = new ArrayList();
        localOtherChannels = new ArrayList();
        localUserChannels.add(new ChannelItem("1", "", "推荐", "1", "1",11));
        localUserChannels.add(new ChannelItem("2", "321200", "点播", "2", "1",14));
        localUserChannels.add(new ChannelItem("3", "321209", "时政", "3", "1",1));
        localUserChannels.add(new ChannelItem("4", "", "直播", "4", "1",13));
        localUserChannels.add(new ChannelItem("5", "321234", "聚焦", "5", "1",1));
        localUserChannels.add(new ChannelItem("6", "10122", "知天下", "6", "1",1));

        localOtherChannels.add(new ChannelItem("7", "321220", "李华视频", "1", "0",1));
        localOtherChannels.add(new ChannelItem("8", "321221", "赵敏视频", "2", "0",1));
        localOtherChannels.add(new ChannelItem("9", "321222", "孙浩视频", "3", "0",1));
        localOtherChannels.add(new ChannelItem("10", "321223", "周立新视频", "4", "0",1));
        localOtherChannels.add(new ChannelItem("11", "321215", "全椒新闻", "5", "0",1));
        localOtherChannels.add(new ChannelItem("12", "321217", "公告与公益", "6", "0",1));
        localOtherChannels.add(new ChannelItem("13", "321251", "热点面对面", "7", "0",1));
        localOtherChannels.add(new ChannelItem("14", "321240", "老陈说事", "8", "0",1));
        localOtherChannels.add(new ChannelItem("15", "321236", "全椒警视", "9", "0",1));
        localOtherChannels.add(new ChannelItem("16", "321259", "为您服务", "10", "0",1));
        localOtherChannels.add(new ChannelItem("17", "321237", "健康全椒行", "11", "0",1));
        localOtherChannels.add(new ChannelItem("18", "321245", "襄河两岸", "12", "0",1));
        localOtherChannels.add(new ChannelItem("19", "10124", "记者风采", "13", "0",2));
        localOtherChannels.add(new ChannelItem("20", "321246", "椒陵大舞台", "14", "0",1));
        localOtherChannels.add(new ChannelItem("21", "321235", "党建视点", "15", "0",1));
        localOtherChannels.add(new ChannelItem("22", "10120", "广播", "16", "0",3));
        localOtherChannels.add(new ChannelItem("23", "10115", "椒陵说法", "17", "0",1));
        localOtherChannels.add(new ChannelItem("24", "10107", "社会生活", "18", "0",1));
        localOtherChannels.add(new ChannelItem("25", "321249", "宣传专题片", "19", "0",1));
        localOtherChannels.add(new ChannelItem("26", "10116", "微视频", "20", "0",1));
        localOtherChannels.add(new ChannelItem("27", "10148", "服务", "21", "0",12));
        localOtherChannels.add(new ChannelItem("28", "10149", "摄影", "22", "0",2));
        localOtherChannels.add(new ChannelItem("29", "10132", "工作动态", "23", "0",1));
    }

    /**
     * 判断是否数据为空 为空 重新导入数据
     */
    public void CheckSzie(){
        // getAllChannel returns an empty list both when the table has no rows and when the query
        // throws, so either case reloads the local channels.
        if (getAllChannel().size() == 0)
        {
           initlocalChannel();
        }

    }
    /**
     * 检查本地频道是否与服务器的频道一致
     */
    public void CheckChannels(){
        // Joins both default groups, because CheckChannel compares against the whole table with
        // user and other rows together.
        ArrayList<ChannelItem> defauChannelItems=new ArrayList<ChannelItem>();
        defauChannelItems.addAll(defaultUserChannels);
        defauChannelItems.addAll(defaultOtherChannels);
        if(!CheckChannel(defauChannelItems)){
            initDefaultChannel();
        }

    }
    /**
     * 检查两个频道列表是否一致
     * @param defaultChannels 服务端频道文件列表
     * @return
     */
    public boolean CheckChannel(ArrayList<ChannelItem> defaultChannels){
        int matches=0;
        boolean same;
        ArrayList<ChannelItem> DBChannels=(ArrayList<ChannelItem>) getAllChannel();
        // A different row count means the lists differ, without comparing any items.
        if(DBChannels.size()!=defaultChannels.size())
            same=false;
        else {
            long start=System.currentTimeMillis();
            for(int i=0;i<DBChannels.size();i++){
                ChannelItem DBItem=DBChannels.get(i);
                for(int j=0;j<defaultChannels.size();j++){
                    ChannelItem defaultItem=defaultChannels.get(j);
                    // Only type, cid and name are compared, not order or the selected flag, so a
                    // user reordering channels or moving one between groups does not count as a
                    // difference.
                    if(DBItem.getType()==defaultItem.getType()&&DBItem.getCid().equals(defaultItem.getCid())&&DBItem.getName().equals(defaultItem.getName())) {
                        matches++;
                        break;
                    }
                }
            }
            long end=System.currentTimeMillis();
            DEBUG.e(TAG,"耗时："+(end-start));
            DEBUG.e(TAG,"k："+matches);
            // Each table row counts once if any default item matches it. For example, table A,B,C
            // against defaults A,B,D gives 2 matches, not 3, so the result is false; table A,A
            // against defaults A,B gives 2 matches and the result is true.
            same=matches==defaultChannels.size();
        }
        return same;
    }

    /**
     * 载入频道
     */
    public void loadChannel(){
        loadChannelInfo();
    }

    public static ChannelManage getManage( )throws SQLException
    {
        // Created on the first call; later calls return the same instance and do not fetch the
        // database again.
        if (channelManage == null){
            mDB=App.instance().getmDB();
            channelManage = new ChannelManage();
        }
        return channelManage;
    }

    /**
     * 获取 channel 信息
     */
    protected void loadChannelInfo(){
        String cmd = "getnav";
        // Passing this as the listener makes the response arrive in onHttpFinished.
        HttpHelper mHttpHelper = new HttpHelper(cmd, this, null, null, 100);
        String url = Protocol.genPageUrl(cmd,"",1, 100);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadUserChannel: "+url);
    }

    //清除数据
    public void deleteAllChannel()
    {
        mDB.openDBHelper();
        // A null where clause deletes every row.
        mDB.delete(ChannelItem.class, null);
    }
    /**
     * 获取用户频道列表
     * @return
     */

    public List<ChannelItem> getUserChannel()
    {
        // If nothing is read, the whole table is reset to the server defaults, but only once
        // onHttpFinished has brought them; before that the table is left as it is. Call this
        // before getOtherChannel, because it sets userExist.
        List userList = new ArrayList();
        Cursor cursor = null;
        try {
            mDB.openDBHelper();
            // Reads only the rows whose selected column is 1, in whatever order queryList returns
            // them.
            cursor = mDB.queryList(ChannelItem.class, "selected = 1", null);
            if (cursor.moveToFirst()) {
                do {
                    ChannelItem item = DBHelper.cursor2Bean(cursor, ChannelItem.class);
                    userList.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            // A failed read is logged and treated as no rows.
            DEBUG.e(TAG,"load data:" + e.getMessage());
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        if( userList!=null&&!userList.isEmpty())
            userExist=true;
        else if (!defaultUserChannels.isEmpty()) {
            initDefaultChannel();
            // Returns the in-memory default list itself; initDefaultChannel has just changed the
            // orderId and selected values of its items.
            userList=defaultUserChannels;
        }
        return userList;
    }

    /**
     * 获取其他的频道
     * @return
     */
    public List<ChannelItem> getOtherChannel()
    {
        List otherList = new ArrayList();
        Cursor cursor = null;
        try {
            mDB.openDBHelper();
            cursor = mDB.queryList(ChannelItem.class, "selected = 0", null);
            if (cursor.moveToFirst()) {
                do {
                    ChannelItem item = DBHelper.cursor2Bean(cursor, ChannelItem.class);
                    otherList.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            DEBUG.e(TAG,"load data:" + e.getMessage());
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        // Falls back to the defaults only while no user rows have been read; this fallback list is
        // not written to the table here.
        if((otherList==null||otherList.isEmpty())&&!userExist)
        {
            otherList=defaultOtherChannels;
        }
        return otherList;
    }

    public List<ChannelItem> getAllChannel()
    {
        List userList = new ArrayList();
        Cursor cursor = null;
        try {
            mDB.openDBHelper();
            cursor = mDB.queryList(ChannelItem.class, null, null);
            if (cursor.moveToFirst()) {
                do {
                    ChannelItem item = DBHelper.cursor2Bean(cursor, ChannelItem.class);
                    userList.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            DEBUG.e(TAG,"load data:" + e.getMessage());
        }
        finally {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        // Empty both for an empty table and for a failed query.
        return userList;
    }

    /**
     * 保存用户频道到数据库
     * @param userList
     */
    public void saveUserChannel(List<ChannelItem> userList)
    {
        List tmpList = new ArrayList();
        for (int i = 0; i < userList.size(); ++i) {
            ChannelItem channelItem = userList.get(i);
            // Each item is changed in place: the list X,Y,Z gets orderId "0","1","2" and selected
            // "1".
            channelItem.setOrderId("" + i);
            channelItem.setSelected("1");
            tmpList.add(channelItem);
        }
        // Only inserts; to replace the stored channels, the old rows must be deleted first, as
        // initDefaultChannel and initlocalChannel do.
        saveList(tmpList);
    }

    /**
     * 保存其他频道到数据库
     * @param otherList
     */
    public void saveOtherChannel(List<ChannelItem> otherList)
    {
        List tmpList = new ArrayList();
        for (int i = 0; i < otherList.size(); ++i) {
            ChannelItem channelItem = otherList.get(i);
            channelItem.setOrderId("" + i);
            channelItem.setSelected("0");
            tmpList.add(channelItem);
        }
        saveList(tmpList);
    }


    private void initDefaultChannel() {
        // Deleting first keeps the table from holding both the old rows and the new ones.
        deleteAllChannel();
        saveUserChannel(defaultUserChannels);
        saveOtherChannel(defaultOtherChannels);
    }
    //导入本地频道，解决服务端没有数据的问题
    private void initlocalChannel(){
        deleteAllChannel();
        saveUserChannel(localUserChannels);
        saveOtherChannel(localOtherChannels);
    }

    /**
     * 保存list到数据库
     * @param list
     */
    private void saveList(List<?> list)
    {
        try {
            mDB.openDBHelper();

            // An exception stops the loop at the failing item; items inserted before it stay in
            // the table.
            for (int i = 0; i < list.size(); ++i) {
                mDB.insert(list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG,"error in saveList " + e.getMessage());
        }

    }

    private void remove(Class<?> clazz,String where)
    {
        try {
            mDB.openDBHelper();
            mDB.delete(clazz, where);
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG,"remove failed " + e.getMessage());
        }

    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {

        // Parser fills these two lists; cmd and position are not used.
        ArrayList<ChannelItem> userChannels=new ArrayList<ChannelItem>();
        ArrayList<ChannelItem> otherChannels=new ArrayList<ChannelItem>();

        Parser.ParsedResult result=Parser.parseChannelList(json,code,userChannels,otherChannels);
        if(result.isSuccess()){

            // The defaults are replaced even when a list is empty, so later getUserChannel and
            // getOtherChannel calls see the newest server result.
            defaultUserChannels=userChannels;
            defaultOtherChannels=otherChannels;
            // Both server groups must be non-empty before the table is checked against them;
            // otherwise only an empty table is refilled, and from the local lists.
            if(defaultUserChannels.size()>0&&defaultOtherChannels.size()>0)
                CheckChannels();
            else {
                CheckSzie();
            }
        }
        else{
            CheckSzie();
        }

    }


}
