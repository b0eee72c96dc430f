/*
 * Sends HTTP GET requests, URL-encoded form POSTs and multipart file uploads, and returns the HTTP
 * status as an int. The response body is appended to a caller-supplied StringBuilder only when the
 * status is 200. GET and form POST use the shared client from FlashHttpClient. Multipart uploads
 * have two paths: one writes the body by hand over HttpURLConnection, and the other assembles it
 * with MultipartEntityBuilder. Files flagged through FileInfo.considerExif may be replaced by a
 * JPEG encoded from the bitmap that IMG.getRotatedBitmap returns. Each request keeps its in-flight
 * request or connection in a field so cancel() can abort it, and failures are caught and turned
 * into return codes rather than thrown.
 */
package org.fenvedor.library.net;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.fenvedor.library.IMG;
import org.fenvedor.library.debug.DEBUG;

/**
 * The only per-instance state is the three request handles below, and each new request overwrites
 * its handle, so cancel() reaches only the most recently started request of each kind.
 */
public class FlashHttp {
    private static final String TAG = "FlashHttp";

    private HttpGet httpGet = null;
    private HttpPost httpPost = null;
    /**
     * Package-private, unlike the other two handles; postByURLConnection assigns it on each
     * attempt, and that method's finally block disconnects it and sets it to null.
     */
    HttpURLConnection urlConn = null;

    public FlashHttp() {

    }

    /**
     * Aborting a stored request makes a blocked execute() or stream read in the requesting thread
     * fail with an exception, which that method's catch turns into its error return code. Each
     * handle is nulled, so a second call does nothing.
     */
    public void cancel() {
        if (httpGet != null) {
            httpGet.abort();
            httpGet = null;
        }
        if (httpPost != null) {
            httpPost.abort();
            httpPost = null;
        }
        if (urlConn != null) {
            urlConn.disconnect();
            urlConn = null;
        }
    }

