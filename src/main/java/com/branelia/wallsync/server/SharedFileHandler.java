/*
 * Serves shared files and the device's share page over HTTP. handle decodes the request URI and
 * picks a target: web resources confined to the .webres folder under the root, the root itself,
 * the app's own APK, or any other name looked up through resolveFile in the shared path map and
 * then the file record DAO. A directory is answered with the HTML page from buildIndexPage, which
 * lists file records per category. A file is streamed through PartialFileEntity, with a byte range
 * passed to it when a Range header is sent and an md5 header taken from a cache file. Missing
 * targets get 404 and unreadable ones 403.
 */
package com.branelia.wallsync.server;

import android.text.TextUtils;
import android.util.Log;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.files.PartialFileEntity;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.DateUtils;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public final class SharedFileHandler implements HttpRequestHandler
{

    /**
     * Base directory that '/', '/.webres/' and the installer check are resolved against.
     */
    private String rootDir;
    private SimpleDateFormat dateFormat;

    public SharedFileHandler(String rootDir)
    {
        dateFormat = new SimpleDateFormat("yy-MM-dd ahh:mm");
        this.rootDir = rootDir;
    }

    /**
     * Finds the file for a decoded name: the in-memory SharedPathMap wins, else the DAO's path for
     * that name, else null. With tryNextName set it retries once, e.g. 'my song.mp3' is retried as
     * 'my+song.mp3'; the retry passes false so it cannot recurse again. A name holding both
     * characters is only tried with its whitespace turned into '+'.
     */
    private static File resolveFile(String target, boolean tryNextName)
    {
        File file = null;
        if(SharedPathMap.paths.containsKey(target))
        {
            // A hit in SharedPathMap is taken as it is, without asking the DAO.
            file = new File(SharedPathMap.paths.get(target));
        } else
        {
            DaoFactory.getInstance();
            String path = DaoFactory.getFileRecordDao().findPathByName(target);
            // A null path from the DAO leaves file null, which the retry below or the caller then
            // deals with.
            if(path != null)
                file = new File(path);
        }
        // Decoding may have turned '+' into ' ' or the other way round, so retry once with them swapped
        if(file == null && tryNextName)
            if(target.contains(" "))
            {
                target = target.replaceAll("\\s", "+");
                file = resolveFile(target, false);
            } else
            if(target.contains("+"))
            {
                target = target.replaceAll("\\+", " ");
                file = resolveFile(target, false);
            }
        return file;
    }

    /**
     * Checks that file lies at or under base. Canonical paths resolve '..' and links first, and
     * the trailing separator on the prefix stops '/root/.webres2' from matching '/root/.webres'.
     * If either path can't be resolved the answer is false.
     */
    private static boolean isInside(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Percent-encodes a name for a link; URLEncoder writes spaces as '+', which the URLDecoder in
     * handle turns back into spaces. If UTF-8 is reported unsupported the result is the empty
     * string, giving an empty href.
     */
    private static String encodeUrl(String text)
    {
        String encoded = "";
        try
        {
            encoded = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * String.valueOf lets any object be escaped, even null, which shows up as the text 'null'.
     */
    private static String escapeHtml(Object text)
    {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Builds the whole share page in memory: a header naming the device, download links for the
     * desktop installer and the APK, six category tabs each filled from one DAO query, and a
     * footer, returned as a UTF-8 entity. Images, scripts and styles are requested from /.webres/,
     * which handle serves from disk under rootDir.
     */
    private StringEntity buildIndexPage() throws UnsupportedEncodingException
    {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE HTML>\n");
        page.append("<html>\n");
        page.append("<head>\n");
        page.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
        // The device name is HTML-escaped before it goes into the title and the header.
        page.append("<title>").append(escapeHtml(AppUtils.deviceName)).append("</title>\n");
        page.append("<link rel=\"shortcut icon\" href=\"/.webres/image/favicon.ico\">\n");
        page.append("<script type=\"text/javascript\" src=\"/.webres/js/jquery-1.8.2.min.js\"></script>\n");
        page.append("<style type=\"text/css\">\n");
        page.append("*{ margin:0;padding:0;}a:link, a:visited{text-decoration:none;}a:hover{text-decoration:none;}a { outline:none; star:expression(this.onFocus=this.blur());}li{ list-style-type:none;}img{ border:0 none;}\n");
        page.append("</style>");
        page.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"/.webres/css/tb_helper.css\">\n");
        page.append("</head>\n");
        page.append("<body bgcolor=\"#e3eff2\">\n");
        page.append("<div id='main'>\n");
        page.append("<div id='header'>\n");
        page.append("<div id='header-content' class='content'>\n");
        page.append("<a href=\"http://www.syncapp.example\"><div class=\"icon\"></div></a>\n");
        page.append("<div class=\"title\">\n");
        page.append("<p class=\"big-title\"><span class=\"user-name\">").append(escapeHtml(AppUtils.deviceName)).append("</span></p>\n");
        page.append("<p class=\"small-title\">共享文件</p>\n");
        page.append("</div>\n");
        page.append("<div class=\"downloads\">\n");
        // The desktop link points at a local copy under .webres when one exists, else at the
        // download site.
        File installer = new File(rootDir, "/.webres/tbsync.exe");
        if(installer.exists())
            page.append("<a href=\"" + "/.webres/tbsync.exe" + "\"><div class=\"dls-pc\"></div></a>\n");
        else
            page.append("<a href=\"" + "http://www.syncapp.example/down/sync_setup.exe" + "\"><div class=\"dls-pc\"></div></a>\n");

        // A relative link that handle maps to the app's own APK file rather than to a shared name.
        page.append("<a href=\"TBSync.apk\"><div class=\"dls-android\"></div></a>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("<div id='body'>\n");
        page.append("<div id='body-content' class='content'>\n");
        page.append("<ul class=\"items\">\n");
        // The six items label the tabs in the same order as the tab0 to tab5 blocks below:
        // pictures, video, music, documents, software and other.
        page.append("<li class=\"item item-spe item-hover\"><div><a href=\"#\"><img src=\"/.webres/images/itemh0.png\"><span>图片</span></a></div></li>\n");
        page.append("<li class=\"item\"><div><a href=\"#\"><img src=\".webres/images/item1.png\"><span>视频</span></a></div></li>\n");
        page.append("<li class=\"item\"><div><a href=\"#\"><img src=\".webres/images/item2.png\"><span>音乐</span></a></div></li>\n");
        page.append("<li class=\"item\"><div><a href=\"#\"><img src=\".webres/images/item3.png\"><span>文档</span></a></div></li>\n");
        page.append("<li class=\"item\"><div><a href=\"#\"><img src=\".webres/images/item4.png\"><span>软件</span></a></div></li>\n");
        page.append("<li class=\"item\"><div><a href=\"#\"><img src=\".webres/images/item5.png\"><span>其他</span></a></div></li><div class=\"clear\"></div>\n");
        page.append("</ul>\n");
        page.append("<div class=\"details\">\n");
        page.append("<div class=\"tab0 tab\">\n");
        DaoFactory.getInstance();
        // Tab0 lists records whose file_type is 3; the later tabs use 4, 5, 6, 2 and 0 in turn.
        List<FileRecord> images = DaoFactory.getFileRecordDao().query("file_type=3");
        // An empty category gets one placeholder row saying it has no shared files, built with the
        // same markup as a real row.
        if(images.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-img\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record0;
            // The loop's update clause appends each row's closing markup, so it runs after the
            // body for every record.
            for(Iterator<FileRecord> iterator = images.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record0 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-img\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                // Names are HTML-escaped for display but percent-encoded for the link, since they
                // end up in page text and in a URL respectively.
                page.append("<div class=\"detail-title\">").append(escapeHtml(record0.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record0.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record0.getFileSize())).append("</span>");
                page.append("</div>");
                // The download link is just the encoded file name relative to the root, which
                // handle later decodes and resolves by name through resolveFile.
                page.append("<a href=\"").append(encodeUrl(record0.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        page.append("</div>\n");
        page.append("<div class=\"tab1 tab\">\n");
        DaoFactory.getInstance();
        // Same row layout as tab0; only the icon class, here detail-vdo, and the file_type differ,
        // and the same holds for the tabs after it.
        List<FileRecord> videos = DaoFactory.getFileRecordDao().query("file_type=4");
        if(videos.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-vdo\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record1;
            for(Iterator<FileRecord> iterator = videos.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record1 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-vdo\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                page.append("<div class=\"detail-title\">").append(escapeHtml(record1.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record1.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record1.getFileSize())).append("</span>");
                page.append("</div>");
                page.append("<a href=\"").append(encodeUrl(record1.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        page.append("</div>\n");
        page.append("<div class=\"tab2 tab\">\n");
        DaoFactory.getInstance();
        List<FileRecord> audios = DaoFactory.getFileRecordDao().query("file_type=5");
        if(audios.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-mic\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record2;
            for(Iterator<FileRecord> iterator = audios.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record2 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-mic\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                page.append("<div class=\"detail-title\">").append(escapeHtml(record2.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record2.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record2.getFileSize())).append("</span>");
                page.append("</div>");
                page.append("<a href=\"").append(encodeUrl(record2.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        page.append("</div>\n");
        page.append("<div class=\"tab3 tab\">\n");
        DaoFactory.getInstance();
        List<FileRecord> documents = DaoFactory.getFileRecordDao().query("file_type=6");
        if(documents.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-doc\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record3;
            for(Iterator<FileRecord> iterator = documents.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record3 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-doc\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                page.append("<div class=\"detail-title\">").append(escapeHtml(record3.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record3.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record3.getFileSize())).append("</span>");
                page.append("</div>");
                page.append("<a href=\"").append(encodeUrl(record3.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        page.append("</div>\n");
        page.append("<div class=\"tab4 tab\">\n");
        DaoFactory.getInstance();
        List<FileRecord> apps = DaoFactory.getFileRecordDao().query("file_type=2");
        if(apps.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-sft\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record4;
            for(Iterator<FileRecord> iterator = apps.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record4 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-sft\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                page.append("<div class=\"detail-title\">").append(escapeHtml(record4.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record4.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record4.getFileSize())).append("</span>");
                page.append("</div>");
                page.append("<a href=\"").append(encodeUrl(record4.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        page.append("</div>\n");
        page.append("<div class=\"tab5 tab\">\n");
        DaoFactory.getInstance();
        List<FileRecord> others = DaoFactory.getFileRecordDao().query("file_type=0");
        if(others.isEmpty())
        {
            page.append("<div class=\"detail\">\n");
            page.append("<div class=\"detail-oth\"></div>\n");
            page.append("<div class=\"detail-content\">\n");
            page.append("<span class=\"detail-none\">此分类暂无共享文件!</span>\n");
            page.append("</div>\n<div class=\"clear\"></div>\n</div>");
        } else
        {
            FileRecord record5;
            for(Iterator<FileRecord> iterator = others.iterator(); iterator.hasNext(); page.append("<div class=\"clear\"></div>\n</div>"))
            {
                record5 = iterator.next();
                page.append("<div class=\"detail\">\n");
                page.append("<div class=\"detail-oth\"></div>\n");
                page.append("<div class=\"detail-content\">\n");
                page.append("<div class=\"detail-title\">").append(escapeHtml(record5.getFileName())).append("</div>");
                page.append("<span class=\"date\">").append(DateUtils.formatDate(record5.getTime(), "yyyy/MM/dd HH:mm:ss")).append("</span>");
                page.append("<span class=\"bos\">").append(AppUtils.formatFileSize(record5.getFileSize())).append("</span>");
                page.append("</div>");
                page.append("<a href=\"").append(encodeUrl(record5.getFileName())).append("\">");
                page.append("<div class=\"dl\"></div>\n</a>");
            }

        }
        // These close, in order, tab5, details, body-content and body; main is closed after the
        // footer.
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("<div id='footer'>\n");
        page.append("<div id='footer-content' class=\"content\">\n");
        page.append("<div id='footer-text'>\n");
        page.append("<p class=\"co-info\"></p>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("</div>\n");
        page.append("</div>");
        page.append("</body>\n");
        page.append("<script type=\"text/javascript\" src=\"/.webres/js/tb_helper.js\"></script>\n");
        page.append("</html>\n");
        // The declared UnsupportedEncodingException comes from this UTF-8 StringEntity
        // constructor.
        return new StringEntity(page.toString(), "UTF-8");
    }

    /**
     * Answers one request by setting status, headers and entity on response; nothing is returned.
     * An UnsupportedEncodingException raised in the body is only printed, leaving whatever was
     * already set on the response.
     */
    public final void handle(HttpRequest request, HttpResponse response, HttpContext context)
    {
        try
        {
            // The whole URI, query included, is decoded, so '+' becomes a space and %XX escapes
            // become characters before any matching.
            String target = URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8");
            if(AppUtils.isEnabled)
                Log.i("webshare", (new StringBuilder("target===========")).append(target).toString());
            // id is the path without its leading slash and query, e.g. '/a b.mp3?x=1' gives 'a
            // b.mp3', and for '/' it is empty. It names the file for resolveFile,
            // PartialFileEntity and the md5 cache.
            int queryStart = target.indexOf("?");
            String id;
            String prefix;
            if(queryStart > 0)
                id = target.substring(1, queryStart);
            else
                id = target.substring(1);
            // A one-character target such as '/' has no two-character prefix to take; the prefix
            // is only logged.
            if(target.length() > 1)
            {
                prefix = target.substring(0, 2);
                if(AppUtils.isEnabled)
                    Log.i("webshare", (new StringBuilder("/substring")).append(prefix).toString());
            }
            File file = null;
            int index;
            // Routes are tested in order and only the last consults shared names, so a shared file
            // called 'TBSync.apk' is shadowed by the APK route.
            if(target.startsWith("/.webres/"))
            {
                if(AppUtils.isEnabled)
                    Log.i("webshare", "/mnt");
                // Web resources are read from rootDir/.webres; a target whose canonical path
                // escapes that folder, e.g. through '..', is treated as missing.
                file = new File(rootDir, target);
                if(!isInside(new File(rootDir, "/.webres/"), file))
                    file = null;
            } else
            if(target.equals("/"))
            {
                if(AppUtils.isEnabled)
                    Log.i("webshare", "/");
                // The root maps to rootDir itself, so when that is a directory the request gets
                // the index page.
                file = new File(rootDir, target);
            } else
            if("/TBSync.apk".equals(target))
            {
                if(AppUtils.isEnabled)
                    Log.i("webshare", "/TBSync.apk");
                file = new File(AppUtils.getApkSourceDir());
            } else
            {
                if(AppUtils.isEnabled)
                    Log.i("webshare", "/else");
                file = resolveFile(id, true);
            }
            // A null or missing file falls through to the 404 page at the end.
            if(file != null && file.exists())
            {
                // An existing but unreadable file gets a 403 page and nothing else is done.
                if(!file.canRead())
                {
                    response.setStatusCode(403);
                    try
                    {
                        // The error page is built inside its own try so a charset failure only
                        // loses the body while the 403 status stays set.
                        StringEntity forbiddenPage = new StringEntity("<html><body><h1>Error 403, access denied.</h1></body></html>", "UTF-8");
                        response.setHeader("Content-Type", "text/html");
                        response.setEntity(forbiddenPage);
                    } catch (UnsupportedCharsetException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
                String rangeName = null;
                String rangeStart = null;
                String rangeValue = null;
                // Only the last Range header is kept, with every 'bytes=' removed from its value,
                // e.g. 'bytes=100-199' leaves '100-199'.
                Header headers[] = request.getHeaders("Range");
                if(headers.length > 0 && headers != null)
                {
                    int count = headers.length;
                    index = 0;
                    while(index < count)
                    {
                        Header rangeHeader = headers[index];
                        rangeName = rangeHeader.getName();
                        rangeValue = rangeHeader.getValue().replaceAll("bytes=", "");
                        index++;
                    }

                }
                HttpEntity entity = null;
                // With a Range header a file gets a 206 partial response, while a directory still
                // gets the full index page with 200.
                if(rangeName != null)
                {
                    response.setStatusCode(200);
                    if(file.isDirectory())
                    {
                        StringEntity indexPage = null;
                        try
                        {
                            // If building the page fails, indexPage stays null and the response
                            // goes out with a text/html type but no entity.
                            indexPage = buildIndexPage();
                        } catch (UnsupportedEncodingException e)
                        {
                            if(AppUtils.isEnabled)
                                Log.i("syncapp", (new StringBuilder("e===2222222===")).append(e.getMessage()).toString());
                            e.printStackTrace();
                        }
                        response.setHeader("Content-Type", "text/html");
                        entity = indexPage;
                    } else
                    {
                        // The MIME type is guessed from the file name alone; with no guess the
                        // Content-Type carries just the charset parameter, otherwise it is
                        // appended, e.g. 'text/plain; charset=UTF-8' for a .txt file.
                        String mimeType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                        if(mimeType == null)
                            mimeType = "charset=UTF-8";
                        else
                            mimeType = (new StringBuilder(String.valueOf(mimeType))).append("; charset=UTF-8").toString();
                        // After 'bytes=' is stripped there is no '=', so indexOf gives -1 and the
                        // start is read from index 0 up to the dash: '100-199' gives start '100'
                        // and end '199'.
                        rangeStart = rangeValue.substring(rangeValue.indexOf("=") + 1, rangeValue.indexOf("-"));
                        rangeValue = rangeValue.substring(rangeValue.indexOf("-") + 1);
                        // rangeParts holds the start offset and the offset past the last byte,
                        // with 0 meaning no end was given: '100-199' gives [100, 200] and '500-'
                        // gives [500, 0].
                        long rangeParts[] = new long[2];
                        rangeParts[0] = rangeStart.equals("") ? 0L : Long.parseLong(rangeStart);
                        // The range's last byte is inclusive; PartialFileEntity takes the offset past it
                        rangeParts[1] = rangeValue.equals("") ? 0L : Long.parseLong(rangeValue) + 1;
                        // For '-300' on a 1000-byte file the start becomes 700 and the end 0; a
                        // suffix longer than the file starts at 0.
                        if(rangeStart.equals("") && !rangeValue.equals(""))
                        {
                            // A suffix range "-N" asks for the file's last N bytes
                            rangeParts[0] = Math.max(0L, file.length() - Long.parseLong(rangeValue));
                            rangeParts[1] = 0L;
                        }
                        entity = new PartialFileEntity(file, mimeType, rangeParts[0], rangeParts[1], id);
                        response.setHeader("Content-Type", mimeType);
                        // Replaces the 200 set above, which stays only for directories.
                        response.setStatusCode(206);
                        // Content-Range is rebuilt from the entity's own length: if it reports 100
                        // bytes for start 100 on a 1000-byte file, the header reads 'bytes
                        // 100-199/1000'.
                        response.setHeader("Content-Range", "bytes " + rangeParts[0] + "-" + (rangeParts[0] + entity.getContentLength() - 1) + "/" + file.length());
                    }
                } else
                {
                    response.setStatusCode(200);
                    if(file.isDirectory())
                    {
                        StringEntity indexPage = null;
                        try
                        {
                            // Same fallback as the Range branch: a failed page build leaves the
                            // entity null.
                            indexPage = buildIndexPage();
                        } catch (UnsupportedEncodingException e)
                        {
                            if(AppUtils.isEnabled)
                                Log.i("syncapp", (new StringBuilder("e======")).append(e.getMessage()).toString());
                            e.printStackTrace();
                        }
                        entity = indexPage;
                        response.setHeader("Content-Type", "text/html");
                    } else
                    {
                        // Same MIME rule as the Range branch.
                        String mimeType = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                        if(mimeType == null)
                            mimeType = "charset=UTF-8";
                        else
                            mimeType = (new StringBuilder(String.valueOf(mimeType))).append("; charset=UTF-8").toString();
                        // With no Range header the file goes out with status 200, starting at
                        // offset 0.
                        entity = new PartialFileEntity(file, mimeType, 0L, -1L, id);
                        response.setHeader("Content-Type", mimeType);
                    }
                }
                // The md5 header is looked up by id, the decoded name from the URI, in the map
                // read from md5.txt under AppConfig.crashDir; it stays null when that file is
                // missing, empty or has no entry for id.
                String filePath = (new StringBuilder(String.valueOf(AppConfig.crashDir))).append("md5.txt").toString();
                File md5File = new File(filePath);
                String md5 = null;
                if(md5File.exists() && md5File.length() > 0)
                {
                    Map cacheMap = Md5RecordStore.readCacheMap(md5File);
                    md5 = (String)cacheMap.get(id);
                } else
                {
                    md5 = null;
                }
                response.setHeader("md5", md5);
                response.setEntity(entity);
                return;
            }
            // Reached when resolution gave null or a path that does not exist.
            response.setStatusCode(404);
            try
            {
                // As with the 403 page, a charset failure only loses the body; the 404 status is
                // already set.
                StringEntity notFoundPage = new StringEntity("<html><body><h1>Error 404, file not found.</h1></body></html>", "UTF-8");
                response.setHeader("Content-Type", "text/html");
                response.setEntity(notFoundPage);
            } catch (UnsupportedCharsetException e)
            {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
