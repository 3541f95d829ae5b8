/*
 * Intercepts every View.OnClickListener.onClick execution and drops the click, without calling the
 * handler, when ClickUtil reports it came too soon.
 */
package com.galvenia.mailui.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ClickListenerAspect {

    @Around("execution(* android.view.View.OnClickListener.onClick(..))")
    public void onClickListener(ProceedingJoinPoint joinPoint) throws Throwable {
        if (ClickUtil.isFastClick()) {
            return;
        }
        joinPoint.proceed();
    }
}
