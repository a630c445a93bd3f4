/*
 * Turns an OkHttp response into the typed result a subclass declares, for the HTTP library's
 * Converter contract. convertResponse reads the type argument from the subclass's generic
 * superclass on its first call and keeps it in callbackType. parseResponse then streams the body
 * through a Gson JsonReader into a BaseResponse. Code 1 returns the parsed object. Code 18 ends
 * the session and opens login, and every code other than 1 ends in an IllegalStateException whose
 * message is the code.
 */
package com.rallevel.knowledge.data.convert;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.stream.JsonReader;
import com.rallevel.knowledge.data.entity.BaseResponse;
import com.rallevel.knowledge.feature.login.LoginActivity;
import com.rallevel.knowledge.service.CheckLoginService;
import com.rallevel.knowledge.util.AppHelper;
import com.rallevel.library.event.MessageEvent;
import com.rallevel.library.http.convert.Converter;
import com.rallevel.library.http.convert.JsonParser;
import com.rallevel.player.widget.AudioPlayer;

import io.reactivex.Observable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Must be used through a subclass, often anonymous, that fixes T, e.g. new
 * ResponseCallback<BaseResponse<Foo>>() {}. A plain new ResponseCallback<...>() has Object as its
 * generic superclass, so the check below throws.
 */
public class ResponseCallback<T> implements Converter<T> {
    /**
     * Resolved on the first convertResponse call and reused by later ones.
     */
    private Type callbackType;

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (callbackType == null) {
            Type type = getClass().getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalStateException("Callback没有填写泛型参数");
            }
            // Takes T itself: for a subclass of ResponseCallback<BaseResponse<Foo>>, this is
            // BaseResponse<Foo>.
            callbackType = ((ParameterizedType) type).getActualTypeArguments()[0];
        }

        // A bare class such as String as T is rejected here, since parseResponse needs both the
        // raw type and its arguments.
        if (!(callbackType instanceof ParameterizedType)) {
            throw new IllegalStateException("Callback泛型不是BaseResponse<JavaBean>形式");
        }

        return parseResponse(response, (ParameterizedType) callbackType);
    }

    @SuppressLint("CheckResult")
    private T parseResponse(Response response, ParameterizedType type) throws Exception {
        if (type == null) {
            return null;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }

        // The body is read as a character stream, so it can be consumed only once.
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (type.getRawType() == BaseResponse.class) {
            // Passing the full parameterized type lets the parser build the nested bean as well as
            // the wrapper.
            BaseResponse t = (BaseResponse) JsonParser.fromJson(jsonReader, type);
            // The response is closed as soon as parsing ends, before any branch on the code runs.
            response.close();
            LogUtils.d(" ---> 响应结果 <---" + "LogInterceptor", JsonParser.toJson(t));

            int code = t.code;
            String message = t.msg;
            // 1: request succeeded
            if (code == 1) {
                return (T) t;
            } else if (code == 18) {
                // 18: account is no longer valid, clear the session and go back to login
                AudioPlayer.Companion.getLazyInstance().pause();
                // The audio service is sent a stop action before the login-check service is
                // stopped and the cached user is cleared.
                AppHelper.INSTANCE.startAudioService("com.rallevel.knowledge.ACTION.STOP_SERVICE");
                com.blankj.utilcode.util.ServiceUtils.stopService(CheckLoginService.class);
                AppHelper.INSTANCE.clearUserCache();
                // Event 246 is posted on the default EventBus with no payload.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(246, null));
                // Login is started from the current top activity; the timer below later finishes
                // every other activity and keeps LoginActivity.
                com.blankj.utilcode.util.ActivityUtils.startActivity(com.blankj.utilcode.util.ActivityUtils.getTopActivity(), LoginActivity.class);
                // redirectToLogin and a 300 ms value are handed to Observable.timer. The Long it receives is
                // ignored.
                Observable.timer(300, TimeUnit.MILLISECONDS).subscribe(ResponseCallback::redirectToLogin);
                ToastUtils.showShort("账号异常，请重新登录！");
                // Throwing instead of returning sends code 18 down the caller's error path as
                // well, with the message "18".
                throw new IllegalStateException(code + "");
            }

            // For any other code, message goes to ToastUtils.showShort only when ObjectUtils.isNotEmpty(message) is true, and the code
            // is thrown either way.
            if (ObjectUtils.isNotEmpty(message)) {
                ToastUtils.showShort(message);
            }
            throw new IllegalStateException(code + "");
        } else {
            // A raw type other than BaseResponse yields null without reading the body.
            return null;
        }
    }

    /**
     * Its shape matches RxJava's Consumer<Long>, so it can be passed to subscribe as a method
     * reference.
     */
    private static void redirectToLogin(Long aLong) throws Exception {
        com.blankj.utilcode.util.ActivityUtils.finishOtherActivities(LoginActivity.class);
    }
}
