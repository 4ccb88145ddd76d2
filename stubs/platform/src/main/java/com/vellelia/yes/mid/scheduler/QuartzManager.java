// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.scheduler;

import java.io.InputStream;

/**
 * No scheduler here: jobs are accepted and never run.
 */
public class QuartzManager {

	private static final QuartzManager INSTANCE = new QuartzManager();

	public static QuartzManager getInstance() {
		return INSTANCE;
	}

	public void init(InputStream is) {
	}

	public void addJob(String jobName, String jobGroup, String triggerName, String triggerGroup, Object job,
			String description, long startDelay, int repeatCount, long repeatInterval) {
	}

	public void start() {
	}

	public void shutdown() {
	}
}
