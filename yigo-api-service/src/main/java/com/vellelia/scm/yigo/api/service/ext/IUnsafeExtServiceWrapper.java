/*
 * Adds to IUnsafeExtService labels taken from the runtime class: for a.b.Foo, name is Foo and
 * description a.b.Foo; implementers may override both.
 */
package com.vellelia.scm.yigo.api.service.ext;

import com.vellelia.yigo.mid.service.IUnsafeExtService;

public interface IUnsafeExtServiceWrapper extends IUnsafeExtService {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
