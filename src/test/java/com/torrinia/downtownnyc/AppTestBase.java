package com.torrinia.downtownnyc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the job tests: a fresh app state and a data folder for the feed server stand-in, which
 * each test fills and starts.
 */
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected AppRun run;

	@Before
	public void resetApp() throws Exception {
		AppRun.resetApp();
		run = new AppRun(folder.getRoot());
	}

	@After
	public void stopServer() {
		run.stopServer();
	}
}
