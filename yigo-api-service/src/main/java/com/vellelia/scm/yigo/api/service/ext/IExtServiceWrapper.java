/*
 * Adds to IExtService labels taken from the runtime class: for a.b.Foo, name is Foo and
 * description a.b.Foo.
 */
package com.vellelia.scm.yigo.api.service.ext;

import com.vellelia.yigo.mid.service.IExtService;

public interface IExtServiceWrapper extends IExtService {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
