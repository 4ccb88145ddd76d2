/*
 * Function provider whose only cluster is LogMidFuncCluster, which makes the DeployCache function
 * available.
 */
package com.vellelia.scm.yigo.accesslog.provider;

import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;

public class LogMidFuncRegistry implements IFunctionProvider {

	@Override
	public IFunImplCluster[] getClusters() {
		return new IFunImplCluster[] {
				new LogMidFuncCluster()
		};
	}

}
