package com.cysavo.core.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an enum to keep Gson's default enum handling; RUNTIME retention is needed because the
 * factory reads it by reflection.
 */
@Documented         //Documented该注解在Javadoc中也会有体现；
@Retention(RetentionPolicy.RUNTIME)
/*
RetentionPolicy.CLASS：编译器将把注解记录在 class 文件中。当运行 Java 程序时，JVM 不会保留注解。这是默认值；
RetentionPolicy.RUNTIME：编译器将把注解记录在 class 文件中。当运行 Java 程序时 ，JVM 会保留注解。程序可以通过反射获取该注解。这个比较重要；
RetentionPolicy.SOURCE：编译器要丢弃的注解。换言之，它们只在源码级别才存在。
 */
@Target(ElementType.TYPE)
/*
CONSTRUCTOR:用于描述构造器
FIELD:用于描述域
LOCAL_VARIABLE:用于描述局部变量
METHOD:用于描述方法
PACKAGE:用于描述包
PARAMETER:用于描述参数
TYPE:用于描述类、接口(包括注解类型) 或enum声明

 */
public @interface IgnoreEnumIntConvert
{

}
