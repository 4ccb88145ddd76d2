/*
 * Pairs a prefix string with an array of IExtServiceWrapper implementation classes.
 */
package com.vellelia.scm.yigo.api.service.ext;

public interface IExtServiceWrapperService {

    String getPrefix();
    
    Class<? extends IExtServiceWrapper>[] getWrappers();

}
