/*
 * Stops the YigoContainer bean of the closing application context when a ContextClosedEvent
 * arrives.
 */
package com.vellelia.scm.yigo.boot.event;

import com.vellelia.scm.yigo.boot.init.YigoContainer;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

public class CloseEvent implements ApplicationListener<ContextClosedEvent> {

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        YigoContainer yigoContainer = event.getApplicationContext().getBean(YigoContainer.class);
        try {
            yigoContainer.stop();
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrapRuntime(e);
        }
    }

}
