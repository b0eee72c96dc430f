package org.fenvedor.library.debug;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler {

    /**
     * Full text of the exception as printStackTrace writes it, causes included.
     */
    public static String getExceptionString(Exception e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
