// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.bpm;

import com.vellelia.yigo.parser.IFunImplCluster;
import com.vellelia.yigo.parser.IFunctionProvider;

public class BPMMidFunction {

	public static class BPMMidFunctionProvider implements IFunctionProvider {

		@Override
		public IFunImplCluster[] getClusters() {
			return new IFunImplCluster[0];
		}
	}
}
