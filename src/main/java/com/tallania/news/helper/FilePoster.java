/*
 * Uploads a file as the raw body of an HTTP POST and hands the response text back through a
 * caller-supplied StringBuilder. One static volatile flag is shared by every upload. cancel sets
 * it from any thread, and the copy loop polls it between 1024-byte chunks. post returns the HTTP
 * status when the request completes, -2 when cancelled and -1 on any exception.
 */
package com.tallania.news.helper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.fenvedor.library.debug.DEBUG;

public class FilePoster {
    /**
     * Static, so one cancel() stops whichever upload is running, and the next post() clears it
     * again.
     */
    private static volatile boolean isCanceled = false;

    public static void cancel(){
        isCanceled = true;
    }

    public static int post(String actionUrl, File file, StringBuilder result) {
        // Cleared at entry, so a cancel() issued before post starts has no effect on it.
        isCanceled = false;
        int code = -1;
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            // 设置是否向HttpURLConnection输出，post请求，参数要放在 http正文内，因此需要设为true
            urlConn.setDoOutput(true);
            // 设置是否从HttpURLConnection读入，默认为true
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            // 设置请求方式，默认为GET
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("connection", "Keep-Alive");
            DataOutputStream dos = new DataOutputStream(
                    urlConn.getOutputStream());

            InputStream is = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // The flag is checked before each read, so at most one more 1024-byte chunk is written
            // after cancel().
            while (!isCanceled && (len = is.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }

            is.close();
            if(isCanceled) {
                dos.close();
                urlConn.disconnect();
                return -2;
            }

            code = urlConn.getResponseCode();
            // On any status other than 200 the body is not read and result is left untouched.
            if (code != HttpURLConnection.HTTP_OK) {
                urlConn.disconnect();
                return code;
            }

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(urlConn.getInputStream()));
            String json = "";
            String line;
            // readLine drops line terminators, so a multi-line response is appended to result
            // joined into one line.
            while ((line = br.readLine() ) != null) {
                json += line;
            }
            br.close();
            urlConn.disconnect();
            
            result.append(json);
        } catch (Exception e) {
            DEBUG.e("--------上传图片错误--------", e.getMessage());
            code = -1;
        }
        return code;
    }
}
