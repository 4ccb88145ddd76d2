/*
 * Adds to IUnsafeExtService2 labels taken from the runtime class: for a.b.Foo, name is Foo and
 * description a.b.Foo; implementers may override both.
 */
package com.vellelia.scm.yigo.api.service.ext;

import com.vellelia.yigo.mid.service.IUnsafeExtService2;

public interface IUnsafeExtService2Wrapper extends IUnsafeExtService2 {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
