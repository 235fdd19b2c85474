/*
 * Wraps an OkHttp RequestBody and passes content type and length through to it. During writeTo,
 * the bytes go through a CountingSink, which after each chunk reports the percent sent to a
 * listener held by weak reference.
 */
package app.payment;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

// 自定义一个RequestBody类，并对添加进度属性
public final class ProgressRequestBody extends RequestBody {

	// 实际的待包装请求体
    private RequestBody body;

    // 进度回调接口的弱引用
    private WeakReference<ProgressListener> listenerRef;

    // 统计写入字节数的Sink
    private CountingSink countingSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        // A weak reference means a listener that has been collected simply stops getting progress.
        this.listenerRef = new WeakReference(listener);
    }

    // 重写调用实际的请求体的contentType
    public final MediaType contentType() {
        return body.contentType();
    }

    // 重写调用实际的请求体的contentLength
    public final long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns -1 when the wrapped body cannot report its length.
        return -1;
    }

    // 重写进行写入
    public final void writeTo(BufferedSink sink) throws IOException {

        // A new sink is made on each write, so the count restarts whenever the body is written
        // again.
        countingSink = new CountingSink(sink);
        // 包装完成的带缓冲的Sink
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        // 写入
        body.writeTo(bufferedSink);
        // 必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    // 进度回调接口
    public interface ProgressListener {
    	// 传输进度回调
        void onProgress(int progress);
    }

    public final class CountingSink extends ForwardingSink {

    	private ProgressRequestBody owner;

        // 当前写入字节数
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
            owner = ProgressRequestBody.this;
        }

        @Override
        public final void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // 增加当前写入的字节数
            bytesWritten += byteCount;
            final boolean listenerHasReference = listenerRef != null && listenerRef.get() != null;
            if ( listenerHasReference ) {
            	// 回调
                listenerRef.get().onProgress((int) (100F * bytesWritten / owner.contentLength()));
            }
        }
    }

}
