/*
 * Starts the Spring context and stops the process with exit status 0 once the current time is past
 * the end date in Constants. It then empties the log file, validates the properties file, runs the
 * tests, and exits afterwards if the test runner asks it to.
 */
package com.velsarex;

import com.velsarex.exe.ExecuteTestsFromBE;
import com.velsarex.utils.Constants;
import com.velsarex.utils.ValidatePropertiesFile;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class AutomaticflowsApplication {	
	private static final Logger logger = LogManager.getLogger(AutomaticflowsApplication.class);
	
	public static void main(String[] args) {
		// The context starts before the date check, so the beans are already built even when the
		// process exits right after.
		ConfigurableApplicationContext context = SpringApplication.run(AutomaticflowsApplication.class, args);			
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.format);				
			Date endDate = formatter.parse(Constants.endDate);
			Date currentDate = new Date();
			
			// If the date cannot be parsed, the catch below only prints the stack trace and
			// startup goes on with no expiry check.
			if (currentDate.after(endDate)) {
				logger.error("The free version is expired please download new version from www.vendor-site.example");
				System.exit(0);				
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {			
			// Opening a PrintWriter on an existing file truncates it to zero length. If the logs
			// directory is missing, the constructor throws and the catch below reports it.
			PrintWriter writer = new PrintWriter("./logs/app.log");
			writer.print("");
			writer.close();
		} 
		catch (Exception ex) {
			System.out.println("Failed to delete log file at: logs/app.log");	
			logger.error(ex);
		}
				
		// The properties file is validated before any test runs, because both beans come from the
		// same context.
		ValidatePropertiesFile validatePropertiesFile = context.getBean(ValidatePropertiesFile.class);
		validatePropertiesFile.execute();
	
		
		ExecuteTestsFromBE exeTests = context.getBean(ExecuteTestsFromBE.class);	
		exeTests.execute();		
		
		// Putting the literal first means a null flag counts as false instead of throwing, so the
		// JVM keeps running.
		if (("true").equalsIgnoreCase(exeTests.getExitOnEnd())) {
			System.exit(0);
		}		
		
	}
	
	
}
