package com.rentato.qianbaofinance.http;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> {

    public abstract void onResponse(boolean status, T data, String message) throws IOException;
    public abstract void onError(Request request, String errorMsg);

    // resolves the response type from the anonymous subclass's generic argument
    Type getType() {
        // Only works on a direct subclass that fixes T, as in new JsonCallback<List<X>>(){};
        // otherwise the cast throws.
        Type superClass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        // A plain class such as String is returned as is.
        if (type instanceof Class) {
            return type;
        }
        // A parameterized type such as List<X> is returned as resolved, not as the variable T.
        type = TypeToken.get(type).getType();
        return type;
    }
}
