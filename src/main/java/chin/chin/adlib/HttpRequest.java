package chin.chin.adlib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

/**
 * Wraps one HttpURLConnection, opened on the first getConnection call and reused for every later
 * call on this request.
 */
public class HttpRequest {

    /**
     * Interface definition for a callback that will receive notifications during a
     * copy.
     */
    public interface ProgressCallback {

        /**
         * No-op implementation of {@link ProgressCallback}
         */
        ProgressCallback NO_OP = new ProgressCallback() {

            public void onProgress(long progressed, long total) {
            }
        };

        /**
         * Invoked periodically as bytes are received
         *
         * @param progressed
         *            The number of bytes transferred currently
         * @param total
         *            The total number of bytes
         */
        public void onProgress(final long progressed, final long total);
    }

    /**
     * Factory for creating {@link HttpURLConnection} instances
     */
    public interface ConnectionFactory {

        /**
         * Default connection factory to delegate to default {@link URL} methods
         */
        ConnectionFactory DEFAULT = new ConnectionFactory() {

            public HttpURLConnection openConnection(final URL url)
                    throws IOException {
                return (HttpURLConnection) url.openConnection();
            }

            public HttpURLConnection openConnection(URL url, Proxy proxy)
                    throws IOException {
                return (HttpURLConnection) url.openConnection(proxy);
            }
        };

        /**
         * Open a new connection to the given URL
         *
         * @return new unconnected {@link HttpURLConnection}
         */
        HttpURLConnection openConnection(URL url) throws IOException;

        /**
         * Open a new connection to the given URL using the proxy
         *
         * @return new unconnected {@link HttpURLConnection}
         */
        HttpURLConnection openConnection(URL url, Proxy proxy)
                throws IOException;

    }

    /**
     * Unchecked wrapper so IO failures can pass through Callable and chained calls. The cause is
     * always an IOException.
     */
    public static class HttpRequestException extends RuntimeException {

        /**
         * Create a new HttpRequestException with the given cause
         */
        public HttpRequestException(final IOException cause) {
            super(cause);
        }

        /**
         * Get {@link IOException} that triggered this request exception
         *
         * @return {@link IOException} cause
         */
        public IOException getIOCause() {
            // The cast holds because the only constructor takes an IOException.
            return (IOException) super.getCause();
        }

        @Override
        public Throwable getCause() {
            return getIOCause();
        }
    }

    public static class BodyWriter extends BufferedOutputStream {

        private CharsetEncoder encoder;

        public BodyWriter writeString(final String string) throws IOException {
            ByteBuffer bytes = encoder.encode(CharBuffer.wrap(string));
            // Writes only up to limit, since the backing array can be longer than the encoded
            // bytes.
            super.write(bytes.array(), 0, bytes.limit());
            return this;
        }

        protected BodyWriter() {
            super(null);
        }
    }

    /**
     * Runs compute, then flushes and closes the resource whether or not compute threw.
     */
    protected abstract static class CloseableCallable<V> extends SafeCallable<V> {

        private final Closeable resource;

        private final boolean closeOnFinish;

        protected CloseableCallable(final Closeable resource,
                                    final boolean closeOnFinish) {
            this.resource = resource;
            this.closeOnFinish = closeOnFinish;
        }

        @Override
        protected void cleanup() throws IOException {
            // Flush comes before close so buffered bytes reach the target.
            if (resource instanceof Flushable) {
                ((Flushable) resource).flush();
            }

            // With closeOnFinish a close failure is ignored; otherwise it propagates, and call
            // reports it only if compute did not already throw.
            if (closeOnFinish) {
                try {
                    resource.close();
                } catch (IOException e1) {
/* Ignored */
                }
            } else {
                resource.close();
            }
        }
    }

    protected abstract static class SafeCallable<V> implements Callable<V> {

        /**
         * Turns IOException into HttpRequestException and always runs cleanup. A cleanup failure
         * never replaces an exception from compute.
         */
        public V call() throws HttpRequestException {
            boolean thrown = false;
            try {
                return compute();
            } catch (HttpRequestException e) {
                thrown = true;
                throw e;
            } catch (IOException e) {
                thrown = true;
                throw new HttpRequestException(e);
            } finally {
                try {
                    cleanup();
                } catch (IOException e) {
                    // Only propagate this exception if an exception wasn't
                    // thrown in the try statement
                    if (!thrown)
                        throw new HttpRequestException(e);
                }
            }
        }

