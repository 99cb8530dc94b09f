/*
 * Splits a list of tests into equal batches and runs each batch as a separate task on a thread
 * pool defined in Beans.xml. It then waits for the pool to finish every task before shutting it
 * down. Each call builds and later closes its own Spring context, so the pool's completed-task
 * count starts at zero.
 */
package com.velsarex.exe;

import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ExecuteTestsInThreadsForPerformanceTests {
	private static final Logger logger = LogManager.getLogger(ExecuteTestsInThreadsForPerformanceTests.class);
	
	@Autowired
	private Utils utils;
	
	private ApplicationContext appcontext;
	
	/**
	 * testList needs at least numOfThreads * numOfTests entries, or get throws
	 * IndexOutOfBoundsException; with 3 threads and 2 tests, batches take indices 0-1, 2-3 and
	 * 4-5, and any later entries are ignored.
	 */
	public void execute(ArrayList<Test> testList, int numOfThreads, int numOfTests) {
		int secondsToSleep = 5;
		
		appcontext = new ClassPathXmlApplicationContext("Beans.xml");
		
		ThreadPoolTaskExecutor taskExecutor = (ThreadPoolTaskExecutor) appcontext.getBean("taskExecutor");
		
		int loc = 0;
		for (int i = 0; i < numOfThreads; i++) {
			ArrayList<Test> testSubList = new ArrayList<Test>();
			for (int j = 0; j < numOfTests; j++) {
				testSubList.add(testList.get(loc));
				loc = loc + 1;
			}

			ExecuteNumOfTests executeNumOfTests = (ExecuteNumOfTests) appcontext.getBean("executeNumOfTests");
			executeNumOfTests.setTestList(testSubList);
			taskExecutor.execute(executeNumOfTests);
		}
		
		// Polls every five seconds until every task has completed, queued ones included, then shuts
		// the pool down. An interrupt is only logged, and polling goes on.
		while (true) {
			// With 4 tasks submitted and 3 finished, count is 1, so the loop sleeps; it reaches 0
			// once all are done.
			int count = numOfThreads - (int) taskExecutor.getThreadPoolExecutor().getCompletedTaskCount();
			if (count == 0) {
				taskExecutor.shutdown();
				break;
			} else {
				try {
					Thread.sleep(secondsToSleep * 1000);
				} catch (InterruptedException ex) {
					logger.catching(ex);
				}
			}
		}
		((ClassPathXmlApplicationContext) appcontext).close();
	}
}
