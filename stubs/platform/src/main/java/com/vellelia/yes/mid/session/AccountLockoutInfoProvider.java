// Stand-in for the platform runtime (stubs/platform): not the real product, only the members this project calls.
package com.vellelia.yes.mid.session;

public class AccountLockoutInfoProvider {

	private static final AccountLockoutInfoProvider INSTANCE = new AccountLockoutInfoProvider();

	private final AccountLockoutInfoMap map = new AccountLockoutInfoMap();

	public static AccountLockoutInfoProvider getInstance() {
		return INSTANCE;
	}

	public IAccountLockoutInfoMap getAccountLockoutInfoMap() {
		return map;
	}

	static class AccountLockoutInfoMap implements IAccountLockoutInfoMap {

		private int duration;

		private int threshold;

		@Override
		public void setAccountLockoutDuration(int seconds) {
			this.duration = seconds;
		}

		@Override
		public void setAccountLockoutThreshold(int count) {
			this.threshold = count;
		}
	}
}
