/*
 * Starts one embedded broker for the whole class, writes a two-step test and a message file into a
 * temp folder before each test, and points utils at both. The tests run it through the HTTP
 * endpoints or call the producer bean directly, then read the topic back with a plain consumer or
 * count producer threads.
 */
package com.velsarex.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;
import com.velsarex.obj.Step;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * A kafka step against a real broker, embedded in the test.
 */
public class KafkaStepTest extends AutomaticflowsTestBase {

	/**
	 * The second step takes its message from a file; writeTheTest puts message.json beside
	 * kafka.xml in the test folder.
	 */
	private static final String TEST = "<test name=\"kafka\">"
			+ "<step name=\"inline message\" type=\"kafka\"><topic>orders</topic><message>{\"order\":\"1\"}</message></step>"
			+ "<step name=\"message from a file\" type=\"kafka\"><topic>orders</topic><message>file:message.json</message></step>"
			+ "</test>";

	private static EmbeddedKafkaBroker broker;

	@Autowired
	private KafkaProducerImpl kafkaProducerImpl;

	@TempDir
	Path tests;

	@BeforeAll
	public static void startBroker() {
		// One broker, controlled shutdown, one partition per topic and the orders topic created up
		// front; the single partition keeps the two messages in sending order.
		broker = new EmbeddedKafkaBroker(1, true, 1, "orders");
		broker.afterPropertiesSet();
	}

	@AfterAll
	public static void stopBroker() {
		broker.destroy();
	}

	@BeforeEach
	public void writeTheTest() throws Exception {
		Files.writeString(tests.resolve("kafka.xml"), TEST);
		Files.writeString(tests.resolve("message.json"), "{\"order\":\"2\",\"day\":\"%datetimeformat2%\"}");
		utils.setTestDirectory(tests.toString());
		utils.setKafkaServer("localhost");
		// The broker string is host:port, so the part after the colon is the port as text, paired
		// with the host set just above.
		utils.setKafkaPort(broker.getBrokersAsString().split(":")[1]);
	}

	@Test
	public void sendsAnInlineMessageAndOneFromAFile() throws Exception {
		assertEquals("Success", post("/automaticflows/runtestonline", json("testFile", tests.resolve("kafka.xml").toString())).get("status"));
		assertTrue(utils.getRunSingleTestTestObject().isSuccessToRun());

		// Group readers with auto commit off; the deserializers are set to strings since the steps
		// send text.
		Map<String, Object> props = KafkaTestUtils.consumerProps("readers", "false", broker);
		props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
		props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
		List<String> messages = new ArrayList<String>();
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			broker.consumeFromAnEmbeddedTopic(consumer, "orders");
			for (ConsumerRecord<String, String> record : KafkaTestUtils.getRecords(consumer)) {
				messages.add(record.value());
			}
		}
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The file's %datetimeformat2% token is expected to become today's date as eight digits,
		// year then month then day.
		assertEquals(List.of("{\"order\":\"1\"}", "{\"order\":\"2\",\"day\":\"" + today + "\"}"), messages);
	}

	@Test
	public void closesTheProducerWhenTheSendFails() throws Exception {
		long before = producerThreads();

		// A null last argument makes the send fail, and the result is the exception's text rather
		// than a thrown error; an unchanged count of producer network threads shows the producer
		// was closed after the failure.
		assertTrue(kafkaProducerImpl.sendMessage("localhost", utils.getKafkaPort(), "orders", null).startsWith("java.lang.NullPointerException"));
		assertEquals(before, producerThreads());
	}

	private static long producerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("kafka-producer-network-thread")).count();
	}

	@Test
	public void failsWithoutAKafkaServer() throws Exception {
		// With an empty host the first step fails with the message checked below.
		utils.setKafkaServer("");
		post("/automaticflows/runtestonline", json("testFile", tests.resolve("kafka.xml").toString()));

		Step step = utils.getRunSingleTestTestObject().getStepList().get(0);
		assertFalse(step.isSuccess());
		assertEquals("Please set kafka host and port in the properites file for sending kafka messages.", step.getErrorMessage());
	}

	@Test
	public void searchStepsFindsTheKafkaSteps() throws Exception {
		String found = (String) post("/automaticflows/searchsteps", json("steptype", "kafka")).get("description");

		assertTrue(found.contains("Step Name: inline message."), found);
		assertTrue(found.contains("Step Name: message from a file."), found);
	}
}
