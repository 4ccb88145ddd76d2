/*
 * Runs each @YigoTransaction method inside a Yigo DefaultContext held per thread, which getCurrent
 * exposes to the code below it. The advice reuses the thread's context, or creates one when none
 * exists or requireNew is set and attaches the session client to it. Only a created context is
 * committed, closed, and then replaced by the previous one. Failures trigger a rollback and are
 * rethrown as CommonRuntimeException.
 */
package com.vellelia.scm.yigo.extend.utils;

import com.vellelia.scm.eapp.exception.CommonException;
import com.vellelia.scm.eapp.exception.CommonRuntimeException;
import com.vellelia.scm.yigo.api.annotation.YigoTransaction;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.util.ContextBuilder;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Yigo 事务切面.
 */
@Aspect
@Component
public class YigoTransactionAspect {

    private static final Logger            logger        = LoggerFactory
            .getLogger(YigoTransactionAspect.class);

    /**
     * Null means no annotated call is running on this thread, and nested calls see the outer
     * call's context.
     */
    private static ThreadLocal<DefaultContext> contextHolder = new ThreadLocal<DefaultContext>();

    /**
     * 获取当前 Yigo DefaultContext.
     * 
     * @return 当前 Yigo DefaultContext
     * @throws CommonException 找不到异常
     */
    public static DefaultContext getCurrent() throws CommonException {
        // Throws instead of returning null, so callers outside any @YigoTransaction method fail
        // fast with a CommonException.
        DefaultContext ctx = contextHolder.get();
        if (null == ctx)
            throw new CommonException("未通过 '@YigoTransaction' 指定 Yigo 执行上下文的事务处理");
        return ctx;
    }

    @Pointcut("@annotation(com.vellelia.scm.yigo.api.annotation.YigoTransaction)")
    public void pointCut() {
    }

    /**
     * Binds the annotation so that its requireNew flag can be read.
     */
    @Around(value = "pointCut() && @annotation(yigoTrans)")
    public Object around(ProceedingJoinPoint joinPoint, YigoTransaction yigoTrans) {

        // Kept so the outer context, possibly null, is restored after a newly created one ends.
        DefaultContext existingCtx = contextHolder.get();
        logger.debug("{} - 从 ThreadLocal 获得 Yigo 上下文: {}.", joinPoint, existingCtx);
        DefaultContext current = existingCtx;
        DefaultContext newCtx = null;
        // Example: an outer call creates A. An inner call without requireNew reuses A and leaves
        // commit and close to the outer call, while an inner call with requireNew gets B and
        // restores A at the end.
        if (null == existingCtx || yigoTrans.requireNew()) {
            newCtx = ContextBuilder.create();
            contextHolder.set(newCtx);
            logger.debug("{} - 创建新的 Yigo 上下文并置入 ThreadLocal: {}.", joinPoint, newCtx);
            current = newCtx;
            String clientID = SessionUtils.getSessionClientID();
            try {
                SessionUtils.attachSession(current, clientID);
            } catch (Throwable e) {
                // 主动回滚 ctx
                try {
                    logger.debug("{} - 准备回滚 Yigo 上下文: {} ...", joinPoint, current);
                    current.rollback();
                } catch (Throwable rollbackEx) {
                    logger.error("Yigo context rollback 错误: " + rollbackEx.getMessage(), rollbackEx);
                }
                // 新建的 ctx 附加会话失败时需要自行关闭
                try {
                    logger.debug("{} - 准备关闭 Yigo 上下文: {} ...", joinPoint, current);
                    current.close();
                } catch (Throwable closeEx) {
                    logger.error("Yigo context close 错误: " + closeEx.getMessage(), closeEx);
                }
                // Puts the outer context back before rethrowing, so the discarded context is not
                // left in the holder.
                contextHolder.remove();
                contextHolder.set(existingCtx);
                logger.debug("{} - 恢复 ThreadLocal 中的 Yigo 上下文: {}.", joinPoint, existingCtx);
                throw CommonRuntimeException.wrap(e);
            }
        }
        try {
            // Commit runs only after proceed returns normally, and a throw from proceed or commit
            // goes to the rollback branch.
            Object ret = joinPoint.proceed();
            // 如果需要创建新的 ctx, 则需要自行提交
            if (null != newCtx) {
                logger.debug("{} - 准备提交 Yigo 上下文: {} ...", joinPoint, current);
                current.commit();
            } else
                logger.debug("{} - 沿用原有 Yigo 上下文: {}, 不需要提交 .", joinPoint, current);
            return ret;
        } catch (Throwable e) {
            // 主动回滚 ctx
            try {
                logger.debug("{} - 准备回滚 Yigo 上下文: {} ...", joinPoint, current);
                // This also runs for a reused outer context, so an inner failure rolls back the
                // shared context.
                current.rollback();
            } catch (Throwable rollbackEx) {
                logger.error("Yigo context rollback 错误: " + rollbackEx.getMessage(), rollbackEx);
            }
            throw CommonRuntimeException.wrap(e);
        } finally {
            // 如果需要创建新的 ctx, 则需要自行关闭 ctx
            if (null != newCtx) {
                try {
                    logger.debug("{} - 准备关闭 Yigo 上下文: {} ...", joinPoint, current);
                    current.close();
                } catch (Throwable closeEx) {
                    logger.error("Yigo context close 错误: " + closeEx.getMessage(), closeEx);
                }
                contextHolder.remove();
                contextHolder.set(existingCtx);
                logger.debug("{} - 恢复 ThreadLocal 中的 Yigo 上下文: {}.", joinPoint, existingCtx);
            } else
                logger.debug("{} - 沿用原有 Yigo 上下文: {}, 不需要关闭 .", joinPoint, current);
        }
    }

}
