/*
 * Pairs a prefix string with an array of IExtService2Wrapper implementation classes.
 */
package com.vellelia.scm.yigo.api.service.ext;

public interface IExtService2WrapperService {

    String getPrefix();
    
    Class<? extends IExtService2Wrapper>[] getWrappers();

}
