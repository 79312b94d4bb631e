/*
 * Supplies Gson with an EnumTypeAdapter for each concrete enum type that is not marked with
 * IgnoreEnumIntConvert. Gson calls create once per requested type, and a null return makes Gson
 * fall back to its other factories.
 */
package com.cysavo.core.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;

public final class EnumIntTypeAdapterFactory implements TypeAdapterFactory {
    public static EnumIntTypeAdapterFactory create()
    {
        return new EnumIntTypeAdapterFactory();
    }

    private EnumIntTypeAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        TypeAdapter<T> adapter = null;
        // Enum.class itself is excluded, so only concrete enum subclasses can get an adapter.
        if (rawType != null && rawType != Enum.class) {
            // 1、判断该枚举是否继承Enum父类
            if(!Enum.class.isAssignableFrom(rawType))
                return null;

            // 2、判断该类是否是枚举类
            if(!rawType.isEnum())
                return null;

            // 3、判断枚举类是否有(规程类)忽略注解方式
            Annotation annotation = rawType.getAnnotation(IgnoreEnumIntConvert.class);
            // The annotation can be read here only because IgnoreEnumIntConvert has runtime
            // retention.
            if(annotation != null)
                return null;

            // 4、让需要做处理的调用TypeAdater的int转pojo 和 pojo的返回到int方法
            adapter = new EnumTypeAdapter<>(rawType);
        }
        return adapter;
    }
}
