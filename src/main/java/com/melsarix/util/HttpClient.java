package com.melsarix.util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Resumable file downloads over Apache HttpClient.
 */
public final class HttpClient {

    /**
     * Told how a download goes.
     */
    public interface DownloadCallback {
        void onDownloadBegin(String url, long totalBytes);

        void onProgressChange(String url, long fileLength, long downloadedBytes);

        void onDownloadEnd(String url, File localFile, long totalBytes, long downloadedBytes);

        void onDownloadError(String url, Throwable t);

        void onRequestError(String url, HttpResponse response);
    }

    /**
     * Downloads url into file, asking for the bytes from offset on (length bytes of them when
     * length is above 0) and writing them after the first offset bytes of the file. A server that
     * ignores the range sends the whole file, which then replaces the file's content.
     *
     * @return true when the whole answer was written.
     */
    public static boolean downloadFileWithCallback(String url, File file, long offset, long length,
            DownloadCallback callback) {
        // Plain http only: httpclient's SSLConnectionSocketFactory cannot load next to Android's own
        // older org.apache.http.conn.ssl classes (NoSuchFieldError: INSTANCE), and the default
        // connection manager loads it.
        final CloseableHttpClient client = HttpClients.custom().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create()
                                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
        try {
            final HttpGet get = new HttpGet(url);
            if (offset > 0 || length > 0) {
                get.setHeader(HttpHeader.RANGE, "bytes=" + offset + "-" + (length > 0 ? offset + length - 1 : ""));
            }
            final HttpResponse response = client.execute(get);
            final int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                callback.onRequestError(url, response);
                return false;
            }
            final HttpEntity entity = response.getEntity();
            final long start = status == HttpStatus.SC_PARTIAL_CONTENT ? offset : 0;
            long total = entity.getContentLength();
            final Header range = response.getFirstHeader(HttpHeader.CONTENT_RANGE);
            if (status == HttpStatus.SC_PARTIAL_CONTENT && range != null) {
                total = Long.parseLong(range.getValue().substring(range.getValue().indexOf('/') + 1));
            }
            callback.onDownloadBegin(url, total);
            file.getParentFile().mkdirs();
            final RandomAccessFile out = new RandomAccessFile(file, "rw");
            final InputStream in = entity.getContent();
            long downloaded = start;
            try {
                out.setLength(start);
                out.seek(start);
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    callback.onProgressChange(url, total, downloaded);
                }
            } finally {
                in.close();
                out.close();
            }
            callback.onDownloadEnd(url, file, total, downloaded);
            return true;
        } catch (final Exception e) {
            callback.onDownloadError(url, e);
            return false;
        } finally {
            try {
                client.close();
            } catch (final Exception e) {
            }
        }
    }
}