    /**
     * Returns the HTTP status, -2 for a protocol error or any unexpected exception, or -3 for an
     * I/O failure. Response lines are appended with their line breaks dropped, so a body "a\nb"
     * arrives as "ab".
     */
    public int get(String url, StringBuilder respBody) {
        BufferedReader reader = null;
        int statusCode = -1;
        DEBUG.i(TAG, "get from " + url);
        try {
            httpGet = new HttpGet(url);
            HttpClient httpClient = FlashHttpClient.getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);

            statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 response leaves respBody untouched, so the caller sees only the code.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader ir = new InputStreamReader(httpResponse
                        .getEntity().getContent());
                reader = new BufferedReader(ir);
                String line = reader.readLine();
                while (line != null) {
                    respBody.append(line);
                    line = reader.readLine();
                }
                reader.close();
            }

        } catch (ClientProtocolException e) {
            statusCode = -2;
            DEBUG.i(TAG, "ClientProtocolException " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            statusCode = -3;
            DEBUG.i(TAG, "IOException " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            statusCode = -2;
            DEBUG.i(TAG, "IOException " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes the reader when an exception interrupted the read loop; on the normal path it
            // was already closed, and closing a BufferedReader again has no effect.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return statusCode;
    }

    /**
     * Every part opens with PREFIX + BOUNDARY + LINEND, and the body ends with the boundary
     * followed by "--"; this value must match the boundary announced in the Content-Type header.
     */
    private static final String BOUNDARY = "---------------------------7da2137580612"; // 数据分隔线
    private static final String MUTIPART_FORMDATA = "multipart/form-data";
    private static final String CHARSET = "utf-8";
    private static final String CONTENTTYPE = "application/octet-stream";
    private static final String PREFIX = "--";
    private static final String LINEND = "\r\n";

    /**
     * Allows up to three attempts, but only an EOFException leads to another one. Any other
     * outcome, success or failure, returns after the first pass through the loop body, once the
     * finally block has closed the streams. Returns the response code, -1 on any other exception,
     * or -1 after three EOFExceptions.
     */
    public int postByURLConnection(String actionUrl, List<NameValuePair> koParams, FileInfo[] koFileInfos, StringBuilder procRet) {
        for (int tryCount = 0, MAX_TRY = 3; tryCount < MAX_TRY; ++ tryCount) {
            String RequestURL = actionUrl;
            DataOutputStream dos = null;
            InputStream is = null;
            int CurrentRet = -1;
            try {
                URL url = new URL(RequestURL);

                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.setUseCaches(false);// Post方式不能使用缓存
                // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the
                // body streams out as it is written instead of being buffered to compute a
                // Content-Length.
                urlConn.setChunkedStreamingMode(0);
                // 设定请求的方法为"POST"
                urlConn.setRequestMethod("POST");
                urlConn.setRequestProperty("Connection", "Keep-Alive");
                urlConn.setRequestProperty("Charset", CHARSET);
                // 设置边界
                urlConn.setRequestProperty("Content-Type",
                        MUTIPART_FORMDATA + ";boundary=" + BOUNDARY);
                urlConn.connect();
                // 首先组拼文本类型的参数
                dos = new DataOutputStream(urlConn.getOutputStream());

                // Text parameters are written first; null or empty params write nothing.
                // getBytes() here and below uses the platform default charset.
                String koFormText = bulidFormText(koParams);
                DEBUG.i("formtext", koFormText);
                dos.write(koFormText.getBytes());

                // 发送文件数据
                for (FileInfo file : koFileInfos) {
                    // For field "photo" and file a.jpg, the part header is the boundary line, then
                    // Content-Disposition: form-data; name="photo"; filename="a.jpg", then the
                    // Content-Type line, then an empty line, each ending in CRLF.
                    StringBuffer sb1 = new StringBuffer("");
                    sb1.append(PREFIX).append(BOUNDARY).append(LINEND);
                    sb1.append("Content-Disposition: form-data; name=\"" + file.getFormFieldName()
                            + "\"; filename=\"" + file.getFile().getName() + "\"" + LINEND);
                    sb1.append("Content-Type:" + CONTENTTYPE + ";charset=" + CHARSET + LINEND);
                    sb1.append(LINEND);
                    String s = sb1.toString();
                    DEBUG.i(TAG, s);
                    dos.write(s.getBytes());
                    boolean usefile = true;

                    // When considerExif is set and IMG.getRotatedBitmap returns a bitmap, that
                    // bitmap is JPEG-encoded at quality 80 straight into the request stream
                    // instead of the file's own bytes. The filename in the header still names the
                    // original file, and a null bitmap falls back to the raw file.
                    if (file.considerExif()) {
                        Bitmap fileBitmap = IMG.getRotatedBitmap(file.getFile().getAbsolutePath(), -1, 1136, 1136);
                        if (fileBitmap != null) {
                            usefile = false;
                            fileBitmap.compress(Bitmap.CompressFormat.JPEG, 80, dos);
                            fileBitmap.recycle();
                        }
                    }
                    // The stream is held in the outer variable so the finally block closes it if
                    // reading or writing throws in the middle of the copy.
                    if (usefile) {
                        is = new FileInputStream(file.getFile());
                        byte[] bytes = new byte[1024];
                        // Copies 1024 bytes at a time until read returns -1, writing only len
                        // bytes of each read because the last read may fill less of the buffer.
                        for (int len = 0; -1 != (len = is.read(bytes)); ) {
                            dos.write(bytes, 0, len);
                        }
                        is.close();
                    }

                    // CRLF ends the file part before the next boundary or the terminator.
                    dos.write(LINEND.getBytes());
                }

                // 请求结束标志
                dos.write(("--" + BOUNDARY + "--" + LINEND).getBytes());
                dos.flush();
                // getResponseCode() completes the request and blocks until the status line
                // arrives.
                int res = urlConn.getResponseCode();
                CurrentRet = res;
                if (HttpURLConnection.HTTP_OK == res) {
                    // 获取响应
                    InputStreamReader isReader = new InputStreamReader(
                            urlConn.getInputStream());
                    BufferedReader bufReader = new BufferedReader(isReader);
                    String line = "";
                    String data = "";
                    while ((line = bufReader.readLine()) != null) {
                        data += line;
                    }
                    bufReader.close();
                    procRet.append(data);
                }
            } catch (EOFException e) {
                // The finally block still runs before continue takes effect, so each retry opens a
                // fresh connection and stream.
                DEBUG.w(TAG, "EOFException, retry:" + (tryCount + 1));
                continue; // 可能出现的异常，重试MAX_TRY次
            } catch (Exception e) {
                DEBUG.e("--------上传图片错误--------", "");
                e.printStackTrace();
                // Reset to -1 even if a response code had already been read before the exception.
                CurrentRet = -1;
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (urlConn != null) {
                        urlConn.disconnect();
                        urlConn = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached after a success or a non-EOF exception, so the method returns on the first
            // attempt that does not hit an EOFException.
            return CurrentRet;
        }
        return -1;
    }

    /**
     * Returns the HTTP status, or 0 when an exception or OutOfMemoryError struck before a status
     * was read; if the failure came while reading the body, the status already read is returned.
     * Each text parameter becomes a text/plain UTF-8 part, and each file becomes a binary part
     * named by its form field and carrying the original file name.
     */
    public int postByHttpClient(String actionUrl, List<NameValuePair> koParams, FileInfo[] koFileInfos, StringBuilder procRet) {
        int CurrentRet = 0;

        // Holds the paths of rotated JPEGs written to external storage; the finally block deletes
        // them whether or not the upload succeeded.
        ArrayList<String> tempFiles = new ArrayList<String>();

        try {
            HttpClient httpClient = FlashHttpClient.getHttpClient();

            httpPost = new HttpPost(actionUrl);

            MultipartEntityBuilder multiPartEntityBuilder = MultipartEntityBuilder.create();
            multiPartEntityBuilder.setCharset(Charset.defaultCharset());
            multiPartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.create("text/plain", "UTF-8");

            for (NameValuePair nameValuePair : koParams) {
                multiPartEntityBuilder.addTextBody(nameValuePair.getName(), nameValuePair.getValue(), contentType);
            }

            String IMAGE_FILE_LOCATION = null;

            // Temp files are written only when external storage is mounted; otherwise
            // IMAGE_FILE_LOCATION stays null and rotated images are encoded in memory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getPath() + "/";

            for (FileInfo file : koFileInfos) {
                boolean usefile = true;
                if (file.considerExif()) {
                    Bitmap fileBitmap = IMG.getRotatedBitmap(file.getFile().getAbsolutePath(), -1, 1136, 1136);
                    // A rotated bitmap goes to a temp file when possible, and to in-memory JPEG
                    // bytes when storage is absent or saveTemp returns null. If that in-memory
                    // compress returns false, no part is added for this file, because usefile is
                    // already false.
                    if (fileBitmap != null) {
                        usefile = false;
                        if (IMAGE_FILE_LOCATION != null) {
                            // The temp path is the storage root plus the form field name and the
                            // number of temp files before it, so each file keeps its own.
                            String filePath = saveTemp(fileBitmap, IMAGE_FILE_LOCATION + file.getFormFieldName() + tempFiles.size());
                            if (filePath != null) {
                                tempFiles.add(filePath);
                                multiPartEntityBuilder.addBinaryBody(file.formFieldName, new File(filePath), ContentType.DEFAULT_BINARY, file.getFile().getName());
                            } else {
                                ByteArrayOutputStream boas = new ByteArrayOutputStream();
                                if (fileBitmap.compress(Bitmap.CompressFormat.JPEG, 80, boas))
                                    multiPartEntityBuilder.addBinaryBody(file.formFieldName, boas.toByteArray(), ContentType.DEFAULT_BINARY, file.getFile().getName());
                            }
                        }
                        else {
                            ByteArrayOutputStream boas = new ByteArrayOutputStream();
                            if (fileBitmap.compress(Bitmap.CompressFormat.JPEG, 80, boas))
                                multiPartEntityBuilder.addBinaryBody(file.formFieldName, boas.toByteArray(), ContentType.DEFAULT_BINARY, file.getFile().getName());
                        }
                        // The image is recycled once its bytes are in a file or byte array, since
                        // the entity no longer needs the bitmap.
                        fileBitmap.recycle();
                    }
                }
                if (usefile)
                    multiPartEntityBuilder.addBinaryBody(file.formFieldName, file.getFile(), ContentType.DEFAULT_BINARY, file.getFile().getName());
            }
            DEBUG.i(TAG, "multiPartEntity:" + multiPartEntityBuilder.toString());

            // The entity holds File references for temp and plain files, so those files are read
            // during execute(); deleting the temp files only in finally keeps them on disk until
            // then.
            httpPost.setEntity(multiPartEntityBuilder.build());
            HttpResponse response = httpClient.execute(httpPost);

            CurrentRet = response.getStatusLine().getStatusCode();

            if (CurrentRet == HttpURLConnection.HTTP_OK) {
                InputStreamReader isReader = new InputStreamReader(response.getEntity().getContent());
                BufferedReader bufReader = new BufferedReader(isReader);
                String line = "";
                String data = "";
                while ((line = bufReader.readLine()) != null) {
                    data += line;
                }
                bufReader.close();
                procRet.append(data);
            }
        } catch (OutOfMemoryError ex) {
            // This is caught separately because OutOfMemoryError is an Error, not an Exception,
            // and decoding or compressing large bitmaps can raise it.
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (String filePath : tempFiles)
                new File(filePath).delete();
        }
        return CurrentRet;
    }

    /**
     * Writes the bitmap as a quality-80 JPEG to fileName and returns that path, or null if opening
     * or writing throws. The path is returned whatever compress itself reports.
     */
    private String saveTemp(Bitmap bitmap, String fileName) {
        DEBUG.i("FlashHttp", "saveTemp:" + fileName);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    /**
     * Pairs an upload file with its multipart field name. considerExif starts false, so a file is
     * sent as-is unless the caller sets it.
     */
    public static class FileInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private File file;
        private String formFieldName;
        private boolean considerExif;

        public FileInfo(File file, String formFieldName) {
            this.file = file;
            this.formFieldName = formFieldName;
        }

        /**
         * The same name serves as getter (no argument) and setter (boolean argument).
         */
        public boolean considerExif() {
            return this.considerExif;
        }

        public void considerExif(boolean considerExif) {
            this.considerExif = considerExif;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getFormFieldName() {
            return formFieldName;
        }

        public void setFormFieldName(String formFieldName) {
            this.formFieldName = formFieldName;
        }
    }

    /**
     * Wraps fileInfo in a one-element array and always takes the HttpClient multipart path, never
     * postByURLConnection.
     */
    public int post(String actionUrl, List<NameValuePair> koParams, FileInfo fileInfo, StringBuilder procRet) {
        FileInfo[] koFileInfos = new FileInfo[1];
        koFileInfos[0] = fileInfo;
        return postByHttpClient(actionUrl, koParams, koFileInfos, procRet);
    }

    /**
     * Builds only the text parts, each as a boundary line, a Content-Disposition line, a blank
     * line, the value and CRLF. It writes no closing boundary, because postByURLConnection appends
     * the file parts and the terminator after it. For name "a" and value "1", a part is --BOUNDARY
     * CRLF Content-Disposition:form-data;name="a" CRLF CRLF 1 CRLF.
     */
    private static String bulidFormText(List<NameValuePair> params) {
        String formText = "";
        if (params == null || params.isEmpty())
            return formText;

        StringBuffer sb = new StringBuffer("");

        for (NameValuePair nameValuePair : params) {
            sb.append(PREFIX).append(BOUNDARY).append(LINEND);
            sb.append("Content-Disposition:form-data;name=\""
                    + nameValuePair.getName() + "\"" + LINEND);
            sb.append(LINEND);
            sb.append(nameValuePair.getValue());
            sb.append(LINEND);
        }
        formText = sb.toString();
        return formText;
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body in UTF-8 through the shared
     * client. Returns the status code, or -1 on any exception, and appends the body with its line
     * breaks removed only on a 200 response.
     */
    public int post(String url, List<NameValuePair> params, StringBuilder respBody) {
        int CurrentRet = 0;
        httpPost = new HttpPost(url);
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = FlashHttpClient.getHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            CurrentRet = statusCode;
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStreamReader ir = new InputStreamReader(httpResponse
                        .getEntity().getContent());
                BufferedReader reader = new BufferedReader(ir);
                String line = reader.readLine();
                while (line != null) {
                    respBody.append(line);
                    line = reader.readLine();
                }
                reader.close();
            }
        } catch (Exception e) {
            CurrentRet = -1;
        }
        return CurrentRet;
    }

}
