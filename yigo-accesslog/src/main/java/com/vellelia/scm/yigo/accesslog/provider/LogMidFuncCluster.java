/*
 * Maps the mid-layer function name DeployCache to a DeployCache instance.
 */
package com.vellelia.scm.yigo.accesslog.provider;

import com.vellelia.scm.yigo.accesslog.mid.DeployCache;
import com.vellelia.yigo.parser.BaseFunImplCluster;

public class LogMidFuncCluster extends BaseFunImplCluster {

	@Override
	public Object[][] getImplTable() {
		return new Object[][]{
			{"DeployCache", new DeployCache()}
		};
	}

}