        /**
         * Run callable inside a try/catch to convert all checked exceptions to
         * {@link HttpRequestException}s
         *
         * @return result
         */
        protected abstract V compute() throws HttpRequestException, IOException;

        /**
         * Cleanup called in finally block
         */
        protected abstract void cleanup() throws IOException;
    }


    private final URL url;

    private final String method;

    private HttpURLConnection connection = null;

    private boolean closeStreams = true;

    private BodyWriter bodyWriter;

    private boolean multipart;

    private boolean gzipEnabled = false;

    /**
     * Used for stream buffers and as the copy chunk size.
     */
    private int bufferSize = 8192;

    /**
     * Passed to progress callbacks as the total; -1 means unknown.
     */
    private long totalSize = -1;

    /**
     * Running count across every copy on this request.
     */
    private long bytesRead = 0;

    private String proxyHost;

    private int proxyPort;

    private ProgressCallback progress = ProgressCallback.NO_OP;

    /**
     * Static, so shared by every request.
     */
    private static ConnectionFactory connectionFactory = ConnectionFactory.DEFAULT;

    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Start a 'GET' request to the given URL
     *
     * @return request
     */
    public static HttpRequest get(final CharSequence url)
            throws HttpRequestException {
        return new HttpRequest(url, "GET");
    }


    /**
     * Create HTTP connection wrapper
     *
     * @param url  Remote resource URL.
     * @param method HTTP request method (e.g., "GET", "POST").
     */
    public HttpRequest(final CharSequence url, final String method)
            throws HttpRequestException {
        try {
            // A malformed URL fails here as an unchecked HttpRequestException.
            this.url = new URL(url.toString());
        } catch (MalformedURLException e) {
            throw new HttpRequestException(e);
        }
        this.method = method;
    }

