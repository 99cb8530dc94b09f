package com.velsarex.obj;

/**
 * We use this class when the user wants to make retry in failure
 */
public class RetryInFailure {
	private String numberOfRetry = null;
	private String waitInSecondes = null;

	/**
	 * Copies both retry settings from the given object, which must not be null. Both values stay
	 * strings.
	 */
	public void clone(RetryInFailure retryInFailure){
		this.numberOfRetry = retryInFailure.getNumberOfRetry();
		this.waitInSecondes = retryInFailure.getWaitInSecondes();
	}
	
	public String getNumberOfRetry() {
		return numberOfRetry;
	}

	public void setNumberOfRetry(String numberOfRetry) {
		this.numberOfRetry = numberOfRetry;
	}

	public String getWaitInSecondes() {
		return waitInSecondes;
	}

	public void setWaitInSecondes(String waitInSecondes) {
		this.waitInSecondes = waitInSecondes;
	}
}
