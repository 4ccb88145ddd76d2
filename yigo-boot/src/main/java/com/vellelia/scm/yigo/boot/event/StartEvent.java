/*
 * Starts the YigoContainer bean on ApplicationStartedEvent, which Spring Boot publishes after the
 * context is refreshed and before runners are called.
 */
package com.vellelia.scm.yigo.boot.event;

import com.vellelia.scm.yigo.boot.init.YigoContainer;
import com.gitlab.summercattle.commons.exception.ExceptionWrapUtils;

import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;

public class StartEvent implements ApplicationListener<ApplicationStartedEvent> {

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        YigoContainer yigoContainer = event.getApplicationContext().getBean(YigoContainer.class);
        try {
            yigoContainer.start();
        } catch (Throwable e) {
            throw ExceptionWrapUtils.wrapRuntime(e);
        }
    }

}
