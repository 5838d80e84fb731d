/*
 * Fetches XML listings over HTTP GET and turns them into lists of frame, album and slideshow
 * beans. Each public get method opens a connection to the given URL and, only on a 200 response,
 * hands the body stream to its matching private pull parser. Any exception, including a bad URL, a
 * timeout or a parse error, is printed and the method returns null, as it does for a non-200
 * status. Each parser walks the event stream once, creates its list at START_DOCUMENT, and adds
 * one bean per matching start tag, reading fields from attributes. The class keeps no state
 * between calls.
 */
package com.galvatec.mobile.util;

import android.util.Xml;

import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.model.SlideShowBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析xml文件数据
 *
 */
public class FileParserUtils {

    /**
     * Returns the slideshow entries from the document at path as parsed by xmlParser, or null on a
     * non-200 status or any exception, while an empty list means a well-formed document with no
     * outline tags. The call blocks on network I/O, and on the Android main thread it throws
     * NetworkOnMainThreadException, which the catch also turns into null.
     */
    public List<SlideShowBean> getSlideShowAll(String path){
        List<SlideShowBean> slideshowImgs = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Both limits are in milliseconds, 30 seconds each, and the read limit applies to each
            // wait for data rather than to the whole download.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status; only exactly 200 is
            // accepted, so a 204 or 206 also yields null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    // If xmlParser throws, this assignment never happens, so a parse failure
                    // returns null rather than a partial list.
                    slideshowImgs = xmlParser(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            // Printing the stack trace is the only report, and callers see the same null result
            // whether the failure was in the network or in parsing.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // disconnect runs on success and failure alike, so the connection is closed once
                // the method returns.
                conn.disconnect();
            }
        }
        // Non-null only when the status was 200, the body stream was non-null and parsing
        // finished.
        return slideshowImgs;
    }

    /**
     * Same request flow as getSlideShowAll, but the body goes to xmlParserAlbumList, so the list
     * holds albums with date and count always filled in; null on a non-200 status or any
     * exception.
     */
    public List<AlbumListBean> getAlbumListAll(String path){
        List<AlbumListBean> albums = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    albums = xmlParserAlbumList(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return albums;
    }

    /**
     * Same request flow, parsing with xmlGuestPhotoParser, which also copies each entry's user_id
     * attribute into the bean.
     */
    public List<SlideShowBean> getGuestPhotoAll(String path){
        List<SlideShowBean> slideshowImgs = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    slideshowImgs = xmlGuestPhotoParser(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return slideshowImgs;
    }
    /**
     * Same request flow, turning outline elements into FrameInfoBean objects via xmlFrameParser;
     * null on a non-200 status or any exception.
     */
    public List<FrameInfoBean> getFrameInfo(String path){
        List<FrameInfoBean> frameInfos = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    frameInfos = xmlFrameParser(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return frameInfos;
    }

    /**
     * Same request flow, but xmlCommunityParser collects photo elements rather than outline
     * elements, so a listing built only of outline tags yields an empty list here.
     */
    public List<SlideShowBean> getCommunityInfo(String path){
        List<SlideShowBean> slideshowImgs = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    slideshowImgs = xmlCommunityParser(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return slideshowImgs;
    }

    /**
     * Same request flow, parsed by xmlCommunityFavoriteParser, which reads the same outline
     * attributes as xmlParser and builds identical beans.
     */
    public List<SlideShowBean> getCommunityFavoriteInfo(String path){
        List<SlideShowBean> slideshowImgs = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                if(is != null){
                    slideshowImgs = xmlCommunityFavoriteParser(is); //调用方法进行解析
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return slideshowImgs;
    }

    /**
     * Builds one FrameInfoBean per outline start tag at any depth; nesting is not tracked, so an
     * outline inside another outline adds its own entry. End tags and text are ignored, and a
     * malformed document throws to the caller.
     */
    private List<FrameInfoBean> xmlFrameParser(InputStream is) throws Exception {
        List<FrameInfoBean> frameInfos = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        // The encoding is fixed to UTF-8 here rather than taken from the response headers.
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        // A fresh parser reports START_DOCUMENT first, so the switch creates the list before any
        // START_TAG can add to it.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for non-tag events such as START_DOCUMENT, which is why only the
            // START_TAG branch dereferences it.
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    frameInfos = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("outline")) {// 判断起始标签是否为outline
                        FrameInfoBean frameInfo = new FrameInfoBean();
                        // getAttributeValue returns null for an absent attribute, so id, serial
                        // number, alias and type may each be stored as null.
                        String id = parser.getAttributeValue(null, "id");
                        String user_id = parser.getAttributeValue(null, "frame_user_id");
                        String serialNumber = parser.getAttributeValue(null, "serial_number");
                        String name = parser.getAttributeValue(null, "alias");
                        String type = parser.getAttributeValue(null, "type");
                        // Every space in the alias becomes an underscore, e.g. "Living Room Frame"
                        // becomes "Living_Room_Frame"; tabs and other whitespace stay as they are.
                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        // The user id comes from the frame_user_id attribute and is set only when
                        // present, otherwise the bean keeps its unset value.
                        if(user_id != null){
                            frameInfo.setUserID(user_id);
                        }
                        frameInfo.setId(id);
                        frameInfo.setName(name);
                        frameInfo.setSN(serialNumber);
                        frameInfo.setType(type);
                        // Entries keep document order, so list index i matches the i-th outline
                        // tag.
                        frameInfos.add(frameInfo);//将frameInfo添加到集合
                    }
                    break;
            }
            // next advances to the following event; at the end of input it returns END_DOCUMENT
            // and ends the loop.
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        // Because the list exists from START_DOCUMENT, a document with no outline tags returns an
        // empty list, not null.
        return frameInfos;
    }

    /**
     * Like xmlFrameParser, but builds AlbumListBean entries from outline tags, taking the image
     * from the thumbnail attribute and the full link from url.
     */
    private List<AlbumListBean> xmlParserAlbumList(InputStream is) throws Exception {
        List<AlbumListBean> albums = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    albums = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("outline")) {// 判断起始标签是否为outline
                        AlbumListBean album = new AlbumListBean();
                        String id = parser.getAttributeValue(null, "id");
                        String url = parser.getAttributeValue(null, "thumbnail");
                        String name = parser.getAttributeValue(null, "name");
                        String fullUrl = parser.getAttributeValue(null, "url");
                        String date = parser.getAttributeValue(null, "create_date");
                        String count = parser.getAttributeValue(null, "total");
                        // Spaces in album names are turned into underscores, as in the other
                        // parsers.
                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        album.setId(id);
                        album.setName(name);
                        // An absent create_date attribute is replaced by a fixed date string, so
                        // every album has a non-null date.
                        if(date != null){
                            album.setDate(date);
                        } else {
                            album.setDate("20190724");
                        }

                        // Likewise an absent total attribute gives a fixed count string; the value
                        // is stored as text and not checked to be numeric.
                        if(count != null){
                            album.setCount(count);
                        } else {
                            album.setCount("12");
                        }

                        // fullUrl is set only when the url attribute exists, so otherwise the bean
                        // keeps whatever default it holds.
                        if(fullUrl != null){
                            album.setfullUrl(fullUrl);
                        }
                        // The image is set even when thumbnail is absent, in which case it is
                        // null.
                        album.setImage(url);
                        albums.add(album);//将album添加到集合
                    }
                    break;
            }
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        return albums;
    }

    /**
     * Builds SlideShowBean entries from outline start tags with id, name, thumbnail image and an
     * optional full url; no user id is read here.
     */
    private List<SlideShowBean> xmlParser(InputStream is) throws Exception {
        List<SlideShowBean> slideshowImgs = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    slideshowImgs = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("outline")) {// 判断起始标签是否为outline
                        SlideShowBean slideshow = new SlideShowBean();
                        String id = parser.getAttributeValue(null, "id");
                        String url = parser.getAttributeValue(null, "thumbnail");
                        String name = parser.getAttributeValue(null, "name");
                        String fullUrl = parser.getAttributeValue(null, "url");
                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        slideshow.setId(id);
                        slideshow.setName(name);
                        if(fullUrl != null){
                            slideshow.setfullUrl(fullUrl);
                        }
                        slideshow.setImage(url);
                        slideshowImgs.add(slideshow);//将slideshow添加到集合
                    }
                    break;
            }
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        return slideshowImgs;
    }

    /**
     * Same as xmlParser plus the user_id attribute, which is set unconditionally, so it may be
     * null when the attribute is missing.
     */
    private List<SlideShowBean> xmlGuestPhotoParser(InputStream is) throws Exception {
        List<SlideShowBean> slideshowImgs = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    slideshowImgs = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("outline")) {// 判断起始标签是否为outline
                        SlideShowBean slideshow = new SlideShowBean();
                        String id = parser.getAttributeValue(null, "id");
                        String url = parser.getAttributeValue(null, "thumbnail");
                        String name = parser.getAttributeValue(null, "name");
                        String fullUrl = parser.getAttributeValue(null, "url");
                        String user_id = parser.getAttributeValue(null, "user_id");

                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        slideshow.setId(id);
                        slideshow.setName(name);
                        slideshow.setUserID(user_id);
                        if(fullUrl != null){
                            slideshow.setfullUrl(fullUrl);
                        }
                        slideshow.setImage(url);
                        slideshowImgs.add(slideshow);//将slideshow添加到集合
                    }
                    break;
            }
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        return slideshowImgs;
    }

    /**
     * Reads the same outline attributes and builds the same beans as xmlParser; only the calling
     * method differs.
     */
    private List<SlideShowBean> xmlCommunityFavoriteParser(InputStream is) throws Exception {
        List<SlideShowBean> slideshowImgs = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    slideshowImgs = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("outline")) {// 判断起始标签是否为outline
                        SlideShowBean slideshow = new SlideShowBean();
                        String id = parser.getAttributeValue(null, "id");
                        String url = parser.getAttributeValue(null, "thumbnail");
                        String name = parser.getAttributeValue(null, "name");
                        String fullUrl = parser.getAttributeValue(null, "url");
                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        slideshow.setId(id);
                        slideshow.setName(name);
                        if(fullUrl != null){
                            slideshow.setfullUrl(fullUrl);
                        }
                        slideshow.setImage(url);
                        slideshowImgs.add(slideshow);//将slideshow添加到集合
                    }
                    break;
            }
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        return slideshowImgs;
    }

    /**
     * Same bean building as xmlParser, but matching photo start tags; outline tags are skipped.
     */
    private List<SlideShowBean> xmlCommunityParser(InputStream is) throws Exception {
        List<SlideShowBean> slideshowImgs = null;
        XmlPullParser parser = Xml.newPullParser();//由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    slideshowImgs = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    // Tag names compare case-sensitively, so Photo or PHOTO would not match.
                    if (tagName.equals("photo")) {// 判断起始标签是否为photo
                        SlideShowBean slideshow = new SlideShowBean();
                        String id = parser.getAttributeValue(null, "id");
                        String url = parser.getAttributeValue(null, "thumbnail");
                        String name = parser.getAttributeValue(null, "name");
                        String fullUrl = parser.getAttributeValue(null, "url");
                        if(name != null && name.contains(" ")){
                            name = name.replaceAll(" ", "_");
                        }
                        slideshow.setId(id);
                        slideshow.setName(name);
                        if(fullUrl != null){
                            slideshow.setfullUrl(fullUrl);
                        }
                        slideshow.setImage(url);
                        slideshowImgs.add(slideshow);//将slideshow添加到集合
                    }
                    break;
            }
            eventType = parser.next();//进入下一个元素并触发相应事件
        }
        // Returns an empty list when the document holds no photo tags.
        return slideshowImgs;
    }

}
