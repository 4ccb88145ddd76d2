/*
 * Pairs a prefix string with an array of IUnsafeExtService2Wrapper implementation classes.
 */
package com.vellelia.scm.yigo.api.service.ext;

public interface IUnsafeExtService2WrapperService {

    String getPrefix();
    
    Class<? extends IUnsafeExtService2Wrapper>[] getWrappers();

}
