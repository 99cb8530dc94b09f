/*
 * Posts environment details and checks the values that utils holds afterwards.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velsarex.AutomaticflowsTestBase;

import org.junit.jupiter.api.Test;

public class UpdateEnvDetailsTest extends AutomaticflowsTestBase {

	@Test
	public void anEnvironmentsNameTakesItsServer() throws Exception {
		// Environments are name,host:port pairs separated by ";". hostAndPort "STAGE" matches the
		// environment named stage despite its case, so the server becomes stage.host:9090 while
		// envName keeps the posted "staging".
		utils.setEnvironments("local,localhost:8080;stage,stage.host:9090");
		assertEquals("Success", post("/automaticflows/updateenvdetails", json("envName", "staging", "hostAndPort", "STAGE",
				"testDirectory", "examples", "reportDirectory", reportDir.toString(), "reportName", "r")).get("status"));

		assertEquals("stage.host:9090", utils.getHostAndPort());
		assertEquals("staging", utils.getEnvName());
		assertEquals("r", utils.getReportName());

		// A hostAndPort that names no environment is kept as given.
		post("/automaticflows/updateenvdetails", json("envName", "x", "hostAndPort", "other:1",
				"testDirectory", "examples", "reportDirectory", reportDir.toString(), "reportName", "r"));
		assertEquals("other:1", utils.getHostAndPort());
	}

	@Test
	public void refusesADirectoryThatDoesNotExist() throws Exception {
		// The test directory must exist.
		assertEquals("Test Directory is not a vlid directory.", post("/automaticflows/updateenvdetails", json("envName", "e", "hostAndPort", "h:1",
				"testDirectory", "nowhere", "reportDirectory", reportDir.toString(), "reportName", "r")).get("description"));
	}
}
