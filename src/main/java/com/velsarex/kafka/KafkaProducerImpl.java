/*
 * Publishes one string message to a Kafka topic, building the producer settings from the given
 * host and port. The public sendMessage runs the steps in order: setProperties fills the shared
 * properties field, setKafkaProducer builds a producer from it, the two-argument sendMessage
 * queues the record, and close flushes it and releases the producer.
 */
package com.velsarex.kafka;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service
@ComponentScan("com.velsarex.kafka")
public class KafkaProducerImpl {
	private static final Logger logger = LogManager.getLogger(KafkaProducerImpl.class); 
	private Properties properties;
    private KafkaProducer<String, String> kafkaProducer; 
    
    /**
     * Builds, uses and closes a new producer on every call, one call at a time. Returns null once
     * the record is handed over and close returns, or the exception text on failure, after the
     * producer is closed.
     */
    public synchronized String sendMessage(String server
    						,String port
    						,String topic
    						,String message){
    	try {
    		setProperties(server,port);
    		setKafkaProducer();
    		sendMessage(topic, message);
    		kafkaProducer.close();
		}catch(Exception ex){
			logger.error(ex);
			if (kafkaProducer != null)
				closeConnection();
			return ex.toString();
		}
		return null;
	}
    /**
     * acks=all waits for every in-sync replica to acknowledge, and retries of 0 means a failed
     * send is not retried. Keys and values are serialized as strings.
     */
    protected void setProperties(String kafkaServer
    		                    ,String kafkaPort){
    	properties = new Properties();
    	properties.put("bootstrap.servers", kafkaServer+":"+kafkaPort);
  	  	properties.put("acks", "all");
  	  	properties.put("retries", 0);
  	  	properties.put("batch.size", 16384);
  	  	properties.put("linger.ms", 1);
  	  	properties.put("buffer.memory", 33554432);
  	  	properties.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
  	  	properties.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
	}
    protected void setKafkaProducer(){
    	 kafkaProducer = new KafkaProducer<String, String>(properties);		
	}
	protected void sendMessage(String topic, String message){
		// The record has no key, so the producer's partitioner chooses the partition. send only
		// queues the record, and the future it returns is not read here.
		kafkaProducer.send(new ProducerRecord<String, String>(topic, message.toString()));
	}	
	/**
	 * Exceptions from close are printed and swallowed, so the error path can still return the
	 * original exception text.
	 */
	protected void closeConnection(){
		try{
			kafkaProducer.close();
		}catch(Exception ex){
			ex.printStackTrace();			
		}
	}
}
