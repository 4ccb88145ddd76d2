/*
 * Declares a mobile command wrapper, whose doCmd handles one call given a context, uploaded files
 * and named arguments.
 */
package com.vellelia.scm.yigo.api.mobile;

import com.vellelia.yigo.mid.base.DefaultContext;

import java.util.List;
import java.util.Map;

public interface IMobileServiceWrapper {
	 /**
	  * Defaults to the implementing class's simple name, so renaming that class changes this
	  * value.
	  */
	 public default String getName() {
	        return getClass().getSimpleName();
	    }
	 Object doCmd(DefaultContext defaultContext, List<FileData> files, Map<String, Object> arguments) throws Throwable;
}
