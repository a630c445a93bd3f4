/*
 * Adapts a Request into an Observable: each subscription runs the request synchronously on an io
 * scheduler thread, converts the response with the request's converter, emits at most one item and
 * completes, and is observed on the Android main thread. Non-fatal failures first go to the OkGo
 * interceptor's onError on the worker thread, then to the subscriber.
 */
package com.rallevel.library.http.rx.adapter;

import com.rallevel.library.http.OkGo;
import com.rallevel.library.http.adapter.CallAdapter;
import com.rallevel.library.http.adapter.RequestInterceptor;
import com.rallevel.library.http.convert.Converter;
import com.rallevel.library.http.request.base.Request;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

/**
 * 把请求转换为Observable：订阅时在io线程同步执行请求并用converter转换响应，结果回到主线程；
 * 失败时先交给拦截器的onError，再结束流
 */
public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {

    @Override
    public Observable<T> adapt(Request<T, ?> request) {
        return Observable.<T>create(emitter -> {
            try {
                Converter<T> converter = request.getConverter();
                // Checked inside the emitter, so a missing converter arrives as onError rather
                // than being thrown from adapt.
                if (converter == null) {
                    throw new IllegalStateException("converter == null");
                }
                T body;
                okhttp3.Response response = request.execute();
                try {
                    body = converter.convertResponse(response);
                } finally {
                    response.close();
                }
                // RxJava 2 rejects null items, so a null conversion result completes the stream
                // with no item.
                if (body != null) {
                    emitter.onNext(body);
                }
                emitter.onComplete();
            } catch (Throwable e) {
                // Fatal errors such as VirtualMachineError are rethrown instead of being reported.
                Exceptions.throwIfFatal(e);
                RequestInterceptor interceptor = OkGo.getInstance().getInterceptor();
                if (interceptor != null) {
                    interceptor.onError(e);
                }
                // tryOnError drops the error without invoking the global RxJava error handler if
                // the subscriber has already disposed.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
