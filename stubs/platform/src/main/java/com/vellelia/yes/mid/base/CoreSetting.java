// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.base;

import com.vellelia.yes.tools.env.ResolverProfile;

import java.util.ArrayList;
import java.util.List;

public class CoreSetting {

	private static final CoreSetting INSTANCE = new CoreSetting();

	private String solutionPath;

	private String pluginsSourcePath;

	private String appKey;

	private String appID;

	private boolean dictMatchUpper;

	private List<ResolverProfile> solutions = new ArrayList<>();

	private final DSNItemCollection dsnCollection = new DSNItemCollection();

	public static CoreSetting getInstance() {
		return INSTANCE;
	}

	public String getSolutionPath() {
		return solutionPath;
	}

	public void setSolutionPath(String solutionPath) {
		this.solutionPath = solutionPath;
	}

	public String getPluginsSourcePath() {
		return pluginsSourcePath;
	}

	public void setPluginsSourcePath(String pluginsSourcePath) {
		this.pluginsSourcePath = pluginsSourcePath;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setDictMatchUpper(boolean dictMatchUpper) {
		this.dictMatchUpper = dictMatchUpper;
	}

	public List<ResolverProfile> getSolutions() {
		return solutions;
	}

	public void setSolutions(List<ResolverProfile> solutions) {
		this.solutions = solutions;
	}

	public DSNItemCollection getDSNCollection() {
		return dsnCollection;
	}
}
