/*
 * Thin wrappers over fastjson's JSON class that serialize objects and parse JSON text into a
 * JSONObject, a class or a generic Type. Every getDataByT overload ends in the (Type, String)
 * variant. The HttpDataType overloads take the target type from the generic superclass of the
 * passed instance's class.
 */
package com.fenlanor.core.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class NetDataFormat {
    public static String toJSONString(Object object) {
        return JSON.toJSONString(object);
    }

    public static
    final <T> T parseObject(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }

    public static
    final JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public static
    final <T> T parseObject(String text, Type type) {
        return JSON.parseObject(text, type);
    }


    public static
    <T> T getDataByT(HttpDataType<T> json, String data) {
        // The passed object's class must directly extend a parameterized type; for example, an
        // anonymous subclass of HttpDataType<List<Foo>> yields List<Foo>.
        return getDataByT(getTType(json.getClass()), data);
    }

    public static
    <T> T getDataByT(String data, HttpDataType<T> typeToken) {
        return getDataByT(getTType(typeToken.getClass()), data);
    }

    public static
    <T> T getDataByT(String data, Type type) {
        return getDataByT(type, data);
    }

    public static
    <T> T getDataByT(Class<T> clazz, String data) {
        // The cast to Type selects the (Type, String) overload instead of calling this method
        // again.
        return getDataByT((Type) clazz, data);
    }


    public static
    <T> T getDataByT(Type type, String data) {
        return JSON.parseObject(data, type);
    }

    // 获取T的类型，取父类的第一个泛型参数
    private static Type getTType(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        // A class whose direct superclass has no type arguments fails this cast with
        // ClassCastException.
        Type[] types = ((ParameterizedType) superClass).getActualTypeArguments();
        if (types != null && types.length > 0) {
            return types[0];
        }
        return null;
    }
}
