package com.vellelia.scm.eapp.utils.guice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记Guice模块：com.vellelia.scm 包下带有此注解的 com.google.inject.Module 实现类
 * （通常继承 GuiceAbstractModule，须有无参构造函数）由 GuiceUtils 自动加载。
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GuiceModule {
}
