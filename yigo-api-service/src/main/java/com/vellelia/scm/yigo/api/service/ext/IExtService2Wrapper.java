/*
 * Adds to IExtService2 labels taken from the runtime class: for a.b.Foo, name is Foo and
 * description a.b.Foo.
 */
package com.vellelia.scm.yigo.api.service.ext;

import com.vellelia.yigo.mid.service.IExtService2;

public interface IExtService2Wrapper extends IExtService2 {

    default String getName() {
        return this.getClass().getSimpleName();
    }

    default String getDescription() {
        return this.getClass().getName();
    }

}
