/*
 * Static helpers that turn JSON response bodies into the app's model objects. Each parse method
 * takes the raw body and an incoming status code, fills caller-supplied models or lists, and
 * returns a ParsedResult. The result's code becomes the body's "code" and its value usually holds
 * the body's "msg". Methods gate on the incoming code in one of three ways: some parse whatever it
 * is, some return at once unless it equals ErrorMessage.E_OK, and others skip parsing unless it
 * equals HttpURLConnection.HTTP_OK. Any exception turns the code into ErrorMessage.E_INVALID_JSON.
 * Lists are appended to item by item, so a failure part-way leaves earlier items in place.
 */
package com.tallania.news.helper;

import com.tallania.news.App;
import com.tallania.news.model.Author;
import com.tallania.news.model.Category;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.model.Comment;
import com.tallania.news.model.Config;
import com.tallania.news.model.Diary;
import com.tallania.news.model.Match;
import com.tallania.news.model.MatchDay;
import com.tallania.news.model.MatchRank;
import com.tallania.news.model.MatchResult;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsGroup;
import com.tallania.news.model.Question;
import com.tallania.news.model.Upgrade;
import com.tallania.news.model.User;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.fenvedor.library.debug.DEBUG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser
{
    private final static String TAG = "Parser";
    
    public static final String KEY_PRIZE_BG = "androidimg";
	public static final String KEY_PRIZE_BOARD = "board";
    /**
     * Outcome of one parse. The constructor is private, so only Parser builds these. It starts
     * with the incoming code, and the body's "code" replaces it once read. The other fields are
     * reused per method: value may hold a message, an exception text or a URL. page may hold a
     * gold count, and obj a string or an Upgrade.
     */
    public static class ParsedResult
    {
        public int code;
        public String value;
        public String name;
        public int page;
        /**
         * Stays 0 unless a list parser reads "total" from the body.
         */
        public int total = 0;
        public Object obj;
        
        private ParsedResult(int code)
        {
            this.code = code;
        }

        /**
         * Success means the current code equals ErrorMessage.E_OK. Before the body is read, that
         * is the incoming code; afterwards, it is the body's code.
         */
        public boolean isSuccess()
        {
        	return code == ErrorMessage.E_OK;
        }
        
        public String getErrorMessage()
        {
            return ErrorMessage.getErrorMessage(code);
        }
    }
    
    /**
     * Parses whatever the incoming code is. On success obj gets the "img" string and name gets
     * "type"; on a failure body only value is set, from "msg".
     */
    public static ParsedResult parseSpalshImage(String jsonStr, int code)
    {
        ParsedResult result = new ParsedResult(code);
        try
        {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.getInt("code");
            if (!result.isSuccess())
            {
                result.value = json.optString("msg");
            }
            else
            {
            	JSONObject obj = json.getJSONObject("data");
            	result.obj = obj.optString("img");
            	result.name = obj.optString("type");
            }
        }
        catch (Exception e)
        {
            // Any parse error, including a null or malformed body, replaces the code. The caller
            // then sees E_INVALID_JSON, not the original transport code.
            result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
        }

        return result;
    }
    
    /**
     * Not gated on the incoming code. Each "data" entry becomes a Category appended to the
     * caller's list. Missing keys fall back to optString/optInt defaults ("" or 0), so only a
     * missing "data" array or a non-object entry fails.
     */
    public static ParsedResult parseCategoryList(String jsonStr, int code, ArrayList<Category> list)
    {
        ParsedResult result = new ParsedResult(code);
        try
        {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.getInt("code");
            if (!result.isSuccess())
            {
                result.value = json.optString("msg");
            }
            else
            {
                JSONArray array = json.getJSONArray("data");
                int length = array.length();
                for (int i = 0; i < length; i++)
                {
                    Category category = new Category();
                    JSONObject j = array.getJSONObject(i);
                    category.setId(j.optString("id"));
                    category.setName(j.optString("title"));
                    category.setDesc(j.optString("desc"));
                    category.setImg(j.optString("img"));
                    category.setType(j.optInt("type"));
                    category.setHasfocus(j.optInt("hasfocus"));
                    category.setView(j.optInt("view"));
                    category.setImg2(j.optString("img2"));
                    category.setAdUrl(j.optString("adUrl"));
                    category.setAdUrl2(j.optString("adUrl2"));
                    list.add(category);
                }
            }
        }
        catch (Exception e)
        {
            result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
        }

        return result;
    }
    
    public static ParsedResult parseChannelList(String jsonStr, int code, ArrayList<ChannelItem> userItems, ArrayList<ChannelItem> otherItems)
    {
        ParsedResult result = new ParsedResult(code);
        // Bails out before touching the body when the incoming code is not E_OK. The result then
        // keeps that code, and value stays null.
        if (!result.isSuccess()) return result;
        try {
			JSONObject json = new JSONObject(jsonStr);
			result.code = json.getInt("code");
            if (!result.isSuccess())
            {
                result.value = json.optString("msg");
            }
            else
            {
            	result.page = json.optInt("page");
            	result.total = json.optInt("total");
				// Both arrays are required; if either is missing the method fails before adding
				// any item to either list.
				JSONArray arruser = json.getJSONArray("default");
				JSONArray arrother = json.getJSONArray("other");
				ChannelItem item;
				for (int i = 0; i < arruser.length(); i++) {
					item = new ChannelItem();
					JSONObject obj = arruser.getJSONObject(i);
					item.setCid(obj.optString("id"));
					item.setName(obj.optString("title"));
	                item.setType(obj.optInt("type"));
	                // Ids and order numbers are positional, not taken from the server. With 3
	                // default and 2 other channels, user items get ids 1, 2, 3 with orderIds 1, 2,
	                // 3. Other items get ids 4, 5 but orderIds 1, 2, because orderId restarts for
	                // each list while id continues.
	                item.setOrderId(""+(i+1));
	                item.setId(""+(i+1));
	                item.setSelected("1");
	                userItems.add(item);
				}
				for (int i = 0; i < arrother.length(); i++) {
					item = new ChannelItem();
					JSONObject obj = arrother.getJSONObject(i);
					item.setCid(obj.optString("id"));
					item.setName(obj.optString("title"));
	                item.setType(obj.optInt("type"));
	                item.setOrderId(""+(i+1));
	                // Offsets by the default list's length so ids stay unique across both lists.
	                item.setId(""+(arruser.length()+1+i));
	                item.setSelected("1");
	                otherItems.add(item);
				}
            }
		} catch (Exception e) {
			result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
		}
        return result;
    }
    
    public static ParsedResult parseNewsList(String jsonStr, int code, ArrayList<News> newsList, ArrayList<News> focusItems)
    {
        ParsedResult result = new ParsedResult(code);
        // Returns the untouched result unless the incoming code equals E_OK.
        if (!result.isSuccess()) return result;
        try {
        	   JSONObject json = new JSONObject(jsonStr);
               result.code = json.getInt("code");
               if (!result.isSuccess())
               {
                   result.value = json.optString("msg");
               }
               else
               {
           			result.page = json.optInt("page");
           			result.total = json.optInt("total");
                   JSONArray array = json.getJSONArray("data");
                   int length = array.length();

                   for (int i = 0; i < length; i++)
                   {
                   	News news = new News();
                       JSONObject j = array.getJSONObject(i);
                       news.setValue(j);
                       newsList.add(news);
                   }
                   
	               // "focus" is optional and read with optJSONArray, so a body without it still
	               // succeeds with an empty focusItems. "data", by contrast, is required.
	               JSONArray arrfocus = json.optJSONArray("focus");
	               if (arrfocus != null)
	               {
		               int sizefocus = arrfocus.length();
		               for (int i = 0; i < sizefocus; i++) 
		               {
	                	    News news = new News();
		               		JSONObject jfocus = arrfocus.getJSONObject(i);
		               		news.setValue(jfocus);
		               		focusItems.add(news);
		               }
	               }
               }
        } catch (Exception e) {
        	result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
		}
        return result;
    }
    
    /**
     * Fills an existing News with counters, date and a photo list, parsing whatever the incoming
     * code is.
     */
    public static ParsedResult parseAlbumDetail(String jsonStr, int code, News news)
    {
        ParsedResult result = new ParsedResult(code);
        try {
        	JSONObject json = new JSONObject(jsonStr);
        	result.code = json.getInt("code");
			if (!result.isSuccess())
			{
				result.value = json.optString("msg");
			}
			else
			{
				result.page = json.optInt("page");
				result.total = json.optInt("total");
				JSONObject obj = json.getJSONObject("data");
				news.setVisit(obj.optString("visitNum"));
				news.setLove(obj.optString("loveNum"));
				news.setDate(obj.optString("time"));
				
				JSONArray array = obj.getJSONArray("photos");
				// The photo list is built locally and handed to news only after every photo
				// parses. A failing photo entry leaves news's previous photos in place, while
				// visit, love and date are already overwritten.
				ArrayList<News.Photo> list = new ArrayList<News.Photo>();
				int length = array.length();
				for (int i = 0; i < length; i++)
				{
					News.Photo photo = new News.Photo();
					JSONObject j = array.getJSONObject(i);
					photo.setTitle(j.optString("title"));
					photo.setImg(j.optString("img"));
					photo.setThumb(j.optString("thumb"));
					photo.setSort(j.optInt("sort"));
					list.add(photo);
				}
				news.setPhotos(list);
			}
		} catch (Exception e) {
			result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
		}
        return result;
    }
    
	/**
	 * Only parses when the incoming code is HTTP_OK. When the body's code is not a success, value
	 * stays null because "msg" is not read here, unlike parseVideo and parseAudio.
	 */
	public static ParsedResult parseContent(String jsonStr, int code, News news) {
		ParsedResult result = new ParsedResult(code);
		if (code == HttpURLConnection.HTTP_OK) 
		{
			try {
				JSONObject json = new JSONObject(jsonStr);
				result.code = json.getInt("code");
				if (result.isSuccess()) 
				{
					JSONObject j = json.getJSONObject("data");
					news.setContent(j.optString("content"));
					news.setVid(j.optString("vid"));
					news.setTitle(j.optString("title"));
                    // Both "comments" and "comment" are copied, into separate setters.
                    news.setComments(j.optInt("comments"));
                    news.setComment(j.optInt("comment"));
					news.setLove(j.optString("loveNum"));
					news.setVisit(j.optString("visitNum"));
					news.setDate(j.optString("time"));
				}
			} catch (Exception e) {
				result.code = ErrorMessage.E_INVALID_JSON;
				result.value = e.getMessage();

				DEBUG.e(TAG, e.getMessage());
			}
		}
        
        return result;
    }
	
	/**
	 * Same gating as parseContent, but it also records "msg" when the body reports failure.
	 */
	public static ParsedResult parseVideo(String jsonStr, int code, News news) {
		ParsedResult result = new ParsedResult(code);
		if (code == HttpURLConnection.HTTP_OK) 
		{
			try {
				JSONObject json = new JSONObject(jsonStr);
				result.code = json.getInt("code");
				if (result.isSuccess()) 
				{
					JSONObject j = json.getJSONObject("data");
					news.setTitle(j.optString("title"));
					news.setId(j.optString("id"));
					news.setVideourl(j.optString("url"));
					news.setPicurl(j.optString("img"));
					news.setDesc(j.optString("desc"));
                    news.setComments(j.optInt("comments"));
                    news.setComment(j.optInt("comment"));
					news.setVisit(j.optString("visitNum"));
					news.setLove(j.optString("loveNum"));
					news.setUid(j.optInt("uid"));
					news.setDate(j.optString("time"));
				}
				else
				{
					result.value = json.optString("msg");
				}
			} catch (Exception e) {
				result.code = ErrorMessage.E_INVALID_JSON;
				result.value = e.getMessage();
	            DEBUG.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Fills the audio-specific fields of news. The stream URL goes into the same videourl field
	 * that parseVideo uses.
	 */
	public static ParsedResult parseAudio(String jsonStr, int code, News news) {
		ParsedResult result = new ParsedResult(code);
		if (code == HttpURLConnection.HTTP_OK) 
		{
			try {
				JSONObject json = new JSONObject(jsonStr);
				result.code = json.getInt("code");
				if (result.isSuccess()) 
				{
					JSONObject j = json.getJSONObject("data");
					news.setAuthorDesc(j.optString("authorDesc"));
					news.setAuthorLogo(j.optString("authorLogo"));
					news.setAuthorName(j.optString("authorName"));
					news.setVideourl(j.optString("url"));
					news.setLrc(j.optString("lrc"));
					news.setZc(j.optString("zc"));
					news.setDesc(j.optString("desc"));
					news.setZq(j.optString("zq"));
					news.setVisit(j.optString("visitNum"));
					news.setLove(j.optString("loveNum"));
					news.setDate(j.optString("time"));
				}
				else
				{
					result.value = json.optString("msg");
				}
			} catch (Exception e) {
				result.code = ErrorMessage.E_INVALID_JSON;
				result.value = e.getMessage();
	            DEBUG.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Parses whatever the incoming code is. Match data goes into matchResult first, then each
	 * "album" entry becomes a related News.
	 */
	public static ParsedResult parseMagmaDetail(String jsonStr, int code, ArrayList<News> relationNews, MatchResult matchResult)
	{
		ParsedResult result = new ParsedResult(code);
		try {
			JSONObject json = new JSONObject(jsonStr);
			result.code = json.getInt("code");
            if (!result.isSuccess())
            {
                result.value = json.optString("msg");
            }
            else
            {
            	JSONObject data = json.getJSONObject("data");
            	// Runs before "album" is read, so a body missing "album" still leaves matchResult
            	// filled even though the result reports E_INVALID_JSON.
            	matchResult.setValueWC(data);
            	JSONArray array = data.getJSONArray("album");
            	int length = array.length();
            	for (int i = 0; i < length; i++) 
            	{
    					News news = new News();
    					JSONObject j = array.getJSONObject(i);
    					news.setId(j.optString("id"));
    					news.setTitle(j.optString("title"));
    					news.setPicurl(j.optString("img"));
    					news.setType(j.optInt("type"));
					    news.setDate(j.optString("time"));
					    news.setFrom(j.optString("from"));
    					relationNews.add(news);
				}
            }
		}
		catch(Exception e)
		{
            result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();
            DEBUG.e(TAG, e.getMessage());
		}
			
		return result;
	}

    /**
     * On success value carries the user id instead of a message.
     */
    public static ParsedResult parseToken(String jsonStr, int code)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                    // Uses getString, so a success body without "userid" throws and is reported as
                    // E_INVALID_JSON.
                    result.value = json.getString("userid");
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * Hands the whole body, not a "data" object, to User.setValue; parseUserInfo below passes the
     * nested "data" object instead.
     */
    public static ParsedResult parseUser(String jsonStr, int code, User user)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                	user.setValue(json);
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                // Unlike the other parsers, this catch does not log the exception.
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

            }
        }

        return result;
    }
    
    public static ParsedResult parseUserInfo(String jsonStr, int code, User user)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                	JSONObject data = json.getJSONObject("data");
                    user.setValue(data);
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }
    
    /**
     * Fills the caller's Config from the body's "data" object when both the transport and body
     * codes indicate success.
     */
    public static ParsedResult parseConfig(String jsonStr, int code, Config config)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                	JSONObject data = json.getJSONObject("data");
                	config.setValue(data);
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }
    
    public static ParsedResult parseUserPhoto(String jsonStr, int code, User user)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                	// The new image URL is read from the top level of the body, not from a "data"
                	// object.
                	user.setImage(json.optString("img"));
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }
    
    /**
     * For calls whose only payload is a status: value receives "msg" whether the body reports
     * success or failure.
     */
    public static ParsedResult parseCode(String jsonStr, int code)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                result.value = json.optString("msg");
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }
    
    /**
     * page is reused to carry the body's "gold" amount, 0 when absent, not a page number.
     */
    public static ParsedResult parseShare(String jsonStr, int code)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                result.page = json.optInt("gold");
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * Like parseCode, plus page carries "gold"; value gets "msg" even on success.
     */
    public static ParsedResult parseGuessResult(String jsonStr, int code)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);

                result.code = json.getInt("code");
                result.value = json.optString("msg");
                result.page = json.optInt("gold");
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    /**
     * Fills a news list, a question and a match from one body.
     */
    public static ParsedResult parseLivePage(String jsonStr, int code, ArrayList<News> newsList, Question question, Match match)
    {
        ParsedResult result = new ParsedResult(code);
        try
        {
            // The body is parsed before any check, so a null or malformed body turns even a non-OK
            // incoming code into E_INVALID_JSON.
            JSONObject json = new JSONObject(jsonStr);

             // After a transport code of 200, the body's "code" decides success.
             if (result.isSuccess())
                 result.code = json.getInt("code");
             // When the incoming code was not E_OK the body's "code" is never read, yet "msg" is
             // still taken from the body as the message.
             if (!result.isSuccess())
             {
                 result.value = json.optString("msg");
             }
             else
             {
                 JSONArray array = json.getJSONArray("data");
                 int length = array.length();
                 for (int i = 0; i < length; i++)
                 {
                 	News news = new News();
                     JSONObject j = array.getJSONObject(i);
					news.setId(j.optString("id"));
					news.setTitle(j.optString("title"));
					news.setPicurl(j.optString("img"));
					news.setType(j.optInt("type"));
					news.setDate(j.optString("time"));
						// type 2 items carry album thumbnails
						if (news.getType() == News.TYPE_ALBUM)
						{
							news.parseAlbumThumbs(j);
						}
					
                     newsList.add(news);
                 }
                 
                 // "guess" and "match" are optional. When absent, the caller's question and match
                 // objects are left as they were.
                 JSONObject jquestion = json.optJSONObject("guess");
                 if (jquestion != null) {
                	 question.setValue(jquestion);
				}
                
                 JSONObject jmatch = json.optJSONObject("match");
	             if (jmatch != null) {
	            	 match.setValue(jmatch);
	             }
	             // Called with the whole body on every successful parse, even when "match" was
	             // missing.
	             match.parseResult(json);
             }
        }
        catch (Exception e)
        {
            result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
        }

        return result;
    }
    

    /**
     * Helper for other code, with no ParsedResult. It appends one MatchRank per array entry.
     */
    public static void parseRankList(JSONArray array, ArrayList<MatchRank> matchRankList)
    {
    	// Computed outside the try, so a null array throws to the caller instead of being caught.
    	int length = array.length();

		try {
			for (int i = 0; i < length; i++)
			{
				MatchRank matchRank = new MatchRank();
			    JSONObject j = array.getJSONObject(i);
				matchRank.country = j.optString("country");
				matchRank.image = j.optString("img");
				matchRank.player = j.optString("player");
				matchRank.rank = j.optInt("rank");
				matchRank.score = j.optString("score");
			    matchRankList.add(matchRank);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// clear() empties the whole list, including entries the caller had before this call,
			// not only those added here. Only JSONException is caught.
			matchRankList.clear();
		}
   };
   
   public static ParsedResult parseAuthorList(String jsonStr, int code, ArrayList<Author> list)
   {
       ParsedResult result = new ParsedResult(code);
       try
       {
    	   // The current user is fetched before the body is parsed. If it or its uid is null, the
    	   // NullPointerException lands in the catch and the result becomes E_INVALID_JSON, even
    	   // for an error body.
    	   User user = App.instance().getUser_2();
           JSONObject json = new JSONObject(jsonStr);
           result.code = json.getInt("code");
           if (!result.isSuccess())
           {
               result.value = json.optString("msg");
           }
           else
           {
               JSONArray array = json.getJSONArray("data");
               int length = array.length();
               for (int i = 0; i < length; i++)
               {
               	   Author author = new Author();
                   // optJSONObject returns null for an entry that is not an object; that null goes
                   // straight to Author.setValue.
                   JSONObject j = array.optJSONObject(i);
                   author.setValue(j);
                   
                   // leave the current user out of the list
                   if (!user.getUid().equals(author.getId())) {
                	   list.add(author);
				   }
               }
           }
       }
       catch (Exception e)
       {
           result.code = ErrorMessage.E_INVALID_JSON;
           result.value = e.getMessage();

           DEBUG.e(TAG, e.getMessage());
       }

       return result;
   }
   
   /**
    * Maps the "data" object's uid, nickname, img, desc and bgimg onto the caller's Author, parsing
    * whatever the incoming code is.
    */
   public static ParsedResult parseAuthor(String jsonStr, int code, Author author)
   {
       ParsedResult result = new ParsedResult(code);
       try
       {
           JSONObject json = new JSONObject(jsonStr);
           result.code = json.getInt("code");
           if (!result.isSuccess())
           {
               result.value = json.optString("msg");
           }
           else
           {
        	    JSONObject j = json.getJSONObject("data");
        	    author.setId(j.optString("uid"));
        	    author.setName(j.optString("nickname"));
        	    author.setImage(j.optString("img"));
        	    author.setDesc(j.optString("desc"));
        	    author.setBgimg(j.optString("bgimg"));
           }
       }
       catch (Exception e)
       {
           result.code = ErrorMessage.E_INVALID_JSON;
           result.value = e.getMessage();

           DEBUG.e(TAG, e.getMessage());
       }

       return result;
   }
   
   /**
    * On success the top-level fields are packed into the result: value holds "bgimg" and name
    * holds "uid", besides page and total.
    */
   public static ParsedResult parseDiaryList(String jsonStr, int code, ArrayList<Diary> list)
   {
       ParsedResult result = new ParsedResult(code);
       try
       {
           JSONObject json = new JSONObject(jsonStr);
           result.code = json.getInt("code");
           if (!result.isSuccess())
           {
               result.value = json.optString("msg");
           }
           else
           {
        	    result.page = json.optInt("page");
           		result.total = json.optInt("total");
           		result.value = json.optString("bgimg");
           		result.name = json.optString("uid");
               JSONArray array = json.getJSONArray("data");
               int length = array.length();
               for (int i = 0; i < length; i++)
               {
               	Diary item = new Diary();
                   JSONObject j = array.getJSONObject(i);
                   item.setValue(j);
                   // Set after setValue, so the entry's "uid" wins over anything setValue may have
                   // assigned.
                   item.setUid(j.optInt("uid"));
                   list.add(item);
               }
           }
       }
       catch (Exception e)
       {
           result.code = ErrorMessage.E_INVALID_JSON;
           result.value = e.getMessage();

           DEBUG.e(TAG, e.getMessage());
       }

       return result;
   }
   
   /**
    * Copies only the "data" content into the caller's Diary. As in parseContent, value stays null
    * on a failure body because "msg" is not read.
    */
   public static ParsedResult parseDiary(String jsonStr, int code, Diary diary)
   {
       ParsedResult result = new ParsedResult(code);
       if (code == HttpURLConnection.HTTP_OK)
       {
           try
           {
               JSONObject json = new JSONObject(jsonStr);
               result.code = json.getInt("code");
               if (result.isSuccess())
               {
               	JSONObject data = json.getJSONObject("data");
               	diary.setContent(data.optString("content"));
               }
           }
           catch (Exception e)
           {
               result.code = ErrorMessage.E_INVALID_JSON;
               result.value = e.getMessage();
               DEBUG.e(TAG, e.getMessage());
           }
       }

       return result;
   }
   
   /**
    * On success obj holds a new Upgrade built from "data"; on any other outcome obj stays null, so
    * callers should check isSuccess before casting it.
    */
   public static ParsedResult parseUpgrade(String jsonStr, int code)
   {
       ParsedResult result = new ParsedResult(code);
       if (code == HttpURLConnection.HTTP_OK)
       {
           try
           {
               JSONObject json = new JSONObject(jsonStr);
               result.code = json.getInt("code");
               if (result.isSuccess())
               {
            	   JSONObject data = json.getJSONObject("data");
            	   Upgrade upgrade = new Upgrade();
	               upgrade.setVersion(data.optString("version"));
	               upgrade.setVersionName(data.optString("versionname"));
	               upgrade.setVersionBase(data.optString("versionbase"));
	               upgrade.setUrl(data.optString("url"));
	               upgrade.setChanges(data.optString("changes"));
	               result.obj = upgrade;
               }
               else
               {
                    result.value = json.optString("msg");
               }
           }
           catch (Exception e)
           {
               result.code = ErrorMessage.E_INVALID_JSON;
               result.value = e.getMessage();
               DEBUG.e(TAG, e.getMessage());
           }
       }

       return result;
   }
   
   /**
    * The HTTP_OK check sits inside the try but behaves like the others: a non-OK code returns the
    * result with the incoming code unchanged.
    */
   public static ParsedResult parseMedalDayList(String jsonStr, int code, ArrayList<MatchDay> list)
   {
       ParsedResult result = new ParsedResult(code);

       try
       {
    	   if (code == HttpURLConnection.HTTP_OK)
    	   {
               JSONObject json = new JSONObject(jsonStr);
               result.code = json.getInt("code");
               if (!result.isSuccess())
               {
                   result.value = json.optString("msg");
               }
               else
               {
                   JSONArray array = json.getJSONArray("data");
                   // On success value holds the top-level "bgimg", not a message.
                   result.value = json.optString("bgimg");
                   int length = array.length();
                   for (int i = 0; i < length; i++)
                   {
                       MatchDay item = new MatchDay();
                       JSONObject j = array.getJSONObject(i);
                       item.setValue(j);
                       list.add(item);
                   }
               }
           }
       }
       catch (Exception e)
       {
           result.code = ErrorMessage.E_INVALID_JSON;
           result.value = e.getMessage();

           DEBUG.e(TAG, e.getMessage());
       }

       return result;
   }
   
   public static ParsedResult parseCommentList(String jsonStr, int code, ArrayList<Comment> list)
   {
       ParsedResult result = new ParsedResult(code);
       try
       {
           JSONObject json = new JSONObject(jsonStr);
           result.code = json.getInt("code");
           // Read before the success check, so page and total are also set for failure bodies (0
           // when absent).
           result.page = json.optInt("page");
           result.total = json.optInt("total");
           if (!result.isSuccess())
           {
               result.value = json.optString("msg");
           }
           else
           {
               JSONArray array = json.getJSONArray("data");
               int length = array.length();
               for (int i = 0; i < length; i++)
               {
               	Comment item = new Comment();
                   JSONObject j = array.getJSONObject(i);
                   // A fresh list is made for each comment; setValue fills it with the replies
                   // and keeps it as the comment's child list.
                   ArrayList<Comment> replies = new ArrayList<Comment>();
                   item.setValue(j, replies);
                   list.add(item);
				}
           }
       }
       catch (Exception e)
       {
           result.code = ErrorMessage.E_INVALID_JSON;
           result.value = e.getMessage();

           DEBUG.e(TAG, e.getMessage());
       }

       return result;
   }
   
   /**
    * value gets "msg" before the success check, so it is set on both outcomes. The caller's
    * Comment is filled from "data" along with a fresh reply list.
    */
   public static ParsedResult parseComment(String jsonStr, int code, Comment item)
   {
       ParsedResult result = new ParsedResult(code);
       if (code == HttpURLConnection.HTTP_OK)
       {
           try
           {
               JSONObject json = new JSONObject(jsonStr);
               result.code = json.getInt("code");
               result.value = json.optString("msg");
               if (result.isSuccess())
               {
            	   JSONObject j = json.getJSONObject("data");
	               ArrayList<Comment> replies = new ArrayList<Comment>();
	               item.setValue(j, replies);
               }
           }
           catch (Exception e)
           {
               result.code = ErrorMessage.E_INVALID_JSON;
               result.value = e.getMessage();
               DEBUG.e(TAG, e.getMessage());
           }
       }
       return result;
   }

    /**
     * Fills news from the first "data" entry only; any further entries are ignored.
     */
    public static ParsedResult parseBanner(String jsonStr, int code, News news)
    {
        ParsedResult result = new ParsedResult(code);
        if (code == HttpURLConnection.HTTP_OK)
        {
            try
            {
                JSONObject json = new JSONObject(jsonStr);
                result.code = json.getInt("code");
                if (result.isSuccess())
                {
                    JSONArray array = json.getJSONArray("data");
                    // An empty "data" array makes getJSONObject(0) throw, so the call reports
                    // E_INVALID_JSON instead of success.
                    JSONObject j =  array.getJSONObject(0);
                    news.setValue(j);
                }
                else
                {
                    result.value = json.optString("msg");
                }
            }
            catch (Exception e)
            {
                result.code = ErrorMessage.E_INVALID_JSON;
                result.value = e.getMessage();

                DEBUG.e(TAG, e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds the grouped home layout. An optional focus group comes first, then one content group
     * per non-empty category, then the optional question.
     */
    public static ParsedResult parseNewsGroup(String jsonStr, int code, ArrayList<NewsGroup> groupList, Question question)
    {
        ParsedResult result = new ParsedResult(code);

        try
        {
            JSONObject json = new JSONObject(jsonStr);
            result.code = json.getInt("code");
            if (!result.isSuccess())
            {
                result.value = json.optString("msg");
            }
            else
            {
                JSONObject data = json.getJSONObject("data");
                JSONArray array = data.optJSONArray("focus");
                if (array != null)
                {
                    int length = array.length();
                    // A focus group is added only when the array has at least one item, so an
                    // empty or missing "focus" adds no group.
                    if (length > 0)
                    {
                        NewsGroup group = new NewsGroup();
                        group.setGroupType(NewsGroup.GROUP_TYPE.FOCUS);
                        ArrayList <News> newsList = new ArrayList<News>();
                        for (int i = 0; i < length; i++)
                        {
                            News news = new News();
                            JSONObject j = array.getJSONObject(i);
                            news.setValue(j);
                            newsList.add(news);
                        }

                        group.setNewsList(newsList);
                        groupList.add(group);
                    }

                }

                // Unlike "focus", "contents" is required; a body without it throws after the focus
                // group has already been appended to groupList.
                array = data.getJSONArray("contents");
                int length = array.length();
                for (int i = 0; i < length; i++)
                {
                    NewsGroup group = new NewsGroup();
                    JSONObject j = array.getJSONObject(i);
                    group.setName(j.optString("cate"));
                    group.setViewType(j.optInt("type"));
                    ArrayList <News> newsList = new ArrayList<News>();
                    // A contents entry without a "news" array counts as a category with no news.
                    JSONArray newsArray = j.optJSONArray("news");
                    int newsCount = newsArray == null ? 0 : newsArray.length();
                    for (int n = 0; n < newsCount; n++)
                    {
                        News news = new News();
                        JSONObject newsObj = newsArray.getJSONObject(n);
                        news.setValue(newsObj);
                        newsList.add(news);
                    }

                    // Categories with no news are dropped. Example: contents holds three entries
                    // and the second has an empty or missing "news". With two focus items,
                    // groupList ends up as focus group, first category, third category.
                    if (newsList.size() > 0)
                    {
                        group.setNewsList(newsList);
                        group.setGroupType(NewsGroup.GROUP_TYPE.CONTENT);
                        groupList.add(group);

                    }
                }

                // Optional; when "guess" is absent the caller's Question is left unchanged.
                JSONObject jquestion = data.optJSONObject("guess");
                if (jquestion != null)
                {
                    question.setValue(jquestion);
                }
            }
        } catch (Exception e) {
            result.code = ErrorMessage.E_INVALID_JSON;
            result.value = e.getMessage();

            DEBUG.e(TAG, e.getMessage());
        }

        return result;
    }
}
