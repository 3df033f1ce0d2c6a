/*
 * Stand-in for NoHttp (com.yolanda.nohttp.download): a download of a URL into a folder under a
 * file name.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;

public class DownloadRequest extends Request<File> {

    private final File file;
    private final boolean deleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isDeleteOld) {
        super(url, method);
        this.file = new File(fileFolder, fileName);
        this.deleteOld = isDeleteOld;
    }

    public File getFile() {
        return file;
    }

    public boolean isDeleteOld() {
        return deleteOld;
    }
}
