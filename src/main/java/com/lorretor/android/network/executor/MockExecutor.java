/*
 * A FuzzerExecutor with fuzzing off, returning stored responses per URL unchanged.
 */
package com.lorretor.android.network.executor;

public class MockExecutor extends FuzzerExecutor {

	public MockExecutor() {
		this.mFuzzerOn = false;
	}
}
