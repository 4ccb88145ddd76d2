/*
 * Pairs a prefix string with an array of IUnsafeExtServiceWrapper implementation classes.
 */
package com.vellelia.scm.yigo.api.service.ext;

public interface IUnsafeExtServiceWrapperService {

    String getPrefix();
    
    Class<? extends IUnsafeExtServiceWrapper>[] getWrappers();

}
