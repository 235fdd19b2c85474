/*
 * execute returns at once; the task runs later in the main looper's message order, even when
 * called from the main thread.
 */
package app.payment;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

// MainThreadExecutor类，实现Executor接口，用于将执行的代码处理到程序的主线程中
public final class MainThreadExecutor implements Executor {

	// 获取处理主线程的handler
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // 实现执行方法，用于将执行的代码，使用主线程handler来post
    @Override
    public final void execute(Runnable runnable) {
        mHandler.post(runnable);
    }
}