    /**
     * Create a {@link Proxy} from {@link #proxyHost} and {@link #proxyPort}
     *
     * @return proxy
     */
    private Proxy createProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,
                proxyPort));
    }

    /**
     * Open a new connection using the {@link ConnectionFactory}
     *
     * @return Connection
     */
    private HttpURLConnection openConnection() {
        try {
            HttpURLConnection connection;
            // A proxy is used only when proxyHost is set.
            if (proxyHost != null)
                connection = connectionFactory.openConnection(url,
                        createProxy());
            else
                connection = connectionFactory.openConnection(url);
            connection.setRequestMethod(method);
            return connection;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    @Override
    public String toString() {
        return getMethod() + ' ' + getUrl();
    }

    /**
     * Get underlying connection
     *
     * @return Connection
     */
    public HttpURLConnection getConnection() {
        // Opened once; the method set in openConnection holds for the connection's lifetime.
        if (connection == null)
            connection = openConnection();
        return connection;
    }

    /**
     * Get the status code of the response
     *
     * @return response code
     */
    public int getCode() throws HttpRequestException {
        try {
            // Finishes any pending body before the response code is read. It also resets the
            // progress callback to NO_OP, so a callback set before this point is dropped.
            closeQuietly();
            return getConnection().getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Is the response code a 200 OK?
     *
     * @return true if 200, false otherwise
     */
    public boolean isOk() throws HttpRequestException {
        return HttpURLConnection.HTTP_OK == getCode();
    }

    /**
     * Get buffered stream to response body
     *
     * @return stream
     */
    public BufferedInputStream openBufferedStream() throws HttpRequestException {
        return new BufferedInputStream(openStream(), bufferSize);
    }

    /**
     * Get stream to response body
     *
     * @return stream
     */
    public InputStream openStream() throws HttpRequestException {
        InputStream stream;

        // Codes below 400 read the normal body. Codes of 400 and up read the error stream, then
        // the input stream, and finally an empty stream when that fails and Content-Length is not
        // positive.
        if (getCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
            try {
                stream = getConnection().getInputStream();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        } else {
            // Capture stream if available
            stream = getConnection().getErrorStream();
            if (stream == null) {
                try {
                    stream = getConnection().getInputStream();
                } catch (IOException e) {
                    // Only throw if content length is expected and non-zero
                    if (getContentLength() > 0)
                        throw new HttpRequestException(e);
                    stream = new ByteArrayInputStream(new byte[0]);
                }
            }
        }

        // Decompresses only when enabled and the server declared gzip; gzipEnabled starts false.
        if (!gzipEnabled || !"gzip".equals(getContentEncoding()))
            return stream;

        try {
            // GZIPInputStream reads the gzip header here, so a bad header fails at this point.
            return new GZIPInputStream(stream);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Stream response body to file
     *
     * @return this request
     */
    public HttpRequest receiveToFile(final File file)
            throws HttpRequestException {
        final OutputStream output;
        try {
            // FileOutputStream creates or truncates the file before any byte arrives, so a failed
            // download leaves an empty or partial file.
            output = new BufferedOutputStream(new FileOutputStream(file),
                    bufferSize);
        } catch (FileNotFoundException e) {
            throw new HttpRequestException(e);
        }
        // The output is flushed and closed after the copy, whether or not it succeeded.
        return new CloseableCallable<HttpRequest>(output, closeStreams) {

            @Override
            protected HttpRequest compute() throws HttpRequestException,
                    IOException {
                return doReceive();
            }

            protected HttpRequest doReceive()
                    throws HttpRequestException, IOException {
                return receiveToStream(output);
            }
        }.call();
    }

    /**
     * Stream response body to the given output stream
     *
     * @return this request
     */
    public HttpRequest receiveToStream(OutputStream output)
            throws HttpRequestException {
        try {
            return copy(openBufferedStream(), output);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Get a response header
     *
     * @return header value
     */
    public String getHeader(final String name) throws HttpRequestException {
        // Any pending body is finished first, because reading headers sends the request.
        closeUnchecked();
        return getConnection().getHeaderField(name);
    }

    /**
     * Get an integer response header value
     *
     * @return header value
     */
    public int getIntHeader(final String name) throws HttpRequestException {
        // -1 when the header is absent or not a number.
        return getIntHeader(name, -1);
    }

    /**
     * Get an integer response header value
     *
     * @return header value
     */
    public int getIntHeader(final String name, final int defaultValue)
            throws HttpRequestException {
        closeUnchecked();
        return getConnection().getHeaderFieldInt(name, defaultValue);
    }

    /**
     * Get the 'Content-Encoding' header from the response
     *
     * @return header value
     */
    public String getContentEncoding() {
        return getHeader("Content-Encoding");
    }


    /**
     * Get the 'Content-Length' header from the response
     *
     * @return header value
     */
    public int getContentLength() {
        return getIntHeader("Content-Length");
    }

    /**
     * Stream copy
     *
     * @return this request
     */
    protected HttpRequest copy(final InputStream input, final OutputStream output)
            throws IOException {
        // The input is closed after the copy; with closeStreams a close failure is ignored.
        return new CloseableCallable<HttpRequest>(input, this.closeStreams) {

            @Override
            public HttpRequest compute() throws HttpRequestException,
                    IOException {
                return doCopy();
            }
            public HttpRequest doCopy() throws IOException {
                // Each chunk is written before reading the next. For 20,000 bytes and an 8192
                // buffer, reads might be 8192, 8192 and 3616, with a progress call after each.
                final byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    bytesRead += read;
                    progress.onProgress(bytesRead, totalSize);
                }
                return HttpRequest.this;
            }
        }.call();
    }

    /**
     * Set the progress callback for this request
     *
     * @return this request
     */
    public HttpRequest setProgress(final ProgressCallback callback) {
        if (callback == null)
            progress = ProgressCallback.NO_OP;
        else
            progress = callback;
        return this;
    }

    /**
     * A second call finds bodyWriter null and only resets the callback.
     */
    protected HttpRequest closeQuietly() throws IOException {
        setProgress(null);
        if (bodyWriter != null) {
            if (multipart)
                bodyWriter.writeString("\r\n--00content0boundary00--\r\n");
            if (closeStreams)
                try {
                    bodyWriter.close();
                } catch (IOException ignored) {
/* Close quietly */
                }
            else
                bodyWriter.close();
            bodyWriter = null;
        }
        return this;
    }

    protected HttpRequest closeUnchecked() throws HttpRequestException {
        try {
            return closeQuietly();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public URL getUrl() {
        // Opens the connection if it is not open yet.
        return getConnection().getURL();
    }

    public String getMethod() {
        return getConnection().getRequestMethod();
    }
}
